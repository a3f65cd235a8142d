package net.minecraft;

/** Stand-in for Minecraft's command registry access: a type only. */
public class class_7157 {
}
