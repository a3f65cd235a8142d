package net.minecraft;

/** Stand-in for Minecraft's signed chat message: a type only. */
public class class_7471 {
}
