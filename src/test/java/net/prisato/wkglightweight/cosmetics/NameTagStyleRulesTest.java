/*
 * Tests how NameTagStyle reads colours and animation names. Shorthand and bare hex are accepted,
 * and anything unreadable becomes white.
 */
package net.prisato.wkglightweight.cosmetics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class NameTagStyleRulesTest {

    @Test
    void hexColoursParseWithShorthandAndBrokenOnesTurnWhite() {
        NameTagStyle s = new NameTagStyle("i", "n",
                Arrays.asList("#F0A", "#1e3a8a", "12AB34", " #abcdef ", "#zz", "", null), "none", null);
        // "#F0A" doubles each digit to 0xFF00AA. A missing # and surrounding spaces are allowed.
        // Bad, empty and null entries each still take a white slot, so the array keeps one entry
        // per input.
        assertArrayEquals(new int[] {0xFF00AA, 0x1E3A8A, 0x12AB34, 0xABCDEF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF},
                s.getColors());
        // An empty or null list gives a single white colour, so getColors never returns an empty
        // array.
        assertArrayEquals(new int[] {0xFFFFFF}, new NameTagStyle("i", "n", List.of(), "none", null).getColors());
        assertArrayEquals(new int[] {0xFFFFFF}, new NameTagStyle("i", "n", null, "none", null).getColors());
    }

    @Test
    void animationIsLowerCasedAndNullMeansNone() {
        assertEquals("wave", new NameTagStyle("i", "n", null, "WaVe", null).getAnimation());
        // The animation name is lowercased, and null becomes "none".
        assertEquals("none", new NameTagStyle("i", "n", null, null, null).getAnimation());
    }
}
