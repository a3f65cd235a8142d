package net.minecraft;

/** Stand-in for Minecraft's client: the player, the HUD, the session and the screen; tasks run at once. */
public class class_310 {

    private static class_310 instance;

    public class_746 field_1724;
    public final class_329 field_1705 = new class_329();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_320 session;

    public class_310(String userName) {
        session = new class_320(userName);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_320 method_1548() {
        return session;
    }

    /** Sets the screen and, as Minecraft does, gives it its size, text renderer and client before init. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 427, 240);
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void method_63588(Runnable task) {
        task.run();
    }
}
