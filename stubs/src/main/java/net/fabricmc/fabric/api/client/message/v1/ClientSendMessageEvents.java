package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric's events on sent messages. */
public final class ClientSendMessageEvents {

    /** Each listener gets the previous one's result. */
    public static final Event<ModifyChat> MODIFY_CHAT = new Event<>(listeners -> message -> {
        for (ModifyChat l : listeners) message = l.modifySendChatMessage(message);
        return message;
    });

    /** False from any listener keeps the command (without its slash) from being sent. */
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand l : listeners) {
            if (!l.allowSendCommandMessage(command)) return false;
        }
        return true;
    });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface ModifyChat {
        String modifySendChatMessage(String message);
    }

    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
