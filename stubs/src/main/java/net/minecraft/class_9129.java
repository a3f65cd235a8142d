package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's payload byte buffer. */
public class class_9129 {

    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public class_9129() {
        this(new byte[0]);
    }

    public class_9129(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    public class_9129 method_52997(int value) {
        return method_52983(new byte[] {(byte) value});
    }

    public class_9129 method_52983(byte[] bytes) {
        if (writerIndex + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(16, (writerIndex + bytes.length) * 2));
        }
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public byte readByte() {
        if (readableBytes() < 1) throw new IndexOutOfBoundsException("no byte left to read");
        return data[readerIndex++];
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_9129 method_52979(byte[] target) {
        if (target.length > readableBytes()) throw new IndexOutOfBoundsException("not enough bytes to read");
        System.arraycopy(data, readerIndex, target, 0, target.length);
        readerIndex += target.length;
        return this;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        // Netty buffers have no such method; it copies from index zero, so bytes already read are
        // included.
        return Arrays.copyOf(data, writerIndex);
    }
}
