package net.fabricmc.loader.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Stand-in for Fabric Loader, as in a development run: it finds each fabric.mod.json on the class
 * path and in the folders or jars named by the system property fabric.addMods, lists them with
 * minecraft, and calls each client entrypoint. It applies no mixins.
 */
public final class FabricLoaderImpl implements FabricLoader {

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<String> clientEntrypoints = new ArrayList<>();

    private FabricLoaderImpl() {
    }

    /** Finds the mods and calls their client entrypoints, as Fabric does when the client starts. */
    public void launch() throws Exception {
        add("minecraft");
        add("fabricloader");
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                read(in);
            }
        }
        for (String path : System.getProperty("fabric.addMods", "").split(File.pathSeparator)) {
            File file = new File(path);
            if (path.isEmpty() || !file.exists()) continue;
            if (file.isDirectory()) {
                try (InputStream in = Files.newInputStream(file.toPath().resolve("fabric.mod.json"))) {
                    read(in);
                }
            } else {
                try (ZipFile zip = new ZipFile(file); InputStream in = zip.getInputStream(zip.getEntry("fabric.mod.json"))) {
                    read(in);
                }
            }
        }
        for (String entrypoint : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    private void read(InputStream in) throws IOException {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!add(json.get("id").getAsString())) return;
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has("client")) return;
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            // Each value is loaded as a plain class name with a no-argument constructor. Fabric
            // also accepts Class::member references and other language adapters, which fail here.
            clientEntrypoints.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
    }

    private boolean add(String id) {
        if (mods.containsKey(id)) return false;
        // Each container knows only its id, whereas Fabric's containers also carry the version and
        // the rest of the fabric.mod.json metadata.
        mods.put(id, () -> () -> id);
        return true;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }
}
