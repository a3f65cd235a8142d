package net.minecraft;

/** Stand-in for Minecraft's client play network handler: one per connection, a type only. */
public class class_634 {
}
