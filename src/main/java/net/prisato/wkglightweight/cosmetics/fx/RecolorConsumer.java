package net.prisato.wkglightweight.cosmetics.fx;

/**
 * Decorating {@link net.minecraft.class_4588} that recolours the glyph's vertices
 * as they are emitted: the text colour maps to {@link #mainRgb}, any other
 * colour maps to {@link #shadowRgb}, and the supplied alpha multiplies every
 * vertex. UV / light / overlay / normal pass through untouched.
 */
public final class RecolorConsumer implements net.minecraft.class_4588 {

    private final net.minecraft.class_4588 delegate;
    private final int textRgb;
    private final int mainRgb;
    private final int shadowRgb;
    private final float alphaMul;
    /** Force-main mode: every call is the main colour (halos, neon rings). */
    private final boolean forced;

    private RecolorConsumer(net.minecraft.class_4588 delegate, int textRgb, int mainRgb, int shadowRgb,
                            float alphaMul, boolean forced) {
        this.delegate = delegate;
        // Masked to 24 bits so it can equal the alpha-free value rebuilt in method_1336.
        this.textRgb = textRgb & 0xFFFFFF;
        this.mainRgb = mainRgb & 0xFFFFFF;
        this.shadowRgb = shadowRgb & 0xFFFFFF;
        this.alphaMul = alphaMul;
        this.forced = forced;
    }

    /** Full text pass: vertices in the text colour get the main colour, others the shadow colour. */
    public static RecolorConsumer text(net.minecraft.class_4588 delegate, int textRgb, int mainRgb, int shadowRgb, float alphaMul) {
        return new RecolorConsumer(delegate, textRgb, mainRgb, shadowRgb, alphaMul, false);
    }

    /** Solid pass for halos and neon rings: every vertex in {@code rgb}. */
    public static RecolorConsumer solid(net.minecraft.class_4588 delegate, int rgb, float alphaMul) {
        // Forced mode ignores the incoming colour, so every vertex gets rgb regardless of body or
        // shadow.
        return new RecolorConsumer(delegate, rgb, rgb, rgb, alphaMul, true);
    }

    @Override
    public net.minecraft.class_4588 method_1336(int red, int green, int blue, int alpha) {
        // Incoming channels are taken as 0..255 and rebuilt without alpha to compare against
        // textRgb.
        int rgb = (red << 16) | (green << 8) | blue;
        // Only an exact match with the text colour counts as body; any other incoming colour, even
        // one step off, gets the shadow colour.
        int out = forced || rgb == textRgb ? mainRgb : shadowRgb;
        // The scaled alpha is rounded and clamped, e.g. 255 * 0.5 gives 128, and a multiplier
        // above 1 caps at 255.
        int a = Math.max(0, Math.min(255, Math.round(alpha * alphaMul)));
        delegate.method_1336((out >> 16) & 0xFF, (out >> 8) & 0xFF, out & 0xFF, a);
        return this;
    }

    public net.minecraft.class_4588 method_39415(int argb) {
        // Packed colours are split and sent through method_1336 so they are recoloured the same
        // way.
        return method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24 & 0xFF);
    }

    // Everything else passes straight through.

    @Override
    public net.minecraft.class_4588 method_22912(float x, float y, float z) {
        delegate.method_22912(x, y, z);
        return this;
    }

    @Override
    public net.minecraft.class_4588 method_22913(float u, float v) {
        delegate.method_22913(u, v);
        return this;
    }

    @Override
    public net.minecraft.class_4588 method_60796(int u, int v) {
        delegate.method_60796(u, v);
        return this;
    }

    @Override
    public net.minecraft.class_4588 method_22921(int u, int v) {
        delegate.method_22921(u, v);
        return this;
    }

    @Override
    public net.minecraft.class_4588 method_22914(float nx, float ny, float nz) {
        delegate.method_22914(nx, ny, nz);
        return this;
    }

    @Override
    public net.minecraft.class_4588 method_75298(float width) {
        delegate.method_75298(width);
        return this;
    }
}
