package net.prisato.wkglightweight.cosmetics;

import com.google.common.collect.MapMaker;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.class_5251;
import net.prisato.wkglightweight.cosmetics.fx.GlyphFx;
import net.prisato.wkglightweight.cosmetics.fx.TextAnimatorEffects;
import net.prisato.wkglightweight.cosmetics.fx.TextFx;
import net.prisato.wkglightweight.cosmetics.fx.TextStylesEffects;
import net.prisato.wkglightweight.cosmetics.fx.WkgEffects;

/**
 * Zentrales Effekt-System fuer Texte.
 *
 * Die Effekt-Pipelines stammen aus {@link TextAnimatorEffects},
 * {@link TextStylesEffects} und {@link WkgEffects}. Dieses Modul haelt:
 * <ul>
 *   <li>die schwache Farb-&rarr;Effekt-Registry,</li>
 *   <li>das Katalog-Mapping Animation &rarr; {@link Kind},</li>
 *   <li>Glow- und Paletten-Helfer.</li>
 * </ul>
 */
public final class TextEffects {

    /** Bekannte Effekt-Arten. {@link #NONE} = statisch. */
    public enum Kind {
        NONE, PULSE, WAVE, GLITCH, SHIMMER, SPECTRUM,
        FADE, GLOW, BOUNCE, SPARKLE, NEON, SHAKE, WIGGLE, SWING,
        PENDULUM, TURBULENCE, FLOAT
    }

    /**
     * Effekt eines gestylten Textes. {@code index}/{@code length} geben die
     * Position im Text an, {@code glowArgb} ist die Leuchtfarbe des Stils
     * (0 = kein Glow).
     */
    public record Effect(Kind kind, int[] colors, int index, int length, int glowArgb) {}

    /** Farb-Referenz &rarr; Effekt (schwache Schluessel). */
    private static final ConcurrentMap<class_5251, Effect> REGISTRY =
            new MapMaker().weakKeys().makeMap();

    /** Pipeline pro Animations-Art. */
    private static final Map<Kind, TextFx> PIPELINES = new EnumMap<>(Kind.class);

    /** Zeitfenster, auf das die Systemzeit fuer die Pipelines reduziert wird. */
    private static final long TIME_WINDOW_MS = 1200000L;

    static {
        PIPELINES.put(Kind.PULSE,    TextAnimatorEffects.fade(0.5f, 2.094f, 0f));
        PIPELINES.put(Kind.WAVE,     TextStylesEffects.gradient(-0.06f, 0.0021f));
        PIPELINES.put(Kind.GLITCH,   TextFx.chain(
                TextAnimatorEffects.glitch(1f, 0.015f, 0.003f),
                TextStylesEffects.glitch(0.6f, 5)));
        PIPELINES.put(Kind.SHIMMER,  WkgEffects.shimmer(2500L));
        PIPELINES.put(Kind.SPECTRUM, TextStylesEffects.rainbow(-0.02f, 0.0004f, 0.75f, 1.0f));
        PIPELINES.put(Kind.FADE,     WkgEffects.colorCycle(6000L));
        PIPELINES.put(Kind.GLOW,     TextFx.chain(
                TextAnimatorEffects.neon(8, 1f, 0.15f),
                WkgEffects.breathe(0.05f, 0.25f, 2000L)));
        PIPELINES.put(Kind.BOUNCE,   TextAnimatorEffects.bounce(0.5f, 0.7f, 0.4f));
        PIPELINES.put(Kind.SPARKLE,  WkgEffects.sparkle());
        PIPELINES.put(Kind.NEON,     TextFx.chain(
                TextAnimatorEffects.neon(10, 1f, 0.18f),
                WkgEffects.neonFlicker()));
        PIPELINES.put(Kind.SHAKE,    TextAnimatorEffects.shake(1f, 1f));
        PIPELINES.put(Kind.WIGGLE,   TextAnimatorEffects.wiggle(0.7f, 1.0f, 1f));
        PIPELINES.put(Kind.SWING,    TextAnimatorEffects.swing(0.5f, 1f, 0.6f));
        PIPELINES.put(Kind.PENDULUM, TextAnimatorEffects.pendulum(1f, 20f, 0f));
        PIPELINES.put(Kind.TURBULENCE, TextAnimatorEffects.turbulence(0.6f, 1f));
        PIPELINES.put(Kind.FLOAT,    TextStylesEffects.floatWave(0.30f, 1.5f, 0.004f));
    }

