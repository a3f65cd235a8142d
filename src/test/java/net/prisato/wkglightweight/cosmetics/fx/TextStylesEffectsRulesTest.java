/*
 * Tests TextStylesEffects. multi blends linearly across a palette at a position clamped to 0 to 1.
 * gradient moves a glyph between the palette's first and last colour over time.
 */
package net.prisato.wkglightweight.cosmetics.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextStylesEffectsRulesTest {

    @Test
    void multiBlendsLinearlyAndClampsToItsEnds() {
        int[] bw = {0x000000, 0xFFFFFF};
        assertEquals(0x123456, TextStylesEffects.multi(new int[] {0x123456}, 0.7f));
        assertEquals(0x000000, TextStylesEffects.multi(bw, -1f));
        // Halfway from 0 to 255 is 127.5, which comes out as 0x80.
        assertEquals(0x808080, TextStylesEffects.multi(bw, 0.5f));
        assertEquals(0xFFFFFF, TextStylesEffects.multi(bw, 2f));
        int[] rgb = {0xFF0000, 0x00FF00, 0x0000FF};
        assertEquals(0x00FF00, TextStylesEffects.multi(rgb, 0.5f));
        // With three colours, 0.75 lies halfway between green and blue, which gives 0x008080.
        assertEquals(0x008080, TextStylesEffects.multi(rgb, 0.75f));
        assertEquals(0x0000FF, TextStylesEffects.multi(rgb, 1f));
    }

    @Test
    void gradientSwingsBetweenTheFirstAndLastColour() {
        // With rate π/2000, t = 1000 ms falls at phase π/2 and gives the last colour. t = 3000 ms
        // falls at 3π/2 and gives the first. The glyph's base colour 0x123456 is replaced in both
        // cases.
        TextFx gradient = TextStylesEffects.gradient(0f, (float) (Math.PI / 2000));
        int[] palette = {0x000000, 0x808080, 0xFFFFFF};
        GlyphFx top = new GlyphFx(0, 1, 'A', palette, 0x123456, 0);
        gradient.apply(top, 1000);
        assertEquals(0xFFFFFF, top.rgb());
        GlyphFx bottom = new GlyphFx(0, 1, 'A', palette, 0x123456, 0);
        gradient.apply(bottom, 3000);
        assertEquals(0x000000, bottom.rgb());
    }
}
