package net.prisato.wkglightweight.cosmetics.fx;

/**
 * Mutable per-frame output of a {@link TextFx} pipeline for one glyph.
 * Colour channels are floats 0..1; geometry is offsets/rotation/scale applied by
 * the renderer. Defaults are identity.
 */
public final class GlyphFx {

    /** Stable index of the character within its row. */
    public final int index;
    /** Total character count, for normalised positions. */
    public final int length;
    /** Unicode codepoint of the glyph. */
    public final int codepoint;
    /** Per-character phase offset: {@code index * 6.0f}. */
    public final float px;
    /** Palette resolved from the style (at least one colour). */
    public final int[] colors;

    /** The glyph's own palette colour, 0xRRGGBB. */
    public final int baseRgb;
    /** Catalogue glow colour (0 = none). */
    public final int glowArgb;

    /** Working colour (floats) — effects mutate these in order. */
    public float r, g, b;
    /**
     * The renderer draws nothing when this is at or below 0.004.
     */
    public float alpha = 1f;

    public float dx;
    /** Positive = downward. */
    public float dy;
    public float rot;
    /** Pendulum swing, extra rotation; the renderer rotates around the top pivot when non-zero. */
    public float pendulumRad;
    public float scale = 1f;

    /** Halo colour (ARGB); alpha 0 = none. */
    public int haloArgb;
    /** Neon: ring-stamp passes; 0 = off. */
    public int neonPasses;
    /** Neon ring distance in px. */
    public float neonRadius;
    /** Neon halo opacity, the renderer multiplies this by {@link #alpha}. */
    public float neonAlpha;
    /** Shadow colour override; {@code null} = default darkened shadow. */
    public Integer shadowArgb;

    public GlyphFx(int index, int length, int codepoint, int[] colors, int baseRgb, int glowArgb) {
        this.index = index;
        // Length is at least 1, so x01 never divides by zero.
        this.length = Math.max(1, length);
        this.codepoint = codepoint;
        this.px = index * 6f;
        // A null or empty palette becomes the single base colour, so colors[0] and
        // nextInt(colors.length) are always valid.
        this.colors = colors != null && colors.length > 0 ? colors : new int[]{baseRgb};
        this.baseRgb = baseRgb;
        this.glowArgb = glowArgb;
        setRgb(baseRgb);
    }

    /** This glyph's normalised horizontal position: {@code (index + 0.5) / length}. */
    public float x01() {
        return (index + 0.5f) / length;
    }

    public void setRgb(int rgb) {
        r = ((rgb >> 16) & 0xFF) / 255f;
        g = ((rgb >> 8) & 0xFF) / 255f;
        b = (rgb & 0xFF) / 255f;
    }

    public int rgb() {
        // Channels are clamped here, so effects may push r, g and b outside 0..1; 1.2 becomes 255
        // and -0.1 becomes 0.
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c * 255f)));
    }
}