    private TextEffects() {}

    // ---------------------------------------------------------- Registry-API

    /**
     * Liefert eine Textfarbe fuer {@code baseRgb} und registriert sie mit
     * {@code effect}. Bei aktivem Effekt (Animation oder Glow) wird das
     * niedrigste Farb-Bit mit der Paritaet von {@code effect.index()} verknuepft.
     */
    public static class_5251 color(int baseRgb, Effect effect) {
        if (effect != null && (effect.kind() != Kind.NONE || effect.glowArgb() != 0)) {
            // Alpha bits are dropped and the lowest blue bit flips on odd indices. For example,
            // base 0xFF0000 at index 3 gives 0xFF0001, so adjacent characters with the same base
            // get different colour values. Without an active effect the value passes through
            // unmasked.
            baseRgb = (baseRgb & 0xFFFFFF) ^ (effect.index() & 1);
        }
        class_5251 color = class_5251.method_27717(baseRgb);
        if (effect != null && (effect.kind() != Kind.NONE || effect.glowArgb() != 0)) {
            // Guava weakKeys compares keys by identity, so lookup only finds this exact returned
            // instance. The entry disappears once that instance is garbage collected. Only active
            // effects are registered.
            REGISTRY.put(color, effect);
        }
        return color;
    }

    /** Anzeigename fuer die GUIs. */
    public static String displayName(Kind kind) {
        // The switch has no default, so a new Kind does not compile until it gets a name here; a
        // null kind throws.
        return switch (kind) {
            case NONE -> "Keine";
            case PULSE -> "Pulsieren";
            case WAVE -> "Welle";
            case GLITCH -> "Glitch";
            case SHIMMER -> "Schimmer (Tag: shiny)";
            case SPECTRUM -> "Regenbogen-Fluss (Tag: rainbow)";
            case FADE -> "Farbwechsel";
            case GLOW -> "Leuchten";
            case BOUNCE -> "Hüpfen";
            case SPARKLE -> "Funkeln";
            case NEON -> "Neon";
            case SHAKE -> "Zittern";
            case WIGGLE -> "Wackeln";
            case SWING -> "Schaukeln";
            case PENDULUM -> "Pendel";
            case TURBULENCE -> "Turbulenz";
            case FLOAT -> "Schweben";
        };
    }

    /** Herkunft fuer die GUIs. */
    public static String sourceOf(Kind kind) {
        return switch (kind) {
            case PULSE, GLOW, BOUNCE, SHAKE, WIGGLE, SWING, PENDULUM, TURBULENCE
                    -> "Text Animator (Apache-2.0)";
            case WAVE, SPECTRUM, FLOAT -> "Text Styles (MIT)";
            case GLITCH -> "Text Animator + Text Styles";
            case NEON -> "Text Animator (Apache-2.0) + WKG";
            // Unlisted kinds, including NONE, SHIMMER, FADE and SPARKLE, fall back to "WKG".
            default -> "WKG";
        };
    }

    /**
     * Zweifarbige Palette: Basis + Hervorhebungs-Variante (helle Basis wird
     * abgedunkelt, dunkle Basis aufgehellt).
     */
    public static int[] tagPalette(int rgb) {
        rgb &= 0xFFFFFF;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Relative luminance with BT.709 weights, from 0 for black to 1 for white; above 0.6
        // counts as a light base.
        double lum = (0.2126 * r + 0.7152 * g + 0.0722 * b) / 255.0;
        // White yields 0xA5AEBC (55% toward 0x5B6B86); black yields 0x8C8C8C (55% toward white).
        int variant = lum > 0.6
                ? mix(rgb, 0x5B6B86, 0.55f)
                : mix(rgb, 0xFFFFFF, 0.55f);
        return new int[] {rgb, variant};
    }

