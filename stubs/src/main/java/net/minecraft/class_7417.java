package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's text content. */
public interface class_7417 {

    <T> Optional<T> visit(class_2561.class_5246<T> visitor, class_2583 style);
}
