package net.minecraft;

/** Stand-in for Minecraft's message type. */
public final class class_2556 {

    private class_2556() {
    }

    /** A message's type parameters: the sender's name. */
    public record class_7602(class_2561 comp_920) {
    }
}
