package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Stand-in for Fabric's payload type registry: a codec per channel and direction. */
public final class PayloadTypeRegistry<B extends class_9129> {

    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /**
     * Returns nothing, whereas Fabric's register returns the payload type it creates.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Payload " + id.comp_2242() + " is already registered");
        }
    }

    /** The payload's bytes, by its registered codec. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload, B buf) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super B, class_8710> codec = (class_9139<? super B, class_8710>) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered");
        codec.encode(buf, payload);
        return buf.toByteArray();
    }

    /** The payload decoded from its bytes, or null where no codec is registered. */
    public class_8710 decode(class_2960 id, B buf) {
        class_9139<? super B, ? extends class_8710> codec = codecs.get(id);
        return codec == null ? null : codec.decode(buf);
    }
}
