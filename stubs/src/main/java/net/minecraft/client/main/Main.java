package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_7157;
import net.minecraft.class_746;

/**
 * Stand-in for the Minecraft client as Fabric starts it: it loads the mods, joins a stand-in
 * server that listens on the mod's channels, and acts on lines from standard input as the player
 * and the server would (see the README). The mod's mixins are not applied.
 */
public final class Main {

    /** The server's channels, as the mod names them. */
    private static final Set<class_2960> SERVER_CHANNELS =
            Set.of(class_2960.method_60655("handshaker", "handshake"), class_2960.method_60655("", "mod"));

    public final class_310 client;
    public final String playerName;
    /** What the server got: each payload's channel and bytes, and each command and chat line. */
    public final List<Payload> payloads = new ArrayList<>();
    public final List<String> toServer = new ArrayList<>();
    private CommandDispatcher<FabricClientCommandSource> dispatcher;
    private class_634 connection;
    private class_437 drawn;

    public record Payload(class_2960 channel, byte[] data) {
    }

    public Main(String playerName) throws Exception {
        this.playerName = playerName;
        client = new class_310(playerName);
        FabricLoaderImpl.INSTANCE.launch();
    }

    /**
     * Unlike Minecraft's Main, which parses launch options and runs the game window, this reads
     * lines from standard input until it ends, taking the player name from the player system
     * property.
     */
    public static void main(String[] args) throws Exception {
        Main main = new Main(System.getProperty("player", "Spieler"));
        main.join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            main.handle(line);
        }
        main.disconnect();
        System.exit(0);
    }

    /** Joins the stand-in server: the client command tree is built, the channels registered, then JOIN. */
    public void join() {
        connection = new class_634();
        client.field_1724 = new class_746(playerName);
        ClientPlayNetworking.connect(SERVER_CHANNELS, (channel, data) -> {
            payloads.add(new Payload(channel, data));
            System.out.println("[Paket an Server] " + channel + " " + (data.length > 0 ? data[0] : "-") + " "
                    + (data.length > 1 ? new String(data, 1, data.length - 1, StandardCharsets.UTF_8) : ""));
        });
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        C2SPlayChannelEvents.REGISTER.invoker().onChannelRegister(connection, ClientPlayNetworking::send, client, List.copyOf(SERVER_CHANNELS));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, client);
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        ClientPlayNetworking.disconnect();
        client.field_1724 = null;
        connection = null;
    }

    /** One line of input, as the player or the server. */
    public void handle(String line) {
        class_437 screen = client.field_1755;
        String[] words = line.split(" ", 3);
        if (line.startsWith("/")) {
            command(line.substring(1));
        } else if (line.equals("@disconnect")) {
            disconnect();
        } else if (words[0].equals("@chat") && words.length == 3) {
            chat(words[1], words[2]);
        } else if (words[0].equals("@game")) {
            class_2561 message = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(
                    class_2561.method_43470(line.substring(Math.min(line.length(), 6))), false);
            client.field_1705.method_1743().method_1812(message);
        } else if (screen != null && words[0].equals("@click") && words.length == 3) {
            screen.method_25402(new class_11909(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0), false);
            drawn = null;
        } else if (screen != null && words[0].equals("@scroll") && words.length == 2) {
            screen.method_25401(0, 0, 0, Double.parseDouble(words[1]));
            drawn = null;
        } else if (screen != null && line.equals("@esc")) {
            screen.method_25419();
        } else if (line.startsWith("@") && words.length >= 2 && words[1].matches("-?\\d{1,3}")) {
            byte[] text = (words.length == 3 ? words[2] : "").getBytes(StandardCharsets.UTF_8);
            byte[] data = new byte[text.length + 1];
            data[0] = (byte) Integer.parseInt(words[1]);
            System.arraycopy(text, 0, data, 1, text.length);
            if (connection == null || !ClientPlayNetworking.receive(class_2960.method_60654(words[0].substring(1)), data, client)) {
                System.out.println("[Paket verworfen] " + words[0].substring(1));
            }
        } else {
            // Only MODIFY_CHAT fires for sent chat; Fabric also fires ALLOW_CHAT before it and
            // CHAT after it.
            String message = ClientSendMessageEvents.MODIFY_CHAT.invoker().modifySendChatMessage(line);
            toServer.add(message);
            chat(playerName, message);
        }
        // A screen is drawn once when it appears and again after a click or scroll, not every
        // frame as in the game.
        if (client.field_1755 != null && client.field_1755 != drawn) draw(client.field_1755);
        drawn = client.field_1755;
    }

    /** A command the player types, without its slash. */
    private void command(String command) {
        // Of Fabric's send-command events only ALLOW_COMMAND fires here; MODIFY_COMMAND and
        // COMMAND never do.
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) {
            System.out.println("[Nicht gesendet] /" + command);
            return;
        }
        if (dispatcher != null && dispatcher.getRoot().getChild(command.split(" ", -1)[0]) != null) {
            try {
                dispatcher.execute(command, message -> client.field_1705.method_1743().method_1812(message));
            } catch (CommandSyntaxException e) {
                client.field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage())
                        .method_10862(net.minecraft.class_2583.field_24360.method_36139(0xFF5555)));
            }
            return;
        }
        toServer.add("/" + command);
        System.out.println("[An Server] /" + command);
    }

    /** A player's chat message, as the server sends it. */
    private void chat(String sender, String text) {
        class_2561 message = class_2561.method_43469("chat.type.text", class_2561.method_43470(sender), class_2561.method_43470(text));
        // The signed message passed to listeners is always null here.
        if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null,
                new GameProfile(UUID.nameUUIDFromBytes(sender.getBytes(StandardCharsets.UTF_8)), sender),
                new class_2556.class_7602(class_2561.method_43470(sender)), Instant.now())) {
            client.field_1705.method_1743().method_1812(message);
        }
    }

    private void draw(class_437 screen) {
        System.out.println("[Bildschirm] " + screen.method_25440().getString());
        screen.method_25394(new class_332(call -> System.out.println("  " + call)), -1, -1, 0f);
    }
}
