package net.prisato.wkglightweight;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.client.main.Main;

/** Starts the stand-in client with the mod, as Fabric would, and reads what came out. */
public final class ClientHarness {

    public static final Path CONFIG = Path.of("config", "wkg-lightweight.properties");

    private ClientHarness() {
    }

    /** Writes the config (null: none), starts the client as "Spieler" and joins. */
    public static Main startClient(String config) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        if (config == null) Files.deleteIfExists(CONFIG);
        else Files.writeString(CONFIG, config);
        Main main = new Main("Spieler");
        main.join();
        return main;
    }

    /** A fresh connection with empty records; the join's payloads are kept. */
    public static void rejoin(Main main) {
        main.disconnect();
        main.client.field_1755 = null;
        main.payloads.clear();
        main.toServer.clear();
        chat(main).clear();
        main.join();
    }

    public static List<class_2561> chat(Main main) {
        return main.client.field_1705.method_1743().messages;
    }

    public static class_2561 last(Main main) {
        List<class_2561> chat = chat(main);
        return chat.get(chat.size() - 1);
    }

    public static String lastColored(Main main) {
        return class_338.colored(last(main));
    }

    public static String text(Main.Payload p) {
        return new String(p.data(), 1, p.data().length - 1, StandardCharsets.UTF_8);
    }

    public static Main.Payload lastPayload(Main main) {
        return main.payloads.get(main.payloads.size() - 1);
    }

    /** The open screen's draw calls. */
    public static List<String> draw(Main main) {
        List<String> lines = new ArrayList<>();
        main.client.field_1755.method_25394(new class_332(lines::add), -1, -1, 0);
        return lines;
    }

    /** The first drawn line starting with the prefix, or null. */
    public static String line(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
    }

    public static <T> T await(Supplier<T> value, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < end) Thread.sleep(50);
        return v;
    }
}
