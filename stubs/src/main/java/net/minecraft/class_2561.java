package net.minecraft;

import java.util.List;
import java.util.Optional;

/** Stand-in for Minecraft's Text: a tree of a content, a style and siblings. */
public interface class_2561 {

    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** Content, then siblings, depth first. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, part) -> {
            sb.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    /** Visits each content string with its style merged over its parents'; stops at the first result. */
    default <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 parentStyle) {
        class_2583 style = method_10866().method_27702(parentStyle);
        Optional<T> result = method_10851().visit(visitor, style);
        if (result.isPresent()) return result;
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /** A copy of the content alone: empty style, no siblings. */
    default class_5250 method_27662() {
        return new class_5250(method_10851());
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new class_8828(text));
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }

    /** A visitor of styled strings. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
