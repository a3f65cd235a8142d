package net.minecraft;

/** Stand-in for Minecraft's tab list. */
public class class_355 {

    /** An entry's shown name. */
    public class_2561 method_1918(class_640 entry) {
        return class_2561.method_43470(entry.method_2966().name());
    }
}
