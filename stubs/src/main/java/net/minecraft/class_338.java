package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** Stand-in for Minecraft's chat: keeps each line and prints it with its colours visible. */
public class class_338 {

    public final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message);
        System.out.println("[Chat] " + colored(message));
    }

    /** The text with each run of one colour opened by {#rrggbb} ({/} where the colour ends). */
    public static String colored(class_2561 text) {
        StringBuilder sb = new StringBuilder();
        Integer[] current = {null};
        text.method_27658((style, part) -> {
            if (part.isEmpty()) return Optional.empty();
            Integer rgb = style.method_10973() != null ? style.method_10973().method_27716() : null;
            if (!Objects.equals(rgb, current[0])) {
                sb.append(rgb != null ? String.format("{#%06x}", rgb) : "{/}");
                current[0] = rgb;
            }
            // Glyphs of the private use area, as drawn by a resource pack, show as their code
            part.codePoints().forEach(cp -> sb.append(cp >= 0xE000 && cp <= 0xF8FF ? String.format("<U+%04X>", cp) : Character.toString(cp)));
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }
}
