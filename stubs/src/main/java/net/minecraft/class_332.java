package net.minecraft;

import java.util.function.Consumer;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Stand-in for Minecraft's DrawContext: each fill, outline and text is written out as a line. */
public class class_332 {

    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Consumer<String> out;

    public class_332(Consumer<String> out) {
        this.out = out;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        out.accept(String.format("fill %d,%d-%d,%d #%08x", x1, y1, x2, y2, argb));
    }

    public void method_73198(int x, int y, int width, int height, int argb) {
        out.accept(String.format("outline %d,%d %dx%d #%08x", x, y, width, height, argb));
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        Vector2f at = matrices.transformPosition(new Vector2f(x, y));
        String scale = matrices.m00() != 1f ? " x" + matrices.m00() : "";
        out.accept(String.format("text %d,%d #%08x%s %s", Math.round(at.x), Math.round(at.y), argb, scale, class_338.colored(text)));
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int argb, boolean shadow) {
        method_51439(renderer, class_2561.method_43470(text), x, y, argb, shadow);
    }

    /**
     * Ignored here, so drawing is never clipped; Minecraft's DrawContext clips later drawing to
     * this rectangle until the scissor is disabled.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }
}
