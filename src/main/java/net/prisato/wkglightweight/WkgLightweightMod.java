/*
 * Sets up a Fabric client mod that tells the server which mods are installed, answers its signed
 * handshake challenge and applies the feature settings the server sends back. If a mod with id
 * "wkg-mod" is loaded, initialisation stops at once and nothing is registered. Otherwise, once the
 * handshake channel is open, sendHandshake sends the mod list on two channels once per connection.
 * Replies on the handshake channel are sorted by their first byte into a challenge, disabled or
 * verified, and replies on the feature channel carry key=value entries for name tags, the effects
 * screen and a set of blocked commands. All of this shares static state, which the disconnect
 * handler resets.
 */
package net.prisato.wkglightweight;

import com.mojang.brigadier.arguments.BoolArgumentType;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.prisato.wkglightweight.cosmetics.ChatNameTagTransformer;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;
import net.prisato.wkglightweight.gui.WkgEffectsScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is static, so the client holds one handshake state at a time. The receivers,
 * connection events and commands registered in onInitializeClient all read and write these shared
 * fields.
 */
public class WkgLightweightMod implements ClientModInitializer {

    public static final String MOD_ID = "wkg-mod-lightweight";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * The state is NOT_SENT until sendHandshake runs, then WAITING, until the ack receiver sets
     * VERIFIED or DISABLED_ON_SERVER; the disconnect handler sets it back to NOT_SENT.
     */
    public enum HandshakeState {
        NOT_SENT,
        WAITING,
        VERIFIED,
        DISABLED_ON_SERVER
    }

    private static HandshakeState handshakeState = HandshakeState.NOT_SENT;
    /**
     * Saved by saveConfig and read back by loadConfig; when true, the ack receiver also posts a
     * chat line on each verified or disabled reply.
     */
    private static boolean logOnJoinEnabled = false;
    /**
     * Caches the mod list from the last send, so a later challenge answer signs the same string
     * that was sent; the disconnect handler does not clear it.
     */
    private static String lastHandshakeMods = null;
    /**
     * Holds the handler object of the last connection that got a handshake; both the
     * channel-register and the join events may call sendHandshake for one connection, and this
     * identity lets the second call return at once.
     */
    private static Object handshakeConnection = null;
    /**
     * Wrapped as a synchronized set because the feature receiver, the join and disconnect events
     * and the outgoing-command check all touch it.
     */
    private static final Set<String> disabledCommands = Collections.synchronizedSet(new HashSet<>());
    /**
     * A relative path, so it resolves against the game's working directory.
     */
    private static final Path CONFIG_PATH = Paths.get("config", "wkg-lightweight.properties");

    /**
     * Normalises before the lookup: trim, lower case, drop one leading slash, then drop everything
     * up to the first colon. For example "/WKG:Stats" becomes "wkg:stats" and then "stats". A null
     * command is never blocked.
     */
    public static boolean isCommandDisabled(String cmd) {
        if (cmd == null) return false;
        String normalized = cmd.trim().toLowerCase();
        if (normalized.startsWith("/")) normalized = normalized.substring(1);
        
        // Handle namespaced commands like "wkg:stats" -> "stats"
        if (normalized.contains(":")) {
            normalized = normalized.substring(normalized.indexOf(':') + 1);
        }
        
        return disabledCommands.contains(normalized);
    }

    /**
     * Returns a read-only view of the live set, so later updates from the server show through it.
     */
    public static Set<String> getDisabledCommands() {
        return Collections.unmodifiableSet(disabledCommands);
    }

