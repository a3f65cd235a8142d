package net.prisato.wkglightweight.cosmetics.fx;

import java.util.Random;

/**
 * Animated per-glyph effects that move, scale or recolour glyphs over
 * {@code now}. Position-dependent phases use {@link GlyphFx#px}.
 */
public final class TextStylesEffects {

    private TextStylesEffects() {
    }

    /** Sweep the glyph hue along the row over time. */
    public static TextFx rainbow(float spread, float speed, float saturation, float brightness) {
        return (fx, now) -> {
            float hue = (now * speed + fx.px * spread) % 1f;
            // Float % keeps the sign, so a negative speed gives negative hues; -0.25 wraps to
            // 0.75.
            if (hue < 0f) hue += 1f;
            fx.setRgb(TextAnimatorEffects.hsvToRgb(hue, saturation, brightness));
        };
    }

    /** Sinusoidal blend across the style colours, phase driven by position. */
    public static TextFx gradient(float spread, float speed) {
        return (fx, now) -> {
            // Maps the sine from -1..1 onto 0..1 for the palette blend.
            float t = ((float) Math.sin(now * speed + fx.px * spread) + 1f) / 2f;
            fx.setRgb(multi(fx.colors, t));
        };
    }

    /** Scale glyphs around their centre, phase driven by position. */
    public static TextFx pulse(float speed, float amount, float phaseDelay) {
        return (fx, now) -> {
            float s = ((float) Math.sin(now * speed + fx.px * phaseDelay) + 1f) / 2f;
            // Multiplies rather than sets, so chained pulses compound. A single pulse ranges from
            // 1 to 1 + amount.
            fx.scale *= 1f + s * amount;
        };
    }

    /** Vertical sine bob, wave delayed along the row. */
    public static TextFx floatWave(float phaseDelay, float amplitude, float speed) {
        return (fx, now) -> fx.dy += (float) Math.sin(now * speed + fx.px * phaseDelay) * amplitude;
    }

    /** Periodic offset + color flash, active in every {@code cycleMs}-th 50 ms slot. */
    public static TextFx glitch(float intensity, int cycleMs) {
        return (fx, now) -> {
            long slot = now / 50;
            // cycleMs counts 50 ms slots, not milliseconds; 20 means one active slot per second.
            // Zero throws on the long remainder.
            if (slot % cycleMs != 0) return;
            // The seed depends only on slot and index, so a glyph jitters identically on every
            // frame within its slot.
            Random rng = new Random(slot * 31 + fx.index * 7919L);
            // Roughly 30% of glyphs glitch in an active slot.
            if (rng.nextFloat() >= 0.3f) return;
            fx.dx += (rng.nextFloat() - 0.5f) * 4f * intensity;
            fx.dy += (rng.nextFloat() - 0.5f) * 2f * intensity;
            if (rng.nextFloat() < 0.5f) fx.setRgb(fx.colors[rng.nextInt(fx.colors.length)]);
        };
    }

    /** Linear blend across the palette; single colour returns it flat. */
    public static int multi(int[] colors, float t) {
        // Needs at least one colour. With three colours, t 0.75 gives scaled 1.5 and a blend
        // halfway between colours 1 and 2.
        if (colors.length == 1) return colors[0];
        t = Math.max(0f, Math.min(1f, t));
        float scaled = t * (colors.length - 1);
        // Capped so t = 1 uses the last pair with f = 1 instead of reading past the end.
        int i = Math.min((int) scaled, colors.length - 2);
        float f = scaled - i;
        int c1 = colors[i], c2 = colors[i + 1];
        int r = Math.round(((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * f);
        int g = Math.round(((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * f);
        int b = Math.round((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * f);
        return (r << 16) | (g << 8) | b;
    }
}
