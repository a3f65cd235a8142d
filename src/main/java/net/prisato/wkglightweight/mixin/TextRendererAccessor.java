package net.prisato.wkglightweight.mixin;

import net.minecraft.class_327;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the text renderer's private {@code field_61529} font field.
 */
@Mixin(class_327.class)
public interface TextRendererAccessor {
    /**
     * The string must match the target field name exactly, or the mixin fails to apply.
     */
    @Accessor("field_61529")
    class_327.class_11602 wkg$getFonts();
}
