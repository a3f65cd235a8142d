package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

/** Stand-in for Fabric's packet sender. */
@FunctionalInterface
public interface PacketSender {

    void sendPacket(class_8710 payload);
}
