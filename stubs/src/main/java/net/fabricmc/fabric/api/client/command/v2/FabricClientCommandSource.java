package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

/** Stand-in for Fabric's client command source. */
public interface FabricClientCommandSource {

    /** Shows the message in chat. */
    void sendFeedback(class_2561 message);
}
