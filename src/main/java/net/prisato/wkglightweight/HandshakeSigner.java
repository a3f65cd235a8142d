package net.prisato.wkglightweight;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Signs the answer to the server's handshake challenge with the {@link HandshakeKey} parts.
 */
final class HandshakeSigner {

    private HandshakeSigner() {
    }

    /**
     * Lowercase hex SHA-256 of key part A, {@code nonce|playerName|mods} in UTF-8, then key part B.
     */
    static String sign(String nonce, String playerName, String mods) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(HandshakeKey.KEY_PART_A);
            digest.update((nonce + "|" + playerName + "|" + mods).getBytes(StandardCharsets.UTF_8));
            digest.update(HandshakeKey.KEY_PART_B);
            // 32 digest bytes give 64 lowercase hex characters.
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this cannot happen in practice.
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }
}
