/*
 * Tests TextEffects. It covers mapping names to Kinds, tagging a colour so its effect can be
 * looked up later, reading CSS-like glow strings, building tag palettes, and computing a GlyphFx
 * for a glyph at a given time. fx always calls compute with the two-colour palette, length 4, base
 * colour 0x808080 and the glyph 'A'. state joins the GlyphFx fields these tests compare into one
 * string, so whole states can be compared or collected in a set.
 */
package net.prisato.wkglightweight.cosmetics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_5251;
import net.prisato.wkglightweight.cosmetics.TextEffects.Effect;
import net.prisato.wkglightweight.cosmetics.TextEffects.Kind;
import net.prisato.wkglightweight.cosmetics.fx.GlyphFx;
import org.junit.jupiter.api.Test;

class TextEffectsRulesTest {

    private static final int[] PALETTE = {0xFF0000, 0x0000FF};

    private static GlyphFx fx(Kind kind, int index, int glow, long now) {
        // The Effect arguments are kind, palette, index of the glyph, effect length 4, and glow
        // ARGB, where 0 means no glow.
        return TextEffects.compute(new Effect(kind, PALETTE, index, 4, glow), 0x808080, 'A', now);
    }

    private static String state(GlyphFx f) {
        return f.rgb() + " " + f.alpha + " " + f.dx + " " + f.dy + " " + f.rot + " " + f.pendulumRad + " " + f.scale
                + " " + f.haloArgb + " " + f.neonPasses + " " + f.neonRadius + " " + f.neonAlpha;
    }

    @Test
    void kindOfMapsNamesAndAliasesIgnoringCase() {
        for (Kind k : Kind.values()) assertEquals(k, TextEffects.kindOf(k.name()));
        // Besides the enum names, aliases map as well: glowing to PULSE, shiny to SHIMMER, rainbow
        // to SPECTRUM, and normal or null to NONE.
        assertEquals(Kind.PULSE, TextEffects.kindOf("Glowing"));
        assertEquals(Kind.SHIMMER, TextEffects.kindOf("shiny"));
        assertEquals(Kind.SPECTRUM, TextEffects.kindOf("RAINBOW"));
        assertEquals(Kind.NONE, TextEffects.kindOf("normal"));
        assertEquals(Kind.NONE, TextEffects.kindOf(null));
    }

    @Test
    void colorRegistersOnlyActiveEffectsAndFlipsTheLowBitOnOddIndices() {
        class_5251 still = TextEffects.color(0xFF0000, new Effect(Kind.NONE, PALETTE, 3, 4, 0));
        assertEquals(0xFF0000, still.method_27716());
        // NONE without glow is not registered, so its colour carries no effect.
        assertNull(TextEffects.lookup(still));
        assertNull(TextEffects.lookup(TextEffects.color(0xFF0000, null)));
        Effect wave = new Effect(Kind.WAVE, PALETTE, 3, 4, 0);
        class_5251 odd = TextEffects.color(0xFF0000, wave);
        // An active effect at odd index 3 flips the low bit, so 0xFF0000 becomes 0xFF0001, and
        // lookup gives back the same Effect object.
        assertEquals(0xFF0001, odd.method_27716());
        assertSame(wave, TextEffects.lookup(odd));
        // A colour built directly with the same RGB value is not found, so lookup does not go by
        // the RGB value alone.
        assertNull(TextEffects.lookup(class_5251.method_27717(0xFF0001)));
        assertEquals(0xFF0000, TextEffects.color(0xFF0000, new Effect(Kind.WAVE, PALETTE, 2, 4, 0)).method_27716());
        // A glow makes even a NONE effect count as active, so it is registered and flipped at odd
        // index 1.
        Effect glow = new Effect(Kind.NONE, PALETTE, 1, 4, 0x80FFFFFF);
        class_5251 glowing = TextEffects.color(0xFF0000, glow);
        assertEquals(0xFF0001, glowing.method_27716());
        assertSame(glow, TextEffects.lookup(glowing));
    }

