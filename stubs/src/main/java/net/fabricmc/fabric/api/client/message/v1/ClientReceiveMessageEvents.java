package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

/** Stand-in for Fabric's events on received messages. */
public final class ClientReceiveMessageEvents {

    /** False from any listener keeps the chat message from showing. */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, time) -> {
        for (AllowChat l : listeners) {
            if (!l.allowReceiveChatMessage(message, signedMessage, sender, params, time)) return false;
        }
        return true;
    });

    /** Each listener gets the previous one's result. */
    public static final Event<ModifyGame> MODIFY_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (ModifyGame l : listeners) message = l.modifyReceivedGameMessage(message, overlay);
        return message;
    });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                                        class_2556.class_7602 params, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface ModifyGame {
        class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
    }
}
