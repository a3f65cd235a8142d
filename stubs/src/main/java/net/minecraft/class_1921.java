package net.minecraft;

/** Stand-in for Minecraft's render layer: a type only. */
public class class_1921 {
}
