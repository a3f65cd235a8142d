package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for a glyph of a font: its metrics, and its drawable at a position (a quad, 5 x 8 pixels). */
public class class_11768 {

    private final float advance;

    public class_11768(float advance) {
        this.advance = advance;
    }

    public class_379 method_73398() {
        return bold -> bold ? advance + 1f : advance;
    }

    public class_11767.class_12238 bake(float x, float y, class_2583 style) {
        int argb = 0xFF000000 | (style.method_10973() != null ? style.method_10973().method_27716() : 0xFFFFFF);
        return new class_11767.class_12238() {
            @Override
            public void method_73403(Matrix4f pose, class_4588 consumer, int light, boolean outline) {
                float[][] corners = {{0, 0}, {0, 8}, {5, 8}, {5, 0}};
                for (float[] c : corners) {
                    Vector3f p = pose.transformPosition(new Vector3f(x + c[0], y + c[1], 0f));
                    consumer.method_22912(p.x, p.y, p.z).method_39415(argb).method_22913(c[0] / 5f, c[1] / 8f)
                            .method_22921(light & 0xFFFF, light >>> 16);
                }
            }

            @Override
            public class_2583 comp_3317() {
                return style;
            }

            // This member and the next two give null, where Minecraft's glyphs give their render
            // layer, texture view and pipeline.
            @Override
            public class_1921 method_73401(class_327.class_6415 mode) {
                return null;
            }

            @Override
            public GpuTextureView comp_4629() {
                return null;
            }

            @Override
            public RenderPipeline method_73400() {
                return null;
            }

            @Override
            public float method_71829() {
                return x;
            }

            @Override
            public float method_71830() {
                return x + 5f;
            }

            @Override
            public float method_71831() {
                return y;
            }

            @Override
            public float method_71832() {
                return y + 8f;
            }
        };
    }
}
