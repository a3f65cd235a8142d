/*
 * Keeps a catalog of name-tag styles and tags, and records which player has which one active. The
 * style catalog is filled with built-in defaults in the static initializer, and loadCosmetics then
 * merges in entries from an HTTP JSON endpoint. Every catalog and player map is a
 * ConcurrentHashMap, because background loader threads write to them while renderer calls read
 * them. Player keys are always trimmed and lowercased, so setters and getters must go through the
 * same normalisation. The format and render methods turn a player's assignment into text
 * components, falling back to the plain name or null when nothing is assigned.
 */
package net.prisato.wkglightweight.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WkgCosmeticsManager {

    /**
     * One named logger serves every message in this class, whether it comes from loading,
     * assignment or fallback.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("wkg-mod-cosmetics");

    // API-Endpunkt für Kosmetika
    public static String COSMETICS_API_URL = "https://hub.example/api/cosmetics/nametags";

    // Datenbank der verfügbaren Cosmetic-Styles
    private static final Map<String, NameTagStyle> nameTagsById = new ConcurrentHashMap<>();
    /**
     * A tag as received from the endpoint: the color is already parsed from hex to a 24-bit int,
     * and the style string is later read by TextEffects.kindOf.
     */
    public static class TagData {
        public final String id;
        public final String name;
        public final int color;
        public final String style;

        public TagData(String id, String name, int color, String style) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.style = style;
        }
    }
    /**
     * Keyed by the id exactly as the endpoint sends it, with no lowercasing, unlike the fallback
     * name-tag entries.
     */
    private static final Map<String, TagData> tagsById = new ConcurrentHashMap<>();

    // Aktueller Besitz und Cache für Spieler
    private static final Map<String, NameTagStyle> playerActiveNameTag = new ConcurrentHashMap<>(); // Spielername (klein) → Style
    private static final Map<String, TagData> playerActiveTag = new ConcurrentHashMap<>(); // Spielername (klein) → Tag

    /**
     * One shared client serves every load; its connect timeout pairs with the per-request timeout
     * of the same length set in loadCosmetics.
     */
    private static final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6))
            .build();

    static {
        // Runs before any other static member is used, so lookups work even before the first
        // network load or when the endpoint is down.
        loadFallbackDefaults();
    }

    /**
     * Lädt asynchron alle Kosmetika von der API.
     */
    public static Future<?> loadCosmetics() {
        // Runs on a new single-thread executor each call, so the caller returns before any data
        // arrives. The executor is shut down behind the load, so its thread ends with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The returned Future lets callers block until parsing finishes; setPlayerNameTag relies
        // on this to look the id up again after a reload.
        Future<?> load = executor.submit(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(COSMETICS_API_URL))
                        .header("Accept", "application/json")
                        .GET()
                        .timeout(Duration.ofSeconds(6))
                        .build();

                // Blocks this worker thread only, for up to the request timeout; a timeout or I/O
                // error reaches the catch below and triggers the fallback.
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

                // Any other status is ignored silently: no merge, no log and no fallback, so the
                // catalog stays as it was.
                if (response.statusCode() == 200) {
                    JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();

                    // NameTags laden
                    if (root.has("nametags")) {
                        JsonArray nts = root.getAsJsonArray("nametags");
                        // Entries are merged with put, so an id already present is replaced and no
                        // entry is ever removed; a missing id or name throws and ends the whole
                        // load, leaving earlier entries of this response in place.
                        for (JsonElement el : nts) {
                            JsonObject obj = el.getAsJsonObject();
                            String id = obj.get("id").getAsString();
                            String name = obj.get("name").getAsString();
                            String animation = obj.has("animation") ? obj.get("animation").getAsString() : "none";
                            // A JSON null glow becomes Java null rather than the string "null".
                            String glow = obj.has("glow") && !obj.get("glow").isJsonNull() ? obj.get("glow").getAsString() : null;

                            List<String> colors = new ArrayList<>();
                            if (obj.has("colors")) {
                                for (JsonElement c : obj.getAsJsonArray("colors")) {
                                    colors.add(c.getAsString());
                                }
                            }
                            // Stored under the id as sent; setPlayerNameTag tries this exact key
                            // first and its lowercase form second.
                            nameTagsById.put(id, new NameTagStyle(id, name, colors, animation, glow));
                        }
                    }

                    // Tags laden
                    if (root.has("tags")) {
                        JsonArray tgs = root.getAsJsonArray("tags");
                        for (JsonElement el : tgs) {
                            JsonObject obj = el.getAsJsonObject();
                            String id = obj.get("id").getAsString();
                            String name = obj.get("name").getAsString();
                            String style = obj.has("style") ? obj.get("style").getAsString() : "normal";
                            // A missing or null color falls back to white.
                            String colorHex = obj.has("color") && !obj.get("color").isJsonNull() ? obj.get("color").getAsString() : "#FFFFFF";

                            int colorInt = 0xFFFFFF;
                            try {
                                // Strips every '#' and parses the rest as base 16, so "#FF8800"
                                // gives 0xFF8800; text that is not hex, or "#FFFFFFFF" (too large
                                // for an int), throws and keeps the white default.
                                colorInt = Integer.parseInt(colorHex.replace("#", ""), 16);
                            } catch (Exception ignored) {}

                            tagsById.put(id, new TagData(id, name, colorInt, style));
                        }
                    }

                    // The counts cover the whole maps, so they include fallback defaults and
                    // earlier loads, not only this response.
                    LOGGER.info("[WKG-Cosmetics] {} NameTags und {} Tags erfolgreich vom Hub synchronisiert.", nameTagsById.size(), tagsById.size());
                    checkSelfCosmetics();
                }
            } catch (Exception e) {
                // Parse errors land here as well as network errors, and the defaults are then
                // re-registered, overwriting any fetched entries that share their lowercase ids.
                LOGGER.warn("[WKG-Cosmetics] Konnte Kosmetika nicht vom Hub laden (Fallback aktiv): {}", e.getMessage());
                loadFallbackDefaults();
            }
        });
        // Shutdown lets the submitted task finish but accepts no new work, so the thread ends
        // after this single load.
        executor.shutdown();
        return load;
    }

    /** Derzeit ohne Funktion. */
    public static void checkSelfCosmetics() {
    }

    // ────────────────────────────────────────────────────────────────────────────
    // NameTag-Spieler Zuordnung & Auflösung
    // ────────────────────────────────────────────────────────────────────────────

    public static void setPlayerNameTag(String playerName, String nameTagId) {
        // Blank names are ignored; otherwise the name is trimmed and lowercased so "Steve " and
        // "steve" share one entry.
        if (playerName == null || playerName.isBlank()) return;
        String cleanName = playerName.trim().toLowerCase();

        // Each of these reset words, in any case, clears the player's name tag instead of looking
        // it up.
        if (nameTagId == null || nameTagId.isBlank() || "none".equalsIgnoreCase(nameTagId) || "standard".equalsIgnoreCase(nameTagId) || "default".equalsIgnoreCase(nameTagId) || "null".equalsIgnoreCase(nameTagId)) {
            playerActiveNameTag.remove(cleanName);
            LOGGER.info("[WKG-Lightweight] NameTag für {} entfernt (Standard)", cleanName);
            return;
        }

        String cleanId = nameTagId.trim();
        // Lookup order is the exact id first and its lowercase form second; fetched entries use
        // the sent id, while fallback and dynamic entries sit under lowercase keys.
        NameTagStyle style = nameTagsById.get(cleanId);
        
        if (style == null) {
            // Prüfen, ob es vielleicht an einer anderen Groß/Kleinschreibung liegt
            style = nameTagsById.get(cleanId.toLowerCase());
        }

        if (style != null) {
            playerActiveNameTag.put(cleanName, style);
            LOGGER.info("[WKG-Lightweight] NameTag für {} gesetzt auf: {} ({})", cleanName, style.getName(), style.getId());
        } else {
            // Wenn es nicht in unserer lokalen Datenbank ist, prüfen wir ob es ein dynamischer Hex-String ist
            if (cleanId.contains("#")) {
                List<String> hexList = new ArrayList<>();
                // Collects every six-digit hex color in order, so "#ff0000#00ff00" gives two
                // colors; a short code like "#ff00" matches nothing and falls through to the
                // reload.
                Matcher m = Pattern.compile("#[0-9a-fA-F]{6}").matcher(cleanId);
                while (m.find()) {
                    hexList.add(m.group());
                }
                if (!hexList.isEmpty()) {
                    NameTagStyle dynamicStyle = new NameTagStyle(cleanId, cleanId, hexList, "none", null);
                    // Caching the dynamic style under its lowercase id lets later assignments of
                    // the same string, in any case, find it by the second lookup without parsing
                    // again.
                    nameTagsById.put(cleanId.toLowerCase(), dynamicStyle);
                    playerActiveNameTag.put(cleanName, dynamicStyle);
                    LOGGER.info("[WKG-Lightweight] Dynamischer Hex-NameTag für {} registriert: {}", cleanName, hexList);
                    return;
                }
            }

            // Nachladen starten
            ExecutorService reload = Executors.newSingleThreadExecutor();
            // An unknown id starts a fresh load on another thread and returns at once; the player
            // only gets the style if the reloaded catalog contains the id, and stays unchanged
            // otherwise.
            reload.submit(() -> {
                try {
                    // Waits for the load itself, however long the hub takes.
                    loadCosmetics().get();
                    NameTagStyle loadedStyle = nameTagsById.get(cleanId);
                    if (loadedStyle == null) loadedStyle = nameTagsById.get(cleanId.toLowerCase());
                    if (loadedStyle != null) {
                        playerActiveNameTag.put(cleanName, loadedStyle);
                    }
                } catch (Exception ignored) {}
            });
            reload.shutdown();
        }
    }

    /**
     * A null tag clears the player's entry; the tag object is stored as given and not looked up in
     * tagsById.
     */
    public static void setPlayerTag(String playerName, TagData tag) {
        if (playerName == null || playerName.isBlank()) return;
        String cleanName = playerName.trim().toLowerCase();
        if (tag == null) {
            playerActiveTag.remove(cleanName);
            return;
        }
        playerActiveTag.put(cleanName, tag);
    }

    /**
     * Applies the same trim and lowercase as the setters; unlike them it accepts a blank name,
     * which only matches nothing.
     */
    public static NameTagStyle getPlayerNameTag(String playerName) {
        if (playerName == null) return null;
        return playerActiveNameTag.get(playerName.trim().toLowerCase());
    }

    public static TagData getPlayerTag(String playerName) {
        if (playerName == null) return null;
        return playerActiveTag.get(playerName.trim().toLowerCase());
    }

    public static boolean hasPlayerNameTag(String playerName) {
        if (playerName == null || playerName.isBlank()) return false;
        NameTagStyle style = getPlayerNameTag(playerName);
        // A style with no colors counts as no name tag, matching the plain-name fallback in
        // formatName.
        return style != null && style.getColors().length > 0;
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Renderer-Schnittstellen
    // ────────────────────────────────────────────────────────────────────────────

    public static class_5250 formatName(String playerName) {
        // Returns the name as plain text when no style or no colors are set, and otherwise hands
        // it to the gradient renderer.
        NameTagStyle style = getPlayerNameTag(playerName);
        if (style == null || style.getColors().length == 0) {
            return class_2561.method_43470(playerName);
        }
        return NameTagGradientRenderer.render(playerName, style);
    }

    /**
     * Uses the tag's stored color directly, without tagColor or per-character effects; returns
     * null when the player has no tag.
     */
    public static class_5250 formatTag(String playerName) {
        TagData tag = getPlayerTag(playerName);
        if (tag == null) return null;
        class_5250 badge = class_2561.method_43473();
        // The brackets use the fixed 0x888888 and the closing one carries a trailing space, so the
        // badge can be put straight before a name.
        badge.method_10852(class_2561.method_43470("[").method_10862(class_2583.field_24360.method_36139(0x888888)));
        badge.method_10852(class_2561.method_43470(tag.name).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(tag.color)).method_10982(true)));
        badge.method_10852(class_2561.method_43470("] ").method_10862(class_2583.field_24360.method_36139(0x888888)));
        return badge;
    }

    /**
     * Baut den farbigen Tag-Badge auf.
     * Gibt den Tag in grauen Klammern mit folgendem Leerzeichen zurück, oder null.
     */
    public static class_5250 renderTagBadge(TagData tag) {
        // Null or blank tag names give null, so callers must check before appending.
        if (tag == null || tag.name == null || tag.name.isBlank()) {
            return null;
        }
        // The color is adjusted with tagColor first, so both the effect palette and every
        // character start from the readable value.
        int color = tagColor(tag.color);
        TextEffects.Kind kind = TextEffects.kindOf(tag.style);

        class_5250 badge = class_2561.method_43473();
        badge.method_10852(class_2561.method_43470("[").method_10862(class_2583.field_24360.method_36139(0x888888)));
        int len = tag.name.length();
        for (int i = 0; i < len; ++i) {
            // Each character gets its own color from its index i among len characters, which lets
            // the kind from the tag style vary the color across the word.
            class_5251 c = TextEffects.color(color,
                    new TextEffects.Effect(kind, TextEffects.tagPalette(color), i, len, 0));
            badge.method_10852(class_2561.method_43470(String.valueOf(tag.name.charAt(i)))
                    .method_10862(class_2583.field_24360.method_27703(c).method_10982(true)));
        }
        badge.method_10852(class_2561.method_43470("] ").method_10862(class_2583.field_24360.method_36139(0x888888)));
        return badge;
    }

    /**
     * Färbt einen Tag-Farbton ein, sodass er im dunklen Minecraft-Chat immer
     * gut lesbar bleibt.
     */
    public static int tagColor(int rgb) {
        // Bernsteinfarbe → weiß
        if ((rgb & 0xFFFFFF) == 0xF59E0B) return 0xFFFFFF;
        // Every color except the exact amber match goes to the shared readability check; the mask
        // drops any bits above 24 before the comparison.
        return NameTagGradientRenderer.ensureReadable(rgb);
    }

    /** Alle bekannten Tags, ohne doppelte IDs. */
    public static List<TagData> getAllTags() {
        // Insertion order follows the map's iteration order, and the first tag seen for each id
        // wins.
        Map<String, TagData> map = new LinkedHashMap<>();
        for (TagData t : tagsById.values()) {
            if (t != null && !map.containsKey(t.id)) {
                map.put(t.id, t);
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Deduplicates by the style's own id rather than the map key, because one style object can sit
     * under more than one key, as dynamic hex styles can.
     */
    public static List<NameTagStyle> getAllNameTags() {
        Map<String, NameTagStyle> map = new LinkedHashMap<>();
        for (NameTagStyle n : nameTagsById.values()) {
            if (n != null && !map.containsKey(n.getId())) {
                map.put(n.getId(), n);
            }
        }
        return new ArrayList<>(map.values());
    }

    /** Wie {@link #getAllTags()}, aber nur Tags, die wirklich animieren. */
    public static List<TagData> getAnimatedTags() {
        List<TagData> result = new ArrayList<>();
        for (TagData tag : tagsById.values()) {
            if (tag.name != null && !tag.name.isBlank() && TextEffects.kindOf(tag.style) != TextEffects.Kind.NONE) {
                result.add(tag);
            }
        }
        return result;
    }

    /** Hat irgendein Spieler einen Tag oder NameTag aktiv? */
    public static boolean hasActiveCosmetics() {
        // True as soon as any single player has either kind of cosmetic, even one with an empty
        // color list.
        return !playerActiveNameTag.isEmpty() || !playerActiveTag.isEmpty();
    }

    /**
     * Returns the lowercase keys, not the names as typed, and only for styles that have at least
     * one color, the same test hasPlayerNameTag applies.
     */
    public static Set<String> getAllStyledPlayerNames() {
        Set<String> names = new HashSet<>();
        for (Map.Entry<String, NameTagStyle> entry : playerActiveNameTag.entrySet()) {
            if (entry.getValue() != null && entry.getValue().getColors().length > 0) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Statischer HEX-Fallback (Funktioniert sofort, selbst wenn die API offline ist!)
    // ────────────────────────────────────────────────────────────────────────────

    public static void loadFallbackDefaults() {
        // ── Klassische Edelsteine ─────────────────────────────────────────
        registerDefault("nt_classic_ruby", "Rubin-Glanz", List.of("#ef4444"), "none", null);
        // Each default is put under its lowercase id, so calling this again only overwrites these
        // entries and leaves fetched ones under other keys alone.
        registerDefault("nt_classic_sapphire", "Saphir-Tiefe", List.of("#3b82f6"), "none", null);
        registerDefault("nt_classic_emerald", "Smaragd-Staub", List.of("#10b981"), "none", null);

        // ── Jahreszeiten & Saisonal ───────────────────────────────────────
        registerDefault("nt_seasonal_summer", "Sommer-Hitze", List.of("#f59e0b", "#ef4444"), "wave", null);
        registerDefault("nt_summer_vibes", "Summer Vibes", List.of("#f97316", "#f43f5e"), "wave", null);
        
        registerDefault("nt_seasonal_herbst", "Wood Spirit", List.of("#78350f", "#b45309", "#d97706"), "none", null);
        registerDefault("nt_autumn_glow", "Kastanien-Glanz", List.of("#9a3412", "#ea580c"), "pulse", null);
        
        registerDefault("nt_seasonal_halloween", "Phantomerscheinung", List.of("#4c1d95", "#8b5cf6"), "wave", null);
        registerDefault("nt_vampire_aura", "Vampir-Aura", List.of("#881337", "#f43f5e"), "pulse", null);
        
        registerDefault("nt_seasonal_winter", "Eisiger Hauch", List.of("#0284c7", "#38bdf8", "#e0f2fe"), "none", null);
        registerDefault("nt_arctic_frost", "Arktis", List.of("#0369a1", "#0ea5e9"), "wave", null);
        registerDefault("nt_permafrost", "Permafrost", List.of("#0c4a6e", "#38bdf8"), "pulse", null);

        // ── Community-Styles ──────────────────────────────────────────────
        registerDefault("nt_community_galaxy", "Galaxy Voyager", List.of("#000428", "#004e92", "#4b0082"), "pulse", null);
        registerDefault("nt_community_matrix", "Matrix Glitch", List.of("#000000", "#00ff41", "#000000"), "glitch", null);

        // ── Wasser Gradient ───────────────────────────────────────────────
        registerDefault("nt_water_gradient", "Ocean Flow", List.of("#1E3A8A", "#3B82F6", "#06B6D4"), "wave", null);
        // These three ids register separate style objects with identical content, so each id
        // resolves on its own and getAllNameTags lists all three.
        registerDefault("water_gradient", "Ocean Flow", List.of("#1E3A8A", "#3B82F6", "#06B6D4"), "wave", null);
        registerDefault("ocean_flow", "Ocean Flow", List.of("#1E3A8A", "#3B82F6", "#06B6D4"), "wave", null);

        // ── Summer Vibes (4 Farben) ───────────────────────────────────────
        registerDefault("nt_summer_4color", "Summer Vibes", List.of("#FF9A8B", "#FF6A88", "#FF99AC", "#3B82F6"), "wave", null);
    }

    /**
     * Lowercasing the key here is what lets the second lookup in setPlayerNameTag find defaults
     * that were requested in any case.
     */
    private static void registerDefault(String id, String name, List<String> colors, String animation, String glow) {
        NameTagStyle style = new NameTagStyle(id, name, colors, animation, glow);
        nameTagsById.put(id.toLowerCase(), style);
    }
}
