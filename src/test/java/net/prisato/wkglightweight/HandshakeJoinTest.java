/*
 * Checks the handshake side of the client. On each join it sends a handshake and a feature payload
 * carrying the mod list. It answers a server challenge with a signed reply, prints join-log lines
 * for acknowledgements when logging is on, reports a status for each state, and saves the log
 * setting into the config file. start adds a second mod through fabric.addMods so the mod list has
 * two entries, and starts with no config file. Each test rejoins first.
 */
package net.prisato.wkglightweight;

import static net.prisato.wkglightweight.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HandshakeJoinTest {

    /**
     * The mod ids as the client lists them, comma-joined in this order; they appear in both join
     * payloads and in the signed text.
     */
    static final String MODS = "wkg-mod-lightweight,beispiel-mod";
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        Path other = Files.createTempDirectory("beispiel-mod");
        Files.writeString(other.resolve("fabric.mod.json"), "{\"schemaVersion\":1,\"id\":\"beispiel-mod\",\"version\":\"1\"}");
        // Must be set before the client starts, so that beispiel-mod is among the loaded mods and
        // shows up in MODS.
        System.setProperty("fabric.addMods", other.toString());
        // With a null config the file is deleted, so defaults apply; the log test later finds the
        // default cosmetics URL written to the saved file.
        main = startClient(null);
    }

    @BeforeEach
    void fresh() {
        rejoin(main);
    }

    String status() {
        main.handle("/handshake status");
        return last(main).getString();
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 text, the same encoding the client uses for its
     * signature.
     */
    static String sha256(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void startRegistersReceiversEventsAndCommands() {
        // rejoin clears the records before joining, so these two are the new join's handshake and
        // feature payloads.
        assertEquals(2, main.payloads.size());
        assertTrue(status().contains("Status:"));
        // Neither the join nor the status command sends anything to the server; the command is
        // handled locally.
        assertTrue(main.toServer.isEmpty());
        main.handle("@chat Alex hi [de]");
        // The [de] alias in incoming chat is replaced by a single private-use character.
        assertEquals("<Alex> hi \uE108", last(main).getString());
    }

    @Test
    void handshakeAndFeaturePayloadGoOutOncePerConnection() {
        // A second join adds exactly one more pair, making four, which shows that each connection
        // sends its pair once.
        main.disconnect();
        main.join();
        assertEquals(4, main.payloads.size());
        for (int i = 0; i < 4; i += 2) {
            assertEquals("handshaker:handshake", main.payloads.get(i).channel().toString());
            assertEquals(":mod", main.payloads.get(i + 1).channel().toString());
            for (Main.Payload p : main.payloads.subList(i, i + 2)) {
                // Type byte 1 comes first; text() skips that byte and decodes the rest as the mod
                // list.
                assertEquals(1, p.data()[0]);
                assertEquals(MODS, text(p));
            }
        }
    }

    @Test
    void challengeIsSignedWithNonceNameAndMods() throws Exception {
        for (String nonce : new String[] {"abc", "xyz"}) {
            // Type 4 carries the challenge nonce; the reply has type 2 and the text
            // nonce|signature|mods.
            main.handle("@handshaker:handshake 4 " + nonce);
            Main.Payload p = lastPayload(main);
            assertEquals("handshaker:handshake", p.channel().toString());
            assertEquals(2, p.data()[0]);
            assertEquals(nonce + "|" + sha256(nonce + "|Spieler|" + MODS) + "|" + MODS, text(p));
        }
        // Payloads 0 and 1 are the join pair, so 2 and 3 are the two replies; different nonces
        // must give different signatures.
        assertNotEquals(text(main.payloads.get(2)).split("\\|")[1], text(main.payloads.get(3)).split("\\|")[1]);
        // 64 lowercase hex characters, the length of a 32-byte digest.
        assertTrue(text(lastPayload(main)).split("\\|")[1].matches("[0-9a-f]{64}"));
    }

    @Test
    void acknowledgementsShowTheirJoinLogLines() {
        main.handle("/handshake log true");
        main.handle("@handshaker:handshake 2 OK");
        assertTrue(last(main).getString().endsWith("Handshake erfolgreich verifiziert!"));
        main.handle("@handshaker:handshake 3");
        assertTrue(last(main).getString().endsWith("Handshake-System ist auf diesem Server inaktiv."));
        rejoin(main);
        // After a rejoin, type 1 with DISABLED prints the same inactive line as type 3.
        main.handle("@handshaker:handshake 1 DISABLED");
        assertTrue(last(main).getString().endsWith("Handshake-System ist auf diesem Server inaktiv."));
        main.handle("/handshake log false");
        int lines = chat(main).size();
        // With logging off, the OK acknowledgement adds no chat line at all.
        main.handle("@handshaker:handshake 2 OK");
        assertEquals(lines, chat(main).size());
    }

    @Test
    void statusNamesEachState() {
        // Before any acknowledgement the client is waiting; OK, type 3 and a disconnect each move
        // it to the next state checked below.
        assertTrue(status().endsWith("Warte auf Server-Bestätigung..."));
        main.handle("@handshaker:handshake 2 OK");
        assertTrue(status().endsWith("Aktiv & verifiziert."));
        main.handle("@handshaker:handshake 3");
        assertTrue(status().endsWith("Auf diesem Server deaktiviert."));
        main.disconnect();
        assertTrue(status().endsWith("Nicht gesendet / Kein WKG-Server."));
    }

    @Test
    void logSettingIsSavedAndNonBooleanRefused() throws Exception {
        main.handle("/handshake log true");
        assertEquals("true", config().getProperty("logOnJoinEnabled"));
        // Saving the log flag also writes the cosmetics URL, which came from the defaults because
        // no config file existed.
        assertEquals("https://hub.example/api/cosmetics/nametags", config().getProperty("cosmeticsApiUrl"));
        main.handle("/handshake log false");
        assertEquals("false", config().getProperty("logOnJoinEnabled"));
        // The bytes are kept so that the refused value can be shown to leave the file untouched.
        byte[] before = Files.readAllBytes(CONFIG);
        main.handle("/handshake log maybe");
        // The refusal is shown in red and names the rejected value; the command is not forwarded
        // to the server either.
        assertTrue(lastColored(main).startsWith("{#ff5555}") && last(main).getString().contains("maybe"));
        assertArrayEquals(before, Files.readAllBytes(CONFIG));
        assertTrue(main.toServer.isEmpty());
    }

    static Properties config() throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(CONFIG)) {
            p.load(r);
        }
        return p;
    }
}
