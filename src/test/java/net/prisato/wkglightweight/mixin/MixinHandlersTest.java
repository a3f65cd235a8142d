/*
 * Drives the mixin handlers by hand against a test client that has been started. call finds a
 * declared method by name and invokes it reflectively, so a handler can run without Mixin applying
 * it. Drawer runs the glyph-drawer handler and then the vanilla body, and vertices records the
 * positions and colours a baked glyph emits. Together these let an animated glyph be compared
 * vertex by vertex with a plain bake.
 */
package net.prisato.wkglightweight.mixin;

import static net.prisato.wkglightweight.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_11768;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_338;
import net.minecraft.class_355;
import net.minecraft.class_4588;
import net.minecraft.class_640;
import net.minecraft.client.main.Main;
import net.prisato.wkglightweight.cosmetics.TextEffects;
import net.prisato.wkglightweight.cosmetics.fx.AnimatedGlyph;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class MixinHandlersTest {

    static Main main;

    @BeforeAll
    static void start() throws Exception {
        main = startClient(null);
        // The tab-name and chat tests below expect Alex to come out styled after this command.
        main.handle("@:mod 2 player_cosmetics=Alex:ocean_flow");
    }

    static Object call(Class<?> owner, String name, Object target, Object... args) throws Exception {
        // The first declared method with that name is used, whatever its parameters, so a handler
        // name must not be overloaded in its class.
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void tabListStylesNamesWithANameTagOnly() throws Exception {
        class_355 hud = new class_355();
        for (String name : new String[] {"Alex", "Bob"}) {
            class_640 entry = new class_640(new GameProfile(UUID.randomUUID(), name));
            class_2561 vanilla = hud.method_1918(entry);
            // The callback is cancellable and starts with the vanilla name, so the handler can
            // only swap the return value. For Bob the vanilla object must survive, while Alex gets
            // one colour per letter.
            CallbackInfoReturnable<class_2561> cir = new CallbackInfoReturnable<>("method_1918", true, vanilla);
            call(PlayerListHudMixin.class, "wkg$formatTabName", new PlayerListHudMixin(), entry, cir);
            if (name.equals("Bob")) assertSame(vanilla, cir.getReturnValue());
            else assertEquals("{#7c8cbb}A{#6590dc}l{#399bed}e{#06b6d5}x", class_338.colored(cir.getReturnValue()));
        }
    }

    /** The glyph drawer as Mixin leaves it: the handler at HEAD, then the original body. */
    static class Drawer extends TextRendererDrawerMixin {
        /**
         * This is a real vanilla drawer used as the original body. Drawer copies its state in and
         * out around each call.
         */
        final class_327.class_5232 original = new class_327.class_5232();

        Drawer() {
            // Both drawers share one glyph list, so glyphs from the handler and from the vanilla
            // body land in the same order.
            field_60707 = original.field_60707;
        }

        @Override
        public boolean method_72733(int codePoint, class_2583 style, class_11768 glyph) {
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("method_72733", true);
            try {
                call(TextRendererDrawerMixin.class, "wkg$liveEffects", this, codePoint, style, glyph, cir);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // If the handler cancels, its value is returned and the vanilla body is skipped, as
            // Mixin would do.
            if (cir.isCancelled()) return cir.getReturnValue();
            // The position is copied into the vanilla drawer and back out afterwards. Without
            // this, field_24250 would not reach 12 after two glyphs 6 wide.
            original.field_24250 = field_24250;
            original.field_24251 = field_24251;
            boolean result = original.method_72733(codePoint, style, glyph);
            field_24250 = original.field_24250;
            field_24251 = original.field_24251;
            return result;
        }
    }

    static List<String> vertices(net.minecraft.class_11767.class_12238 glyph) {
        List<String> out = new ArrayList<>();
        // Default methods run their own body. Every other call returns the proxy, so chained
        // vertex calls go on. Positions are logged from method_22912, and colours from method_1336
        // as #aarrggbb, with alpha taken from its fourth argument.
        InvocationHandler h = (proxy, m, a) -> {
            if (m.isDefault()) return InvocationHandler.invokeDefault(proxy, m, a);
            if (m.getName().equals("method_22912")) out.add("at " + a[0] + "," + a[1]);
            if (m.getName().equals("method_1336")) out.add(String.format("#%02x%02x%02x%02x", a[3], a[0], a[1], a[2]));
            return proxy;
        };
        glyph.method_73403(new Matrix4f(), (class_4588) Proxy.newProxyInstance(class_4588.class.getClassLoader(),
                new Class<?>[] {class_4588.class}, h), 0xF000F0, false);
        return out;
    }

    @Test
    void styledGlyphsAreDrawnAnimated() {
        // The chat line comes from Alex, and the style of the character "A" is captured to draw a
        // glyph with the name's effect.
        main.handle("@chat Alex hi");
        class_2583[] styled = new class_2583[1];
        last(main).method_27658((style, part) -> {
            if (part.equals("A")) styled[0] = style;
            return Optional.empty();
        }, class_2583.field_24360);
        class_11768 glyph = new class_11768(6f);
        Drawer drawer = new Drawer();
        // The styled 'A' becomes an AnimatedGlyph. The plain red 'B' is baked normally at x = 6,
        // after A's advance of 6.
        assertTrue(drawer.method_72733('A', styled[0], glyph));
        assertTrue(drawer.method_72733('B', class_2583.field_24360.method_36139(0xFF0000), glyph));
        assertEquals(12f, drawer.field_24250);
        assertEquals(2, drawer.field_60707.size());
        assertInstanceOf(AnimatedGlyph.class, drawer.field_60707.get(0));
        assertFalse(drawer.field_60707.get(1) instanceof AnimatedGlyph);
        // The quad spans x 6 to 11 and y 0 to 8, and every vertex is opaque red.
        assertEquals(List.of("at 6.0,0.0", "#ffff0000", "at 6.0,8.0", "#ffff0000", "at 11.0,8.0", "#ffff0000",
                "at 11.0,0.0", "#ffff0000"), vertices(drawer.field_60707.get(1)));

        List<String> plain = vertices(glyph.bake(0, 0, styled[0]));
        List<String> animated = vertices(drawer.field_60707.get(0));
        assertEquals("#ff7c8cbb", plain.get(1));
        assertEquals(plain.size(), animated.size());
        // Animated vertices must keep the plain bake's positions but change the colour: the plain
        // red byte is 0x7c, while the animated one must lie in 0x00 to 0x3f.
        for (int i = 0; i < plain.size(); i += 2) {
            assertEquals(plain.get(i), animated.get(i));
            assertTrue(animated.get(i + 1).matches("#ff([0-3][0-9a-f])[0-9a-f]{4}"), animated.get(i + 1));
        }

        // A shaking glyph drawn third, at x = 12, must have its first vertex moved away from where
        // a plain bake at x = 12 puts it.
        class_2583 shaking = class_2583.field_24360.method_27703(TextEffects.color(0xFF0000,
                new TextEffects.Effect(TextEffects.Kind.SHAKE, new int[] {0xFF0000}, 0, 1, 0)));
        drawer.method_72733('C', shaking, glyph);
        assertNotEquals(vertices(glyph.bake(12, 0, shaking)).get(0), vertices(drawer.field_60707.get(2)).get(0));
    }
}
