package net.prisato.wkglightweight.mixin;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.prisato.wkglightweight.cosmetics.ChatNameTagTransformer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tab-list mixin that applies WKG cosmetics to the resolved tab display names.
 * Skipped entirely when wkg-mod is loaded; any failure leaves the vanilla name.
 */
@Mixin(class_355.class)
public class PlayerListHudMixin {

    @Inject(
        method = "method_1918",
        at = @At("RETURN"),
        cancellable = true
    )
    private void wkg$formatTabName(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        try {
            // If full wkg-mod is loaded, leave tab formatting entirely to it
            // to avoid duplicate tag/name rendering.
            if (FabricLoader.getInstance().isModLoaded("wkg-mod")) return;

            class_2561 original = cir.getReturnValue();
            if (original == null) return;

            // The player name comes from method_2966(). Without it, or with a blank name, the
            // vanilla value stays.
            if (entry == null || entry.method_2966() == null) return;
            String playerName = entry.method_2966().name();
            if (playerName == null || playerName.isBlank()) return;

            // The name transform runs first, and tag styles are then applied to its result.
            class_2561 transformed = ChatNameTagTransformer.applyTagStyles(
                    ChatNameTagTransformer.transformTabName(original, playerName));
            // This is an identity check: any new non-null object replaces the vanilla value, even
            // if equal.
            if (transformed != null && transformed != original) cir.setReturnValue(transformed);

        } catch (Throwable ignored) {
            // safety net so tab rendering never breaks
        }
    }
}