    /**
     * loadConfig runs before loadCosmetics, so a cosmeticsApiUrl from the file is already in place
     * when the catalog loads. Each payload type is registered before the receiver for it.
     */
    @Override
    public void onInitializeClient() {
        // Auto-deaktivieren, wenn die normale Vollversion (wkg-mod) installiert ist!
        if (FabricLoader.getInstance().isModLoaded("wkg-mod")) {
            // Returning here skips every registration below, so none of the receivers, events or
            // commands exist in this case.
            LOGGER.info("[WKG-Lightweight] Normale WKG-Mod ('wkg-mod') in dieser Instanz aktiv. Lightweight tritt in den Hintergrund.");
            return;
        }

        LOGGER.info("[WKG-Lightweight] Initialisiere unsichtbaren Handshake & Rang-Icons...");
        loadConfig();
        WkgCosmeticsManager.loadCosmetics();
        ChatNameTagTransformer.register();

        // 1. Register Payload Types & Receiver for Handshake
        PayloadTypeRegistry.playC2S().register(HandshakePayload.TYPE, HandshakePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HandshakeAckPayload.TYPE, HandshakeAckPayload.CODEC);

        // Dispatches on the first byte of the raw reply: 4 is a challenge, 3 means disabled on the
        // server, 2 means verified.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeAckPayload.TYPE, (payload, context) -> {
            byte[] data = payload.rawData();
            // Null or empty data gives a first byte of 0 and an empty string, so no recognised
            // type byte matches.
            byte firstByte = (data != null && data.length > 0) ? data[0] : 0;
            String strContent = (data != null && data.length > 0) ? new String(data, StandardCharsets.UTF_8) : "";

            if (firstByte == 4) {
                // The whole array goes on, type byte included; answerHandshakeChallenge skips byte
                // 0 itself.
                answerHandshakeChallenge(context.client(), data);
            } else if (firstByte == 3 || strContent.contains("DISABLED")) {
                handshakeState = HandshakeState.DISABLED_ON_SERVER;
                if (logOnJoinEnabled) {
                    // The chat message is posted through client.execute and skipped while
                    // field_1724 is null.
                    context.client().execute(() -> {
                        if (context.client().field_1724 != null) {
                            context.client().field_1724.method_7353(class_2561.method_43470("§8[§bWKG-Handshake§8] §eHandshake-System ist auf diesem Server inaktiv."), false);
                        }
                    });
                }
            } else if (firstByte == 2 || strContent.contains("")) {
                // Set straight away; the chat line below is only shown when logging is on.
                handshakeState = HandshakeState.VERIFIED;
                if (logOnJoinEnabled) {
                    context.client().execute(() -> {
                        if (context.client().field_1724 != null) {
                            context.client().field_1724.method_7353(class_2561.method_43470("§8[§bWKG-Handshake§8] §aHandshake erfolgreich verifiziert!"), false);
                        }
                    });
                }
            }
        });

        // 2. Register Payload Types & Receiver for Mod-Feature Sync (Cosmetics, Commands)
        PayloadTypeRegistry.playC2S().register(ModFeaturePayload.TYPE, ModFeaturePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModFeatureAckPayload.TYPE, ModFeatureAckPayload.CODEC);

        // Decodes the reply as text and applies each key=value entry in turn, so a later entry for
        // the same key overrides an earlier one.
        ClientPlayNetworking.registerGlobalReceiver(ModFeatureAckPayload.TYPE, (payload, context) -> {
            byte[] data = payload.rawData();
            if (data != null && data.length > 0) {
                String text;
                // Strip a leading 0x02 type byte
                if (data[0] == 2 && data.length > 1) {
                    // Drops only the type byte: bytes 0x02 'a' '=' 'b' give "a=b". A lone 0x02
                    // byte fails the length check and is decoded whole.
                    text = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
                } else {
                    text = new String(data, StandardCharsets.UTF_8);
                }

                // Semicolon-separated key=value entries from the server
                String[] parts = text.split(";");
                // Blank entries, such as the gap in "a=1;;b=2", are skipped.
                for (String part : parts) {
                    String cleanPart = part.trim();
                    if (cleanPart.isEmpty() || cleanPart.equalsIgnoreCase("")) continue;

                    // The limit of 2 keeps any further '=' in the value: "nametag=a=b" gives key
                    // "nametag" and value "a=b". An entry without '=' yields one part and is
                    // ignored.
                    String[] kv = cleanPart.split("=", 2);
                    if (kv.length == 2) {
                        // Keys are matched case-insensitively, while values keep their case.
                        String k = kv[0].trim().toLowerCase();
                        String v = kv[1].trim();

                        if ("nametag".equals(k)) {
                            // Only applies for local player
                            String localName = context.client().field_1724 != null ? context.client().field_1724.method_5477().getString() : null;
                            // If field_1724 is null, no local name is available and the nametag
                            // entry is dropped.
                            if (localName != null) {
                                // An empty value passes null to setPlayerNameTag rather than an
                                // empty tag.
                                WkgCosmeticsManager.setPlayerNameTag(localName, v.isEmpty() ? null : v);
                            }
                        } else if ("player_cosmetics".equals(k)) {
                            // Single player cosmetics update
                            String[] pkv = v.split(":", 2);
                            // "Steve:gold" sets Steve's tag to "gold", while "Steve:" or "Steve"
                            // passes null as the tag.
                            if (pkv.length >= 1) {
                                String targetPlayer = pkv[0].trim();
                                String targetNt = pkv.length > 1 && !pkv[1].isBlank() ? pkv[1].trim() : null;
                                WkgCosmeticsManager.setPlayerNameTag(targetPlayer, targetNt);
                            }
                        } else if ("all_cosmetics".equals(k)) {
                            // Bulk player cosmetics sync payload
                            if (!v.isEmpty()) {
                                // The value is a comma list with the same player:tag form, for
                                // example "A:x,B:" sets A to "x" and B to null.
                                String[] playerEntries = v.split(",");
                                for (String entry : playerEntries) {
                                    String[] pkv = entry.trim().split(":", 2);
                                    if (pkv.length >= 1) {
                                        String targetPlayer = pkv[0].trim();
                                        String targetNt = pkv.length > 1 && !pkv[1].isBlank() ? pkv[1].trim() : null;
                                        WkgCosmeticsManager.setPlayerNameTag(targetPlayer, targetNt);
                                    }
                                }
                            }
                        } else if ("open_effects".equals(k)) {
                            // An empty value opens the screen with null.
                            WkgEffectsScreen.open(v.isEmpty() ? null : v);
                        } else if ("disabled_cmds".equals(k)) {
                            // The set is cleared first, so each entry replaces the whole previous
                            // list, and an empty value unblocks everything.
                            disabledCommands.clear();
                            if (!v.isEmpty()) {
                                for (String c : v.split(",")) {
                                    if (!c.isBlank()) {
                                        // Entries are only trimmed and lower-cased, not stripped
                                        // of a slash or namespace, so only bare names such as
                                        // "stats" can match isCommandDisabled.
                                        disabledCommands.add(c.trim().toLowerCase());
                                    }
                                }
                            }
                            LOGGER.info("[WKG-Lightweight] Deaktivierte Server-Befehle aktualisiert: {}", disabledCommands);
                        }
                    }
                }
            }
        });

        // 3. Channel Register (Send Handshake as soon as channel is open)
        C2SPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> {
            // Sends only when the channels the server announces include
            // HandshakePayload.TYPE.comp_2242().
            boolean serverListens = channels.contains(HandshakePayload.TYPE.comp_2242());
            if (serverListens) {
                // Deferred through client.execute rather than sent from inside the callback.
                client.execute(() -> sendHandshake(handler));
            }
        });

        // 4. Join Fallback (Late-bind)
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Server-specific state is reset on every join, before any new list from the server
            // arrives.
            disabledCommands.clear(); // Clear disabled commands on server join
            WkgCosmeticsManager.loadCosmetics(); // Reload cosmetics catalog on server join
            // The fallback for when the channel was already known at join; if the register event
            // already sent for this handler, the identity check in sendHandshake stops a second
            // send.
            if (ClientPlayNetworking.canSend(HandshakePayload.TYPE)) {
                sendHandshake(handler);
            }
        });

        // Clearing handshakeConnection lets the next connection trigger a new handshake;
        // lastHandshakeMods is kept.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            handshakeState = HandshakeState.NOT_SENT;
            handshakeConnection = null;
            disabledCommands.clear(); // Clear disabled commands on server logout
        });

        // Commands the server disabled are not sent
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !isCommandDisabled(command.split(" ", 2)[0]));

        // 5. Client Commands (effects screen aliases, /handshake with status and log, reload-cosmetics)
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Aliases that open the effects screen
            for (String alias : new String[] {"", "animationen"}) {
                // Each alias is registered as its own root command that opens the effects screen
                // with null.
                dispatcher.register(ClientCommandManager.literal(alias)
                    .executes(ctx -> {
                        WkgEffectsScreen.open(null);
                        return 1;
                    })
                );
            }

            // /handshake command and subcommands
            dispatcher.register(ClientCommandManager.literal("handshake")
                .then(ClientCommandManager.literal("status")
                    .executes(ctx -> {
                        // The switch covers all four states, so it needs no default branch.
                        String msg = switch (handshakeState) {
                            case NOT_SENT -> "§cNicht gesendet / Kein WKG-Server.";
                            case WAITING -> "§eWarte auf Server-Bestätigung...";
                            case VERIFIED -> "§aAktiv & verifiziert.";
                            case DISABLED_ON_SERVER -> "§eAuf diesem Server deaktiviert.";
                        };
                        ctx.getSource().sendFeedback(class_2561.method_43470("§8[§bWKG-Lightweight§8] §7Status: " + msg));
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("log")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // Saved right away; since saveConfig ignores write errors, the new
                            // value may only last until the game closes.
                            logOnJoinEnabled = BoolArgumentType.getBool(ctx, "enabled");
                            saveConfig();
                            ctx.getSource().sendFeedback(class_2561.method_43470("§8[§bWKG-Lightweight§8] §7Join-Log: " + (logOnJoinEnabled ? "§aAKTIVIERT" : "§cDEAKTIVIERT")));
                            return 1;
                        })
                    )
                )
            );

            // reload-cosmetics subcommand for live reloading of the cosmetics catalog
            dispatcher.register(ClientCommandManager.literal("")
                .then(ClientCommandManager.literal("reload-cosmetics")
                    .executes(ctx -> {
                        // The reply is posted as soon as loadCosmetics returns.
                        WkgCosmeticsManager.loadCosmetics();
                        ctx.getSource().sendFeedback(class_2561.method_43470("§8[§bWKG-Lightweight§8] §aCosmetics-Katalog wird live neu geladen..."));
                        return 1;
                    })
                )
            );
        });

        LOGGER.info("[WKG-Lightweight] Bereit — Handshake & Rang-Icons aktiv.");
    }

    /**
     * The connection is recorded before anything is sent, so if sending throws, the state stays
     * WAITING and that connection gets no retry.
     */
    private static void sendHandshake(Object connection) {
        if (connection == handshakeConnection) return;
        handshakeConnection = connection;

        try {
            // Set before sending, so /handshake status reads "waiting" until a reply arrives.
            handshakeState = HandshakeState.WAITING;
            String allModsPayload = collectInstalledMods();
            // Cached so that answerHandshakeChallenge signs exactly this string.
            lastHandshakeMods = allModsPayload;

            // Send Handshake packet
            ClientPlayNetworking.send(new HandshakePayload(allModsPayload));
            
            // Send Mod Feature Synchronization payload as a secondary packet. 
            ClientPlayNetworking.send(new ModFeaturePayload(allModsPayload));
        } catch (Exception e) {
            LOGGER.error("[WKG-Lightweight] Fehler beim Senden des Handshakes", e);
        }
    }

    /**
     * Needs at least one byte after the type byte: data 4,'a','b','c' gives the nonce "abc". The
     * reply has version byte 2 and the body "nonce|signature|mods", with the signature from
     * HandshakeSigner.sign over the nonce, player name and mod list.
     */
    private static void answerHandshakeChallenge(class_310 client, byte[] data) {
        if (data.length < 2) return;

        // This covers a challenge that arrives before any send in this session.
        if (lastHandshakeMods == null) {
            lastHandshakeMods = collectInstalledMods();
        }
        String mods = lastHandshakeMods;

        String nonce = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII).trim();
        // Uses the name from field_1724 and falls back to method_1548().method_1676() while
        // field_1724 is null.
        String playerName = client.field_1724 != null ? client.field_1724.method_5477().getString() : client.method_1548().method_1676();
        String signature = HandshakeSigner.sign(nonce, playerName, mods);

        ClientPlayNetworking.send(new HandshakePayload((byte) 2, nonce + "|" + signature + "|" + mods));
    }

    /**
     * Builds a comma list with this mod's id first, then every other loaded id except "minecraft"
     * and any id starting with "fabric". For example the ids fabricloader, examplemod and
     * minecraft give "wkg-mod-lightweight,examplemod". The order follows getAllMods.
     */
    private static String collectInstalledMods() {
        StringBuilder sb = new StringBuilder();
        sb.append(MOD_ID);
        for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
            String modId = container.getMetadata().getId();
            if (modId.equals(MOD_ID)) continue;
            if (modId.equals("minecraft")) continue;
            if (modId.startsWith("fabric")) continue;
            sb.append(",").append(modId);
        }
        return sb.toString();
    }

    private static void loadConfig() {
        // With no file, the defaults stay in place.
        if (!Files.exists(CONFIG_PATH)) {
            return;
        }
        try (InputStream in = Files.newInputStream(CONFIG_PATH)) {
            Properties props = new Properties();
            props.load(in);
            // Any value other than "true", in any case, reads as false; a missing cosmeticsApiUrl
            // keeps the current URL. Read errors are ignored.
            logOnJoinEnabled = Boolean.parseBoolean(props.getProperty("logOnJoinEnabled", "false"));
            WkgCosmeticsManager.COSMETICS_API_URL = props.getProperty("cosmeticsApiUrl", WkgCosmeticsManager.COSMETICS_API_URL);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the config folder if needed and rewrites both keys; any error is ignored, so a
     * failed save leaves the old file as it was.
     */
    private static void saveConfig() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (OutputStream out = Files.newOutputStream(CONFIG_PATH)) {
                Properties props = new Properties();
                props.setProperty("logOnJoinEnabled", String.valueOf(logOnJoinEnabled));
                props.setProperty("cosmeticsApiUrl", WkgCosmeticsManager.COSMETICS_API_URL);
                props.store(out, "WKG Lightweight Mod Configuration");
            }
        } catch (Exception ignored) {
        }
    }

    // === The Invisible Handshake Object ===
    public record HandshakePayload(byte version, String mods) implements class_8710 {
        /**
         * Uses the same id as HandshakeAckPayload.TYPE; this type is registered only
         * client-to-server and the ack type only server-to-client.
         */
        public static final class_8710.class_9154<HandshakePayload> TYPE = 
            new class_8710.class_9154<>(class_2960.method_60655("handshaker", "handshake"));

        /**
         * Wire format: one version byte, then the UTF-8 mod string filling the rest with no length
         * prefix, so the decoder takes every remaining byte.
         */
        public static final class_9139<class_9129, HandshakePayload> CODEC =
            class_9139.method_56438(
                (payload, buf) -> {
                    buf.method_52997(payload.version());
                    byte[] bytes = payload.mods().getBytes(StandardCharsets.UTF_8);
                    buf.method_52983(bytes);
                },
                buf -> {
                    byte version = buf.readByte();
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.method_52979(bytes);
                    return new HandshakePayload(version, new String(bytes, StandardCharsets.UTF_8));
                }
            );

        /**
         * The first send uses version 1, and the challenge answer passes version 2 explicitly.
         */
        public HandshakePayload(String mods) {
            this((byte) 1, mods);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    // === The Invisible Acknowledge Object ===
    public record HandshakeAckPayload(byte[] rawData) implements class_8710 {
        public static final class_8710.class_9154<HandshakeAckPayload> TYPE = 
            new class_8710.class_9154<>(class_2960.method_60655("handshaker", "handshake"));

        /**
         * Bytes pass through unchanged, so the receiver sees the server's type byte as data[0].
         */
        public static final class_9139<class_9129, HandshakeAckPayload> CODEC =
            class_9139.method_56438(
                (payload, buf) -> {
                    buf.method_52983(payload.rawData());
                },
                buf -> {
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.method_52979(bytes);
                    return new HandshakeAckPayload(bytes);
                }
            );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    // === The Invisible Mod-Feature Sync Object (C2S) ===
    public record ModFeaturePayload(String mods) implements class_8710 {
        /**
         * Uses the same id as ModFeatureAckPayload.TYPE, with the directions split as in the
         * handshake pair.
         */
        public static final class_8710.class_9154<ModFeaturePayload> TYPE = 
            new class_8710.class_9154<>(class_2960.method_60655("", "mod"));

        /**
         * The record has no version field, so the encoder always writes 1 and decoding drops that
         * byte.
         */
        public static final class_9139<class_9129, ModFeaturePayload> CODEC =
            class_9139.method_56438(
                (payload, buf) -> {
                    buf.method_52997(1); // Protocol version
                    byte[] bytes = payload.mods().getBytes(StandardCharsets.UTF_8);
                    buf.method_52983(bytes);
                },
                buf -> {
                    buf.readByte(); // Skip protocol byte
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.method_52979(bytes);
                    return new ModFeaturePayload(new String(bytes, StandardCharsets.UTF_8));
                }
            );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    // === The Invisible Mod-Feature Acknowledge Object (S2C) ===
    public record ModFeatureAckPayload(byte[] rawData) implements class_8710 {
        public static final class_8710.class_9154<ModFeatureAckPayload> TYPE = 
            new class_8710.class_9154<>(class_2960.method_60655("", "mod"));

        /**
         * Like the handshake ack, the raw bytes are kept whole and the type byte is handled by the
         * receiver.
         */
        public static final class_9139<class_9129, ModFeatureAckPayload> CODEC =
            class_9139.method_56438(
                (payload, buf) -> {
                    buf.method_52983(payload.rawData());
                },
                buf -> {
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.method_52979(bytes);
                    return new ModFeatureAckPayload(bytes);
                }
            );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }
}
