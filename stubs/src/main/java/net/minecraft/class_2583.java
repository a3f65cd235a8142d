package net.minecraft;

/** Stand-in for Minecraft's Style, immutable: colour, bold, click and hover event. */
public final class class_2583 {

    /**
     * Styles are compared by identity, because this stub keeps Object's equals and hashCode,
     * whereas Minecraft's Style compares them field by field.
     */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, Boolean bold, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    public boolean method_10984() {
        return bold == Boolean.TRUE;
    }

    public class_2558 method_10970() {
        return clickEvent;
    }

    public class_2568 method_10969() {
        return hoverEvent;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    /** This style over a parent: what is unset here comes from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
