package net.minecraft;

/** Stand-in for Minecraft's client player: its name and its messages. */
public class class_746 {

    private final String name;

    public class_746(String name) {
        this.name = name;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay text is only printed, not shown above the hotbar.
        if (overlay) {
            System.out.println("[Actionbar] " + class_338.colored(message));
        } else {
            class_310.method_1551().field_1705.method_1743().method_1812(message);
        }
    }
}
