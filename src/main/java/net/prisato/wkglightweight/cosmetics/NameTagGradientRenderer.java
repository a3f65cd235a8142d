package net.prisato.wkglightweight.cosmetics;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.prisato.wkglightweight.cosmetics.fx.TextStylesEffects;

/**
 * Baut gestylte Spielernamen: Farbverlauf ueber den Namen, ein Text-Teil pro
 * Zeichen, damit der Glyphen-Zeichner jedes Zeichen einzeln animiert.
 */
public final class NameTagGradientRenderer {

    private NameTagGradientRenderer() {}

    /**
     * Rendert {@code name} im Stil {@code style}: Verlauf von der ersten zur
     * letzten Farbe, jede Farbe fuer den dunklen Chat lesbar gemacht.
     */
    public static class_5250 render(String name, NameTagStyle style) {
        int[] colors = style.getColors();
        TextEffects.Kind kind = TextEffects.kindOf(style.getAnimation());
        int glowArgb = style.getGlowArgb();
        int n = name.length();
        class_5250 result = class_2561.method_43473();
        for (int i = 0; i < n; i++) {
            // t runs from 0 on the first to 1 on the last character; a single character uses 0.
            // A solid style gets its one colour throughout.
            float t = n > 1 ? i / (float) (n - 1) : 0f;
            int rgb = ensureReadable(TextStylesEffects.multi(colors, t));
            // Without animation and glow this is a plain colour and nothing is registered.
            class_5251 color = TextEffects.color(rgb,
                    new TextEffects.Effect(kind, colors, i, n, glowArgb));
            result.method_10852(class_2561.method_43470(String.valueOf(name.charAt(i)))
                    .method_10862(class_2583.field_24360.method_27703(color)));
        }
        return result;
    }

    /**
     * Hebt zu dunkle Farben Richtung Weiss an, bis sie auf dem dunklen
     * Chat-Hintergrund lesbar sind; helle Farben bleiben unveraendert.
     */
    public static int ensureReadable(int rgb) {
        rgb &= 0xFFFFFF;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Relative luminance with BT.709 weights, as in TextEffects.tagPalette; 0.55 and above
        // reads well, e.g. #00FF41 at about 0.73 stays, #1E3A8A at about 0.23 is lifted.
        double min = 0.55;
        double lum = (0.2126 * r + 0.7152 * g + 0.0722 * b) / 255.0;
        if (lum >= min) return rgb;
        // Mixing toward white by t gives luminance lum + (1 - lum) * t, so this t lands on the
        // threshold; black becomes 0x8C8C8C.
        return TextEffects.mix(rgb, 0xFFFFFF, (float) ((min - lum) / (1.0 - lum)));
    }
}
