package net.minecraft;

import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for Minecraft's translatable content: its arguments are filled, in order, into its
 * key's pattern from the few keys the stand-in host uses; an unknown key shows as itself.
 */
public final class class_2588 implements class_7417 {

    private static final Map<String, String> LANGUAGE = Map.of("chat.type.text", "<%s> %s");

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() {
        return key;
    }

    public Object[] method_11023() {
        return args;
    }

    @Override
    public <T> Optional<T> visit(class_2561.class_5246<T> visitor, class_2583 style) {
        String[] parts = LANGUAGE.getOrDefault(key, key).split("%s", -1);
        for (int i = 0; i < parts.length; i++) {
            Optional<T> result = parts[i].isEmpty() ? Optional.empty() : visitor.accept(style, parts[i]);
            if (result.isEmpty() && i < parts.length - 1 && i < args.length) {
                result = args[i] instanceof class_2561 text
                        ? text.method_27658(visitor, style)
                        : visitor.accept(style, String.valueOf(args[i]));
            }
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }
}
