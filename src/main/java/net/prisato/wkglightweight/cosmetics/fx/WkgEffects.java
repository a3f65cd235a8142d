package net.prisato.wkglightweight.cosmetics.fx;

/**
 * Additional {@link TextFx} animations: shimmer, colour cycle, sparkle,
 * neon flicker, breathing glow and catalogue glow.
 */
public final class WkgEffects {

    private WkgEffects() {
    }

    /** A highlight band sliding across the row. */
    public static TextFx shimmer(long periodMs) {
        return (fx, now) -> {
            // Adds 200 ms per glyph beyond three, so longer rows sweep slower; periodMs 2000 with
            // length 8 gives 3000.
            long period = periodMs + Math.max(0, fx.length - 3) * 200L;
            float pos = fx.index + 0.5f;
            // The band centre runs from -1.5 to length + 1.5, so it enters and leaves fully off
            // the row.
            float c = -1.5f + (fx.length + 3f) * ((now % period) / (float) period);
            float d = Math.max(0f, 1f - Math.abs(pos - c) / 1.2f);
            // Smoothstep of d, peaking at 0.9 on the centre and reaching 0 at 1.2 glyphs away.
            float k = 0.9f * d * d * (3f - 2f * d);
            // Dim very bright bases so the highlight still has headroom.
            float lum = 0.2126f * fx.r + 0.7152f * fx.g + 0.0722f * fx.b;
            if (lum > 0.8f) {
                // The dim factor falls from 1 at luminance 0.8 to 0.7 at luminance 1.
                float dim = 1f - 0.3f * (lum - 0.8f) / 0.2f;
                fx.r *= dim;
                fx.g *= dim;
                fx.b *= dim;
            }
            fx.r += (1f - fx.r) * k;
            fx.g += (1f - fx.g) * k;
            fx.b += (1f - fx.b) * k;
        };
    }

    /** Sustained palette rotation along the whole row. */
    public static TextFx colorCycle(long periodMs) {
        return (fx, now) -> {
            int n = fx.colors.length;
            // Closed loop: append the first colour so the scroll wraps seamlessly.
            int[] loop = new int[n + 1];
            System.arraycopy(fx.colors, 0, loop, 0, n);
            loop[n] = fx.colors[0];
            // Position along the row shifts the phase by up to 8% of the cycle.
            float t = (now % periodMs) / (float) periodMs + fx.x01() * 0.08f;
            // Wraps t back into 0..1 after the position offset.
            t -= (float) Math.floor(t);
            fx.setRgb(TextStylesEffects.multi(loop, t));
        };
    }

    /** Occasional bright twinkle from a per-glyph sparkle timer. */
    public static TextFx sparkle() {
        return (fx, now) -> {
            float rnd = hash(fx.index);
            // The hash is in 0..1, giving each glyph a period of 2000..3500 ms and a start offset
            // of up to 2000 ms.
            long period = 2000L + Math.round(rnd * 1500f);
            long local = (now + Math.round(rnd * 2000f)) % period;
            float p = local / (float) period;
            // Non-zero only for p in 0.82..0.98, peaking at 0.9.
            float s = p < 0.82f ? 0f : Math.max(0f, 1f - Math.abs(p - 0.9f) / 0.08f);
            fx.r += (1f - fx.r) * 0.9f * s;
            fx.g += (1f - fx.g) * 0.9f * s;
            fx.b += (1f - fx.b) * 0.9f * s;
            int halo = Math.round(0.8f * s * 255f);
            // White halo, with alpha up to about 204 at the sparkle peak.
            if (halo > 2) fx.haloArgb = (halo << 24) | 0x00FFFFFF;
        };
    }

    /** Neon-sign cycle with brief off windows. */
    public static TextFx neonFlicker() {
        return (fx, now) -> {
            float phase = (now % 3000L) / 3000f;
            // Each dark window lasts 60 ms of the 3 s cycle: 570-630, 690-750 and 1620-1680 ms.
            boolean off = (phase > 0.19f && phase < 0.21f)
                    || (phase > 0.23f && phase < 0.25f)
                    || (phase > 0.54f && phase < 0.56f);
            if (off) {
                fx.r *= 0.45f;
                fx.g *= 0.45f;
                fx.b *= 0.45f;
                // This only turns neon off if it runs after whatever sets neonPasses.
                fx.neonPasses = 0;
            }
        };
    }

    /** Cosine pulse of the neon intensity between min and max. */
    public static TextFx breathe(float minAlpha, float maxAlpha, long periodMs) {
        return (fx, now) -> {
            // k is 0 at the start of each period and 1 at its midpoint.
            float k = 0.5f - 0.5f * (float) Math.cos(Math.PI * 2 * (now % periodMs) / periodMs);
            fx.neonAlpha = minAlpha + (maxAlpha - minAlpha) * k;
        };
    }

    /** The catalogue's own glow colour. Only fills when the style has no halo
     *  of its own, so the style's own effect always wins. */
    public static TextFx catalogGlow() {
        return (fx, now) -> {
            // Run this after halo-setting effects; it fills only a halo that is still zero.
            if (fx.glowArgb != 0 && fx.haloArgb == 0) fx.haloArgb = fx.glowArgb;
        };
    }

    private static float hash(int value) {
        long h = value * 0x9E3779B97F4A7C15L;
        h ^= (h >>> 31);
        h *= 0x94D049BB133111EBL;
        h ^= (h >>> 29);
        // The top 24 bits of the mixed value, divided by 2^24, give a result in [0, 1).
        return (h >>> 40) / (float) (1L << 24);
    }
}
