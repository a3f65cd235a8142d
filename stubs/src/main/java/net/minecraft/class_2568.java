package net.minecraft;

/** Stand-in for Minecraft's hover event: a type only. */
public interface class_2568 {
}
