/*
 * Tests that NameTagGradientRenderer.render gives one child text per character, each with a
 * readable colour, and that ensureReadable keeps light colours but brightens dark ones.
 */
package net.prisato.wkglightweight.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5251;
import org.junit.jupiter.api.Test;

class NameTagGradientRendererRulesTest {

    private static class_5251 colour(List<class_2561> parts, int i) {
        return parts.get(i).method_10866().method_10973();
    }

    @Test
    void renderGivesOneReadableColourPerCharacter() {
        NameTagStyle wave = new NameTagStyle("w", "w", List.of("#1E3A8A", "#3B82F6", "#06B6D4"), "wave", null);
        // method_10855 returns the child texts, one per character of "Alex".
        List<class_2561> parts = NameTagGradientRenderer.render("Alex", wave).method_10855();
        assertEquals(4, parts.size());
        assertEquals("x", parts.get(3).getString());
        assertEquals(NameTagGradientRenderer.ensureReadable(0x1E3A8A), colour(parts, 0).method_27716());
        // The first letter gets the first stop and the last letter the last stop, each passed
        // through ensureReadable. Index 3 is odd and the wave effect is active, so its low bit is
        // flipped.
        assertEquals(NameTagGradientRenderer.ensureReadable(0x06B6D4) ^ 1, colour(parts, 3).method_27716());
        assertEquals(TextEffects.Kind.WAVE, TextEffects.lookup(colour(parts, 2)).kind());

        NameTagStyle solid = new NameTagStyle("s", "s", List.of("#00FF41"), "none", null);
        parts = NameTagGradientRenderer.render("Bob", solid).method_10855();
        for (int i = 0; i < 3; i++) {
            // A single colour with no animation and no glow gives no effect. So no bit is flipped,
            // not even at index 1.
            assertEquals(0x00FF41, colour(parts, i).method_27716());
            assertNull(TextEffects.lookup(colour(parts, i)));
        }
        NameTagStyle glowing = new NameTagStyle("g", "g", List.of("#00FF41"), "none", "#ff0000");
        parts = NameTagGradientRenderer.render("Bo", glowing).method_10855();
        // A glow string alone makes the effect active, so index 1 becomes 0x00FF41 ^ 1 = 0x00FF40.
        assertEquals(0x00FF40, colour(parts, 1).method_27716());
        assertNotNull(TextEffects.lookup(colour(parts, 1)));
    }

    @Test
    void ensureReadableKeepsLightColoursAndLiftsDarkOnes() {
        assertEquals(0x00FF41, NameTagGradientRenderer.ensureReadable(0x00FF41));
        // Black is lifted to the grey 0x8C8C8C.
        assertEquals(0x8C8C8C, NameTagGradientRenderer.ensureReadable(0x000000));
        int lifted = NameTagGradientRenderer.ensureReadable(0x0000FF);
        int r = lifted >> 16, g = (lifted >> 8) & 0xFF, b = lifted & 0xFF;
        assertEquals(0xFF, b);
        // Pure blue keeps its 0xFF blue channel and gains red and green, until its luminance under
        // these weights reaches at least 0.545.
        assertTrue(r > 0 && g > 0 && (0.2126 * r + 0.7152 * g + 0.0722 * b) / 255.0 >= 0.545, Integer.toHexString(lifted));
    }
}
