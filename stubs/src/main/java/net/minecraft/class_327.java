package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's TextRenderer, six pixels a character, with its glyph drawer. */
public class class_327 {

    /** Its fonts. */
    private final class_11602 field_61529 = new class_11602();

    /** Trims the text to the given width. */
    public String method_27523(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / 6)));
    }

    /** The fonts of a text renderer. */
    public static class class_11602 {
    }

    /** Text layer type. */
    public enum class_6415 {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    /** The glyph drawer: each drawn character appends its glyph and moves on by its advance. */
    public static class class_5232 {

        public float field_24250;
        public float field_24251;
        public final List<class_11767.class_12238> field_60707 = new ArrayList<>();

        public boolean method_72733(int codePoint, class_2583 style, class_11768 glyph) {
            field_60707.add(glyph.bake(field_24250, field_24251, style));
            field_24250 += glyph.method_73398().method_16798(style.method_10984());
            return true;
        }
    }
}
