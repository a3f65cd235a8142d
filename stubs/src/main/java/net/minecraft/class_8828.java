package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's plain text content. */
public record class_8828(String comp_737) implements class_7417 {

    @Override
    public <T> Optional<T> visit(class_2561.class_5246<T> visitor, class_2583 style) {
        return visitor.accept(style, comp_737);
    }
}
