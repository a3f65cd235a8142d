/*
 * Tests how WkgCosmeticsManager assigns name tags to players. Player names are trimmed and matched
 * without case. Clear words remove a tag, an unknown id leaves the current tag in place, and ids
 * made of six-digit hex colours build a style. tagColor's treatment of the amber colour and of
 * dark colours is checked as well.
 */
package net.prisato.wkglightweight.cosmetics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WkgCosmeticsManagerRulesTest {

    @BeforeAll
    static void noHub() {
        // The catalog URL is pointed at local port 1 before any test, and no hub is started in
        // this class.
        WkgCosmeticsManager.COSMETICS_API_URL = "http://127.0.0.1:1/";
    }

    @Test
    void clearWordsRemoveTheNameTag() {
        // Every clear word, in any casing, removes the tag, and so do a blank id and null.
        for (String clear : new String[] {"none", "Standard", "DEFAULT", "null", " ", null}) {
            WkgCosmeticsManager.setPlayerNameTag("Alex", "ocean_flow");
            // Lookup by name ignores case.
            assertTrue(WkgCosmeticsManager.hasPlayerNameTag("alex"));
            WkgCosmeticsManager.setPlayerNameTag("Alex", clear);
            assertNull(WkgCosmeticsManager.getPlayerNameTag("Alex"), clear);
            assertFalse(WkgCosmeticsManager.hasPlayerNameTag("Alex"));
        }
    }

    @Test
    void idsResolveInAnyCasingAndUnknownOnesChangeNothingAtOnce() {
        // Spaces around the name are trimmed, and the tag id matches in any casing.
        WkgCosmeticsManager.setPlayerNameTag(" Bea ", "OCEAN_Flow");
        assertEquals("ocean_flow", WkgCosmeticsManager.getPlayerNameTag("BEA").getId());
        assertTrue(WkgCosmeticsManager.hasPlayerNameTag("bEa "));
        // An unknown id or a three-digit hex id leaves Bea's existing tag in place.
        WkgCosmeticsManager.setPlayerNameTag("Bea", "nt_not_there");
        WkgCosmeticsManager.setPlayerNameTag("Bea", "#f00");
        assertEquals("ocean_flow", WkgCosmeticsManager.getPlayerNameTag("bea").getId());
        // For a player with no tag, the same kind of id sets nothing.
        WkgCosmeticsManager.setPlayerNameTag("Cem", "#f00");
        assertNull(WkgCosmeticsManager.getPlayerNameTag("Cem"));
        assertFalse(WkgCosmeticsManager.hasPlayerNameTag(" "));
        assertFalse(WkgCosmeticsManager.hasPlayerNameTag(null));
    }

    @Test
    void sixDigitHexIdsMakeADynamicStyle() {
        // Two six-digit colours written one after the other give a style with exactly those
        // colours and no animation.
        WkgCosmeticsManager.setPlayerNameTag("Dan", "#ff0000#0000FF");
        NameTagStyle style = WkgCosmeticsManager.getPlayerNameTag("dan");
        assertArrayEquals(new int[] {0xFF0000, 0x0000FF}, style.getColors());
        assertEquals("none", style.getAnimation());
        WkgCosmeticsManager.setPlayerNameTag("Eva", "#FF0000#0000ff");
        // The same colours in other casing give back the very same style object, shared between
        // players.
        assertSame(style, WkgCosmeticsManager.getPlayerNameTag("Eva"));
    }

    @Test
    void tagColourTurnsAmberWhiteAndLiftsDarkColours() {
        // Amber becomes white with or without an alpha byte.
        assertEquals(0xFFFFFF, WkgCosmeticsManager.tagColor(0xF59E0B));
        assertEquals(0xFFFFFF, WkgCosmeticsManager.tagColor(0xFFF59E0B));
        // Black is lifted to 0x8C8C8C, and a light green is unchanged.
        assertEquals(0x8C8C8C, WkgCosmeticsManager.tagColor(0x000000));
        assertEquals(0x00FF41, WkgCosmeticsManager.tagColor(0x00FF41));
    }
}
