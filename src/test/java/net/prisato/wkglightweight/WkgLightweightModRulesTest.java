/*
 * Sets a disabled-commands list through a feature payload and checks which command strings
 * WkgLightweightMod.isCommandDisabled treats as matching it.
 */
package net.prisato.wkglightweight;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;
import org.junit.jupiter.api.Test;

class WkgLightweightModRulesTest {

    @Test
    void disabledCommandsMatchWithoutSlashCaseNamespaceOrSpaces() throws Exception {
        WkgCosmeticsManager.COSMETICS_API_URL = "http://127.0.0.1:1/";
        Main client = new Main("Spieler");
        client.join();
        client.handle("@:mod 2 disabled_cmds=Spawn, stats");
        // A leading slash, letter case, surrounding spaces and a namespace before the colon are
        // all ignored.
        for (String cmd : new String[] {"spawn", "/SPAWN", " /Spawn ", "wkg:stats", "/minecraft:Spawn"}) {
            assertTrue(WkgLightweightMod.isCommandDisabled(cmd), cmd);
        }
        // Only whole names match: spawns and the empty name after wkg: do not, stats:spawn:x
        // matches neither entry, and null gives false.
        for (String cmd : new String[] {"home", "spawns", "wkg:", "stats:spawn:x", null}) {
            assertFalse(WkgLightweightMod.isCommandDisabled(cmd), cmd);
        }
    }
}
