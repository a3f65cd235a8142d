package net.minecraft;

/** Stand-in for a glyph's metrics. */
@FunctionalInterface
public interface class_379 {

    /** The advance, wider when bold. */
    float method_16798(boolean bold);
}