    @Test
    void parseGlowReadsCssColours() {
        // Alpha 0.5 × 255 becomes 0x80 in the top byte of the ARGB result.
        assertEquals(0x80FF0000, TextEffects.parseGlow("rgba(255, 0, 0, 0.5)"));
        // Without an alpha, the result is opaque (0xFF). Case and surrounding spaces are ignored.
        assertEquals(0xFF010203, TextEffects.parseGlow(" RGB(1,2,3) "));
        assertEquals(0xFF112233, TextEffects.parseGlow("#112233"));
        // Eight hex digits are read as RRGGBBAA, and the alpha is moved to the front.
        assertEquals(0x80FF0000, TextEffects.parseGlow("#ff000080"));
        for (String broken : new String[] {"rgba(1, 2)", "rgba(1, 2, x)", "#12345", "#zzzzzz", "red", " ", null}) {
            // Every malformed value gives 0, the same as no glow.
            assertEquals(0, TextEffects.parseGlow(broken), broken);
        }
    }

    @Test
    void tagPaletteDarkensLightBasesAndLightensDarkOnes() {
        // The top byte of the base is ignored. White stays first, with a darker second colour.
        // Black gets the grey 0x8C8C8C as its second colour.
        assertArrayEquals(new int[] {0xFFFFFF, 0xA5AEBC}, TextEffects.tagPalette(0xFFFFFFFF));
        assertArrayEquals(new int[] {0x000000, 0x8C8C8C}, TextEffects.tagPalette(0x000000));
    }

    @Test
    void everyKindButNoneAnimates() {
        // identity is a fresh GlyphFx that no effect has touched. NONE must leave exactly this
        // state at every time and index sampled, while every other kind must show more than one
        // state over 400 steps × 2 indices.
        String identity = state(new GlyphFx(0, 4, 'A', PALETTE, 0x808080, 0));
        for (Kind k : Kind.values()) {
            Set<String> seen = new HashSet<>();
            for (long t = 0; t < 20000; t += 50) {
                for (int i = 0; i < 2; i++) seen.add(state(fx(k, i, 0, t)));
            }
            if (k == Kind.NONE) assertEquals(Set.of(identity), seen);
            else assertTrue(seen.size() > 1, k.name());
        }
    }

    @Test
    void catalogGlowFillsOnlyAHaloNotSetByTheEffect() {
        GlyphFx still = fx(Kind.NONE, 0, 0x80FF0000, 0);
        // With NONE, the catalog glow only sets the halo and leaves the colour at 0x808080.
        assertEquals(0x80FF0000, still.haloArgb);
        assertEquals(0x808080, still.rgb());
        long spark = 0;
        while (fx(Kind.SPARKLE, 0, 0, spark).haloArgb == 0) spark += 10;
        // While sparkle sets its own halo, the catalog glow does not replace it.
        assertEquals(fx(Kind.SPARKLE, 0, 0, spark).haloArgb, fx(Kind.SPARKLE, 0, 0x80FF0000, spark).haloArgb);
        long dull = spark;
        while (fx(Kind.SPARKLE, 0, 0, dull).haloArgb != 0) dull += 10;
        // When sparkle's own halo is off, the catalog glow fills it.
        assertEquals(0x80FF0000, fx(Kind.SPARKLE, 0, 0x80FF0000, dull).haloArgb);
    }

    @Test
    void neonFlickerTurnsTheNeonRingOffInItsDarkWindowsOnly() {
        // Neon draws 10 ring passes outside its dark windows.
        assertEquals(10, fx(Kind.NEON, 0, 0, 0).neonPasses);
        GlyphFx dark = fx(Kind.NEON, 0, 0, 600);
        assertEquals(0, dark.neonPasses);
        // At 600 ms the glyph is in a dark window: the ring is off and 0x808080 dims to 0x3A3A3A.
        assertEquals(0x3A3A3A, dark.rgb());
        // A time 1,200,000 ms earlier, even though negative, is dark as well.
        assertEquals(0, fx(Kind.NEON, 0, 0, 600 - 1200000L).neonPasses);
        // GLOW keeps its 8 passes at the time when neon is dark.
        assertEquals(8, fx(Kind.GLOW, 0, 0, 600).neonPasses);
    }
}
