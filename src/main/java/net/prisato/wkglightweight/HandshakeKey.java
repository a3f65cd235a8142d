package net.prisato.wkglightweight;

/**
 * Key parts used to sign the answer to the server's handshake challenge.
 */
final class HandshakeKey {

    static final byte[] KEY_PART_A = {};
    static final byte[] KEY_PART_B = {};

    private HandshakeKey() {
    }
}
