/*
 * Installs a mod with the id wkg-mod before starting the client and checks that this mod then
 * stays inactive. There is no handshake reply, commands and aliased chat go to the server
 * unchanged, no screen opens, incoming messages keep their raw text, and the tab-list hook keeps
 * the vanilla name. The tab hook is reached by reflection on the mixin's private handler, called
 * with a callback that holds the vanilla name.
 */
package net.prisato.wkglightweight;

import static net.prisato.wkglightweight.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.minecraft.client.main.Main;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;
import net.prisato.wkglightweight.mixin.PlayerListHudMixin;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class StandDownTest {

    @Test
    void withWkgModInstalledNothingIsRegistered() throws Exception {
        Path full = Files.createTempDirectory("wkg-mod");
        Files.writeString(full.resolve("fabric.mod.json"), "{\"schemaVersion\":1,\"id\":\"wkg-mod\",\"version\":\"1\"}");
        // Set before the client starts, so that wkg-mod is among the mods seen while loading.
        System.setProperty("fabric.addMods", full.toString());
        Main main = startClient(null);
        main.handle("@handshaker:handshake 4 abc");
        // No reply to the challenge; the empty list also shows that the join sent no payloads.
        assertTrue(main.payloads.isEmpty());
        main.handle("/handshake status");
        main.handle("/animationen");
        main.handle("@:mod 2 disabled_cmds=spawn");
        main.handle("/spawn");
        main.handle("hi :blue_heart:");
        // All four lines reach the server as typed, including the command on the disabled list and
        // the alias.
        assertEquals(List.of("/handshake status", "/animationen", "/spawn", "hi :blue_heart:"), main.toServer);
        assertNull(main.client.field_1755);
        main.handle("@chat Alex hi [de] :smile:");
        main.handle("@game Server: [us]");
        // The chat list holds the player's own echoed message with its alias untouched.
        assertEquals(List.of("<Spieler> hi :blue_heart:", "<Alex> hi [de] :smile:", "Server: [us]"),
                chat(main).stream().map(t -> t.getString()).toList());

        // A name tag is set directly, so the tab hook would have a style to apply if it were
        // active.
        WkgCosmeticsManager.setPlayerNameTag("Alex", "ocean_flow");
        class_640 entry = new class_640(new GameProfile(UUID.randomUUID(), "Alex"));
        class_2561 vanilla = new class_355().method_1918(entry);
        // The callback is seeded with the vanilla name as its return value; the hook must not
        // replace it.
        CallbackInfoReturnable<class_2561> cir = new CallbackInfoReturnable<>("method_1918", true, vanilla);
        Method tab = PlayerListHudMixin.class.getDeclaredMethod("wkg$formatTabName", class_640.class, CallbackInfoReturnable.class);
        tab.setAccessible(true);
        tab.invoke(new PlayerListHudMixin(), entry, cir);
        // The very same object must come back, not merely an equal one.
        assertSame(vanilla, cir.getReturnValue());
    }
}
