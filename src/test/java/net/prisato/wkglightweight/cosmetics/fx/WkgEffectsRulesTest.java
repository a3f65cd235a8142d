/*
 * Tests two WkgEffects. neonFlicker, at the dark times sampled, switches the neon ring off and
 * dims 0x808080 to 0x3A3A3A, and leaves the glyph as it was at the other times. colorCycle moves
 * through the palette and comes back to the first colour.
 */
package net.prisato.wkglightweight.cosmetics.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WkgEffectsRulesTest {

    @Test
    void neonFlickerDimsAndSwitchesOffOnlyInItsDarkWindows() {
        for (long t : new long[] {600, 720, 1650, 3600}) {
            GlyphFx fx = new GlyphFx(0, 1, 'A', null, 0x808080, 0);
            fx.neonPasses = 5;
            WkgEffects.neonFlicker().apply(fx, t);
            assertEquals(0, fx.neonPasses, "t=" + t);
            assertEquals(0x3A3A3A, fx.rgb());
        }
        for (long t : new long[] {0, 650, 1500, 2500}) {
            GlyphFx fx = new GlyphFx(0, 1, 'A', null, 0x808080, 0);
            fx.neonPasses = 5;
            WkgEffects.neonFlicker().apply(fx, t);
            assertEquals(5, fx.neonPasses, "t=" + t);
            assertEquals(0x808080, fx.rgb());
        }
    }

    @Test
    void colorCycleLoopsBackToTheFirstColour() {
        GlyphFx fx = new GlyphFx(0, 1, 'A', new int[] {0xFF0000, 0x0000FF}, 0, 0);
        // In a 6000 ms cycle, the colour is fully blue at 2760 ms.
        WkgEffects.colorCycle(6000).apply(fx, 2760);
        assertEquals(0x0000FF, fx.rgb());
        WkgEffects.colorCycle(6000).apply(fx, 5160);
        // At 5160 ms the colour is on its way back to red: 0xCC is 80% of 255 and 0x33 is 20%.
        assertEquals(0xCC0033, fx.rgb());
    }
}
