/*
 * Holds one name-tag style: id, display name, RGB colors parsed from hex strings, a lower-cased
 * animation name and a glow string. The glow string's ARGB value is derived by
 * TextEffects.parseGlow on every getGlowArgb call.
 */
package net.prisato.wkglightweight.cosmetics;

import java.util.List;

/**
 * Definition eines Namens-Tag-Stils: Farben, Animation und Leuchten.
 */
public class NameTagStyle {

    private final String id;
    private final String name;
    private final int[] colors;
    private final String animation;
    private final String glow;

    public NameTagStyle(String id, String name, List<String> hexColors, String animation, String glow) {
        this.id = id;
        this.name = name;
        this.animation = animation != null ? animation.toLowerCase() : "none";
        this.glow = glow;
        if (hexColors == null || hexColors.isEmpty()) {
            // A null or empty list gives a single white color, so isSolid is true.
            this.colors = new int[] {0xFFFFFF};
        } else {
            this.colors = new int[hexColors.size()];
            for (int i = 0; i < hexColors.size(); i++) {
                // Each entry is parsed on its own, and a bad one becomes white but keeps its slot.
                this.colors[i] = parseHexColor(hexColors.get(i));
            }
        }
    }

    /** Parst "#RRGGBB" oder "#RGB" zu einem RGB-Int; fehlerhaft wird weiss. */
    private static int parseHexColor(String hex) {
        if (hex == null || hex.isBlank()) {
            return 0xFFFFFF;
        }
        try {
            // replace strips every '#', not only a leading one.
            String clean = hex.trim().replace("#", "");
            if (clean.length() == 3) {
                // Three digits are doubled, e.g. "#F0A" becomes "FF00AA", which is 0xFF00AA.
                clean = "" + clean.charAt(0) + clean.charAt(0)
                        + clean.charAt(1) + clean.charAt(1)
                        + clean.charAt(2) + clean.charAt(2);
            }
            // Text that is not hex or does not fit an int throws and ends up white via the catch.
            return Integer.parseInt(clean, 16);
        } catch (Exception e) {
            return 0xFFFFFF;
        }
    }

    public String getId() { return id; }

    public String getName() { return name; }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getColors() { return colors; }

    public String getAnimation() { return animation; }

    /** CSS-Schatten-String des Stils. */
    public String getGlow() { return glow; }

    /** Leuchtfarbe als ARGB-Int (0 = kein Glow). */
    public int getGlowArgb() { return TextEffects.parseGlow(glow); }

    public boolean isSolid() { return colors.length == 1; }
}
