/*
 * Tests hsvToRgb at full saturation in sixths of the hue circle, starting from red. Hues outside 0
 * to 1 wrap: -1/3 gives blue and 7/3 gives green. Zero saturation gives grey at the value, and
 * value 0.5 turns red into 0x800000.
 */
package net.prisato.wkglightweight.cosmetics.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextAnimatorEffectsRulesTest {

    @Test
    void hsvToRgbCoversTheHueCircleAndWraps() {
        float[] hues = {0f, 1 / 6f, 1 / 3f, 0.5f, 2 / 3f, 5 / 6f, 1f, -1 / 3f, 7 / 3f};
        int[] rgb = {0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFF0000, 0x0000FF, 0x00FF00};
        for (int i = 0; i < hues.length; i++) {
            assertEquals(Integer.toHexString(rgb[i]), Integer.toHexString(TextAnimatorEffects.hsvToRgb(hues[i], 1f, 1f)));
        }
        assertEquals(0xFFFFFF, TextAnimatorEffects.hsvToRgb(0.3f, 0f, 1f));
        assertEquals(0x800000, TextAnimatorEffects.hsvToRgb(0f, 1f, 0.5f));
    }
}
