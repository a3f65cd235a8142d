package net.minecraft;

/** Stand-in for Minecraft's session: the user name. */
public class class_320 {

    private final String userName;

    public class_320(String userName) {
        this.userName = userName;
    }

    public String method_1676() {
        return userName;
    }
}
