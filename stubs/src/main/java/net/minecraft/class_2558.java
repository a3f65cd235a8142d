package net.minecraft;

/** Stand-in for Minecraft's click event: a type only. */
public interface class_2558 {
}
