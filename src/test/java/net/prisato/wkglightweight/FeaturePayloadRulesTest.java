/*
 * Sends feature payloads on the ":mod" channel to a joined client and checks how their
 * semicolon-separated key=value entries are parsed. Results are read from the disabled-commands
 * set and from the local player's name tag. Both tests share one client, so a test may start from
 * the state that the other left behind.
 */
package net.prisato.wkglightweight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import net.minecraft.client.main.Main;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FeaturePayloadRulesTest {

    private static Main client;

    @BeforeAll
    static void start() throws Exception {
        WkgCosmeticsManager.COSMETICS_API_URL = "http://127.0.0.1:1/";
        client = new Main("Spieler");
        client.join();
    }

    /**
     * Handles the payload first and then reads the set, so the result reflects this payload.
     */
    private static Set<String> disabled(String line) {
        client.handle(line);
        return WkgLightweightMod.getDisabledCommands();
    }

    private static String nameTag() {
        var style = WkgCosmeticsManager.getPlayerNameTag("Spieler");
        return style == null ? null : style.getId();
    }

    @Test
    void semicolonEntriesWithKeysInAnyCaseAndBlankEntriesSkipped() {
        // Key case is ignored: DISABLED_CMDS sets the list just as the lowercase key does.
        assertEquals(Set.of("a"), disabled("@:mod 2 nametag=ocean_flow; DISABLED_CMDS=a"));
        assertEquals("ocean_flow", nameTag());
        // Empty entries between semicolons are skipped, and list items are trimmed and lowercased
        // with empty items dropped, so " B ,, c" gives {b, c}.
        assertEquals(Set.of("b", "c"), disabled("@:mod 2 ;; ; Disabled_Cmds= B ,, c ; NameTag=nt_classic_ruby;"));
        assertEquals("nt_classic_ruby", nameTag());
    }

    @Test
    void emptyValuesClearAndEntriesWithoutEqualsAreIgnored() {
        assertEquals(Set.of("x"), disabled("@:mod 2 disabled_cmds=x;nametag=ocean_flow"));
        // Entries without '=' leave both settings as they were, and the unknown key foo changes
        // nothing.
        assertEquals(Set.of("x"), disabled("@:mod 2 disabled_cmds;nametag;foo=bar"));
        assertEquals("ocean_flow", nameTag());
        // An empty value clears: the disabled set becomes empty and the local name tag becomes
        // null.
        assertEquals(Set.of(), disabled("@:mod 2 disabled_cmds=;nametag="));
        assertNull(nameTag());
    }
}