    /**
     * Linear blend per channel: t=0 returns the RGB of c1 and t=1 that of c2. The result carries
     * no alpha bits.
     */
    static int mix(int c1, int c2, float t) {
        int r = Math.round(((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t);
        int g = Math.round(((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t);
        int b = Math.round((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }

    /** Effekt zu einer Farb-Referenz, oder {@code null}. */
    public static Effect lookup(class_5251 color) {
        // Any colour not produced by color with an active effect, or already collected, yields
        // null.
        return color == null ? null : REGISTRY.get(color);
    }

    /** Mappt einen Katalog-{@code animation}-String auf die Engine. */
    public static Kind kindOf(String animation) {
        if (animation == null) return Kind.NONE;
        // Matching ignores case, unknown strings map to NONE, and several catalog aliases share
        // one kind.
        return switch (animation.toLowerCase()) {
            case "pulse", "glowing" -> Kind.PULSE;
            case "wave" -> Kind.WAVE;
            case "glitch" -> Kind.GLITCH;
            case "shiny", "shimmer" -> Kind.SHIMMER;
            case "rainbow", "spectrum" -> Kind.SPECTRUM;
            case "fade" -> Kind.FADE;
            case "glow" -> Kind.GLOW;
            case "bounce" -> Kind.BOUNCE;
            case "sparkle" -> Kind.SPARKLE;
            case "neon" -> Kind.NEON;
            case "shake" -> Kind.SHAKE;
            case "wiggle" -> Kind.WIGGLE;
            case "swing" -> Kind.SWING;
            case "pendulum" -> Kind.PENDULUM;
            case "turbulence" -> Kind.TURBULENCE;
            case "float" -> Kind.FLOAT;
            default -> Kind.NONE;
        };
    }

    // ---------------------------------------------------------- Render-Pfad

    /**
     * Berechnet den Effekt fuer ein Zeichen zum Zeitpunkt {@code now}.
     */
    public static GlyphFx compute(Effect effect, int baseRgb, int codepoint, long now) {
        // effect must not be null. A fresh GlyphFx is built per call, so pipelines only change
        // this character's result.
        GlyphFx fx = new GlyphFx(effect.index(), effect.length(), codepoint,
                effect.colors(), baseRgb, effect.glowArgb());
        // floorMod keeps t in [0, 1200000) even for a negative now, so the pipelines see time
        // restart every 20 minutes.
        long t = Math.floorMod(now, TIME_WINDOW_MS);
        // NONE has no pipeline entry, so only the catalog glow runs for static text.
        TextFx pipeline = PIPELINES.get(effect.kind());
        if (pipeline != null) pipeline.apply(fx, t);
        // Katalog-Leuchten laeuft nach jeder Pipeline
        WkgEffects.catalogGlow().apply(fx, t);
        return fx;
    }

    /**
     * Parst den Glow-Schatten eines Stils ({@code rgba(r, g, b, a)},
     * {@code #rrggbb}, {@code #rrggbbaa}) zur ARGB-Leuchtfarbe (0 = kein Glow).
     */
    public static int parseGlow(String css) {
        if (css == null || css.isBlank()) return 0;
        String s = css.trim().toLowerCase();
        try {
            if (s.startsWith("rgba(") || s.startsWith("rgb(")) {
                // A missing ')' or fewer than three components throws here and ends in 0 via the
                // catch.
                String[] p = s.substring(s.indexOf('(') + 1, s.lastIndexOf(')')).split(",");
                int r = Integer.parseInt(p[0].trim());
                int g = Integer.parseInt(p[1].trim());
                int b = Integer.parseInt(p[2].trim());
                float a = p.length > 3 ? Float.parseFloat(p[3].trim()) : 1f;
                // Alpha from 0 to 1 is scaled to a byte; for example, rgba(255, 0, 0, 0.5) gives
                // 0x80FF0000. A plain rgb( value is fully opaque.
                return (Math.round(a * 255f) << 24) | (r << 16) | (g << 8) | b;
            }
            if (s.startsWith("#")) {
                String hex = s.substring(1);
                if (hex.length() == 6) return 0xFF000000 | Integer.parseInt(hex, 16);
                // CSS puts the alpha last: #rrggbbaa becomes 0xAARRGGBB.
                if (hex.length() == 8) {
                    int rgba = (int) Long.parseLong(hex, 16);
                    return (rgba << 24) | (rgba >>> 8);
                }
            }
        } catch (Exception ignored) {
            // kaputter Schatten-String -> kein Leuchten statt Absturz
        }
        return 0;
    }

}
