package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

/**
 * Stand-in for Fabric's client play networking. A payload crosses the stand-in network as bytes,
 * encoded by its direction's registered codec and decoded by the other side's.
 */
public final class ClientPlayNetworking {

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static Set<class_2960> serverChannels = Set.of();
    private static BiConsumer<class_2960, byte[]> connection;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** True once the server has registered that channel. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return connection != null && serverChannels.contains(type.comp_2242());
    }

    public static void send(class_8710 payload) {
        if (connection == null) throw new IllegalStateException("Cannot send payloads while not in game");
        connection.accept(payload.method_56479().comp_2242(), PayloadTypeRegistry.playC2S().encode(payload, new class_9129()));
    }

    /** Host side: the connection to a server that listens on the given channels and takes the bytes sent. */
    public static void connect(Set<class_2960> channels, BiConsumer<class_2960, byte[]> sink) {
        serverChannels = channels;
        connection = sink;
    }

    public static void disconnect() {
        serverChannels = Set.of();
        connection = null;
    }

    /** Host side: the server's bytes on a channel, decoded and handed to its receiver; false if none takes them. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_2960 channel, byte[] data, class_310 client) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(channel, new class_9129(data));
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (payload == null || handler == null) return false;
        handler.receive(payload, () -> client);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
