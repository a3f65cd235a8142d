package net.prisato.wkglightweight.cosmetics.fx;

import java.util.Random;

/**
 * Per-glyph animations in the manner of Text Animator: fade, glitch jumps,
 * neon ring, bounce, shake, wiggle, swing, pendulum and turbulence, plus the
 * HSV helper. Time arguments are in seconds ({@code now / 1000f}); phases
 * along the row use {@link GlyphFx#px}.
 */
public final class TextAnimatorEffects {

    private TextAnimatorEffects() {
    }

    /** Alpha falls and rises between 1 and {@code 1 - amount}; {@code speed} in rad per second. */
    public static TextFx fade(float amount, float speed, float phaseDelay) {
        return (fx, now) -> {
            // k runs 0..1, so speed 2.094 (2*PI/3) gives one full fade every 3 s.
            float k = ((float) Math.sin(now / 1000f * speed + fx.px * phaseDelay) + 1f) / 2f;
            fx.alpha *= 1f - amount * k;
        };
    }

    /** Now and then a glyph jumps by up to {@code intensity} px; {@code speed} in slots per ms. */
    public static TextFx glitch(float intensity, float chance, float speed) {
        return (fx, now) -> {
            // Speed 0.003 gives 333 ms slots; within one slot a glyph keeps the same jump.
            long slot = (long) (now * speed);
            // Large odd multipliers spread neighbouring seeds, so adjacent slots and glyphs draw
            // independently; Random's first draw is nearly equal for seeds that differ by 1.
            Random rng = new Random(slot * 0x9E3779B97F4A7C15L + fx.index * 0xBF58476D1CE4E5B9L);
            if (rng.nextFloat() >= chance) return;
            fx.dx += (rng.nextFloat() * 2f - 1f) * intensity;
            fx.dy += (rng.nextFloat() * 2f - 1f) * intensity;
        };
    }

    /** Constant neon ring: {@code passes} stamps at {@code radius} px with {@code alpha}. */
    public static TextFx neon(int passes, float radius, float alpha) {
        return (fx, now) -> {
            // Later steps in the chain breathe neonAlpha or switch the ring off.
            fx.neonPasses = passes;
            fx.neonRadius = radius;
            fx.neonAlpha = alpha;
        };
    }

    /** Glyphs hop upward in turn along the row; {@code speed} in sine cycles per second. */
    public static TextFx bounce(float amplitude, float speed, float phaseDelay) {
        return (fx, now) -> {
            float s = (float) Math.sin(now / 1000f * speed * 2f * (float) Math.PI
                    + fx.px * phaseDelay);
            // Two hops per cycle, each up to amplitude * 4 px (2 px for 0.5); negative dy is up.
            fx.dy -= Math.abs(s) * amplitude * 4f;
        };
    }

    /** Jitter of dx, dy within {@code +-amplitude} px; {@code speed * 20} positions per second. */
    public static TextFx shake(float amplitude, float speed) {
        return (fx, now) -> {
            // Speed 1 gives 50 ms slots; the position is fixed per slot and glyph.
            long slot = (long) (now / 1000f * speed * 20f);
            Random rng = new Random(slot * 0xBF58476D1CE4E5B9L + fx.index * 0x94D049BB133111EBL);
            fx.dx += (rng.nextFloat() * 2f - 1f) * amplitude;
            fx.dy += (rng.nextFloat() * 2f - 1f) * amplitude;
        };
    }

    /** Quick, small to-and-fro turn around the glyph centre; {@code speed * 3} cycles per s. */
    public static TextFx wiggle(float amount, float speed, float phaseDelay) {
        return (fx, now) -> {
            float s = (float) Math.sin(now / 1000f * speed * 6f * (float) Math.PI
                    + fx.px * phaseDelay);
            // amount 0.7 gives about +-0.1 rad (6 degrees).
            fx.rot += s * amount * 0.15f;
        };
    }

    /** Slow, wide to-and-fro turn around the glyph centre; {@code speed / 2} cycles per second. */
    public static TextFx swing(float amount, float speed, float phaseDelay) {
        return (fx, now) -> {
            float s = (float) Math.sin(now / 1000f * speed * (float) Math.PI + fx.px * phaseDelay);
            // amount 0.5 gives +-0.25 rad (about 14 degrees).
            fx.rot += s * amount * 0.5f;
        };
    }

    /** Swing from the glyph top between {@code +-maxDegrees}; {@code speed / 2} cycles per s. */
    public static TextFx pendulum(float speed, float maxDegrees, float phaseDelay) {
        return (fx, now) -> {
            float s = (float) Math.sin(now / 1000f * speed * (float) Math.PI + fx.px * phaseDelay);
            fx.pendulumRad += s * (float) Math.toRadians(maxDegrees);
        };
    }

    /** Smooth drifting offset from sums of sines with per-glyph phases. */
    public static TextFx turbulence(float amplitude, float speed) {
        return (fx, now) -> {
            float t = now / 1000f * speed;
            // Unrelated frequencies keep the drift from repeating visibly; the sums stay within
            // +-1.6, so amplitude 0.6 moves a glyph by at most about 1.4 px.
            float x = (float) (Math.sin(t * 2.3f + fx.px * 0.9f)
                    + 0.6 * Math.sin(t * 3.7f + fx.px * 1.7f));
            float y = (float) (Math.sin(t * 1.9f + fx.px * 1.3f)
                    + 0.6 * Math.sin(t * 3.1f + fx.px * 0.5f));
            fx.dx += x * amplitude * 1.5f;
            fx.dy += y * amplitude * 1.5f;
        };
    }

    /** Hue, saturation and value in 0..1 to {@code 0xRRGGBB}; the hue wraps. */
    public static int hsvToRgb(float h, float s, float v) {
        float hue = (h - (float) Math.floor(h)) * 6f;
        // A hue just below a whole number can round up to 6, which the modulo maps back to red.
        int sector = (int) hue % 6;
        float f = hue - (int) hue;
        float p = v * (1f - s);
        float q = v * (1f - s * f);
        float t = v * (1f - s * (1f - f));
        float r, g, b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return (Math.round(r * 255f) << 16) | (Math.round(g * 255f) << 8) | Math.round(b * 255f);
    }
}
