/*
 * Draws one animated text glyph by wrapping another glyph renderer and reissuing its draw call.
 * Each frame it computes a GlyphFx from the current wall-clock time and builds a transformed copy
 * of the pose. It then draws up to three kinds of pass through RecolorConsumer wrappers: eight
 * offset halo stamps, optional neon ring stamps, and finally the recoloured body.
 */
package net.prisato.wkglightweight.cosmetics.fx;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_11767;
import net.minecraft.class_1921;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_4588;
import net.prisato.wkglightweight.cosmetics.TextEffects;

import org.joml.Matrix4f;

/**
 * A {@link class_11767.class_12238} wrapper that animates one glyph: it
 * applies the computed {@link GlyphFx} transform to the matrix and writes the
 * frame colours through a {@link RecolorConsumer}.
 *
 * <p>If the effect computation fails, the glyph is drawn as plain text.
 */
public final class AnimatedGlyph implements class_11767.class_12238 {

    /**
     * Eight one-unit offsets around the glyph, with no centre entry, so halo stamps surround the
     * body instead of sitting under it.
     */
    private static final int[][] HALO_DIRECTIONS = {
            {-1, -1}, {0, -1}, {1, -1},
            {-1, 0}, {1, 0},
            {-1, 1}, {0, 1}, {1, 1}
    };

    private final class_11767.class_12238 inner;
    private final TextEffects.Effect effect;
    private final int baseRgb;
    private final int codepoint;
    private final float centerX;
    private final float centerY;
    private final float topY;

    public AnimatedGlyph(class_11767.class_12238 inner, TextEffects.Effect effect,
                         int baseRgb, int codepoint, float glyphX, float glyphY, float advance) {
        this.inner = inner;
        this.effect = effect;
        // The alpha byte is dropped so the value matches the 24-bit colours RecolorConsumer
        // compares vertex colours against.
        this.baseRgb = baseRgb & 0xFFFFFF;
        this.codepoint = codepoint;
        // Pivot for rotation and scale: the horizontal middle of the advance, four units below the
        // glyph top (glyphY 10 gives centerY 14).
        this.centerX = glyphX + advance / 2f;
        this.centerY = glyphY + 4f;
        this.topY = glyphY;
    }

    @Override
    public void method_73403(Matrix4f pose, class_4588 consumer, int light, boolean outline) {
        GlyphFx fx;
        try {
            fx = TextEffects.compute(effect, baseRgb, codepoint, System.currentTimeMillis());
        } catch (Throwable t) {
            inner.method_73403(pose, consumer, light, outline); // degrade to plain text
            return;
        }
        // Alpha at or below 0.004 is under one 8-bit step (1/255 is about 0.0039), so every pass
        // is skipped.
        if (fx.alpha <= 0.004f) {
            return; // fully transparent
        }

        Matrix4f m = transform(pose, fx);

        int rgb = fx.rgb();
        // The halo alpha comes from the top byte of haloArgb; values of 2 or less are treated as
        // no halo.
        int haloA = (fx.haloArgb >>> 24) & 0xFF;
        if (haloA > 2) {
            // Real halo: the glyph stamped at offsets, in the glow colour.
            class_4588 halo = RecolorConsumer.solid(consumer, fx.haloArgb, haloA / 255f * fx.alpha);
            for (int[] d : HALO_DIRECTIONS) {
                inner.method_73403(new Matrix4f(m).translate(d[0], d[1], 0f), halo, light, outline);
            }
        }

        if (fx.neonPasses > 0 && fx.neonAlpha > 0f) {
            // Neon: ring stamps in the glyph colour for a blurred look.
            class_4588 neon = RecolorConsumer.solid(consumer, rgb, fx.neonAlpha * fx.alpha);
            for (int i = 0; i < fx.neonPasses; i++) {
                // The passes are spaced evenly on a circle, e.g. 4 passes at radius 1 give offsets
                // (1,0), (0,1), (-1,0), (0,-1) up to float rounding.
                double ang = Math.PI * 2 * i / fx.neonPasses;
                float ox = (float) Math.cos(ang) * fx.neonRadius;
                float oy = (float) Math.sin(ang) * fx.neonRadius;
                inner.method_73403(new Matrix4f(m).translate(ox, oy, 0f), neon, light, outline);
            }
        }

        // The default shadow is the frame colour at quarter brightness, e.g. 0xFF8040 becomes
        // 0x402010.
        int shadow = fx.shadowArgb != null ? fx.shadowArgb : scale(rgb, 0.25f);
        class_4588 body = RecolorConsumer.text(consumer, baseRgb, rgb, shadow, fx.alpha);
        // The body is issued after the halo and neon stamps.
        inner.method_73403(m, body, light, outline);
    }

    private Matrix4f transform(Matrix4f pose, GlyphFx fx) {
        // This works on a copy, so the caller's pose stays unchanged for the other passes and
        // glyphs.
        Matrix4f m = new Matrix4f(pose);
        if (fx.dx != 0f || fx.dy != 0f) {
            m.translate(fx.dx, fx.dy, 0f);
        }
        if (fx.rot != 0f || fx.scale != 1f) {
            // Translating to the centre, rotating and scaling, then translating back pivots both
            // on the glyph centre, after the dx/dy offset.
            m.translate(centerX, centerY, 0f)
                    .rotateZ(fx.rot)
                    .scale(fx.scale, fx.scale, 1f)
                    .translate(-centerX, -centerY, 0f);
        }
        if (fx.pendulumRad != 0f) {
            // The pendulum pivots on the top-centre instead, so the glyph swings from its top
            // edge.
            m.translate(centerX, topY, 0f).rotateZ(fx.pendulumRad).translate(-centerX, -topY, 0f);
        }
        return m;
    }

    private static int scale(int rgb, float f) {
        return (Math.round(((rgb >> 16) & 0xFF) * f) << 16)
                | (Math.round(((rgb >> 8) & 0xFF) * f) << 8)
                | Math.round((rgb & 0xFF) * f);
    }

    /**
     * This and the remaining overrides forward to the wrapped glyph, so only drawing is altered.
     */
    @Override
    public class_2583 comp_3317() {
        return inner.comp_3317();
    }

    @Override
    public class_1921 method_73401(class_327.class_6415 mode) {
        return inner.method_73401(mode);
    }

    @Override
    public GpuTextureView comp_4629() {
        return inner.comp_4629();
    }

    @Override
    public RenderPipeline method_73400() {
        return inner.method_73400();
    }

    @Override
    public float method_71829() {
        return inner.method_71829();
    }

    @Override
    public float method_71830() {
        return inner.method_71830();
    }

    @Override
    public float method_71831() {
        return inner.method_71831();
    }

    @Override
    public float method_71832() {
        return inner.method_71832();
    }
}
