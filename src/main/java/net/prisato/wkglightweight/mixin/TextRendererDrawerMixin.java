package net.prisato.wkglightweight.mixin;

import java.util.List;

import net.minecraft.class_11767;
import net.minecraft.class_11768;
import net.minecraft.class_2583;
import net.prisato.wkglightweight.cosmetics.TextEffects;
import net.prisato.wkglightweight.cosmetics.fx.AnimatedGlyph;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Animates single characters styled with a wkg effect.
 *
 * <p>Hooks {@code class_5232.method_72733}, the inner drawer's per-glyph
 * method: the original call runs first, then every glyph it appended to
 * {@code field_60707} is wrapped in an {@link AnimatedGlyph}.
 */
@Mixin(targets = "net/minecraft/class_327$class_5232")
public abstract class TextRendererDrawerMixin {

    @Shadow float field_24250;
    @Shadow float field_24251;
    @Shadow @Final List<class_11767.class_12238> field_60707;

    @Shadow
    public abstract boolean method_72733(int codePoint, class_2583 style, class_11768 glyph);

    @Unique
    private boolean wkg$drawingEffect;

    @Inject(
            method = "method_72733(ILnet/minecraft/class_2583;Lnet/minecraft/class_11768;)Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void wkg$liveEffects(int codePoint, class_2583 style, class_11768 glyph,
                                 CallbackInfoReturnable<Boolean> cir) {
        // The inner call below re-enters this HEAD once more; skip it the
        // second time so we only wrap once.
        if (wkg$drawingEffect) return;

        // Only styles whose method_10973 value maps to an effect are touched. All others run
        // unmodified.
        TextEffects.Effect effect = TextEffects.lookup(style.method_10973());
        if (effect == null) return;

        // The draw position is captured before the inner call, so every wrapped glyph gets this
        // character's starting position.
        float glyphX = this.field_24250;
        float glyphY = this.field_24251;
        // Glyphs at or after this index were appended for this character.
        int before = this.field_60707.size();

        // Call the real method; it appends to field_60707. Its boolean result
        // is passed on unchanged.
        wkg$drawingEffect = true;
        boolean result;
        try {
            result = this.method_72733(codePoint, style, glyph);
        } finally {
            wkg$drawingEffect = false;
        }
        // Setting the return value cancels the original body, so the real method runs only once
        // per character.
        cir.setReturnValue(result);

        // A failure here leaves the appended glyphs, some possibly unwrapped, so the text still
        // draws without animation.
        try {
            wkg$attachEffect(effect, style, glyph, glyphX, glyphY, before);
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private void wkg$attachEffect(TextEffects.Effect effect, class_2583 style, class_11768 origGlyph,
                                  float drawX, float drawY, int before) {
        int baseRgb = style.method_10973().method_27716();
        float advance = origGlyph.method_73398().method_16798(style.method_10984());
        // Example: effect index 0 gives 'A' (65), index 2 gives 'C' (67).
        int codepoint = 'A' + effect.index();

        // Wrap every glyph the drawer just appended for this character;
        // all share drawX/drawY.
        for (int i = before; i < this.field_60707.size(); i++) {
            // Replacing in place keeps the list size unchanged, so the loop bound stays valid.
            this.field_60707.set(i, new AnimatedGlyph(
                    this.field_60707.get(i), effect, baseRgb, codepoint, drawX, drawY, advance));
        }
    }
}
