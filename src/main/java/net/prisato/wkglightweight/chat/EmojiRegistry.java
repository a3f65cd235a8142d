/*
 * Holds a fixed table of chat emojis, each linking a private-use glyph to its Unicode forms, colon
 * aliases, a picker category and a display name, and offers lookups over that table. The static
 * initializer calls reg once per emoji, which fills a list and the id, Unicode and alias maps;
 * these collections are written only during static initialization and are only read afterwards.
 * findFirstEmoji scans a text for the earliest Unicode or alias occurrence and reports it with the
 * emoji's glyph. convertAliasesToUnicode rewrites aliases using each emoji's insert string.
 * Case-insensitive alias matching relies on lowerKeepingIndices, so positions found in a lowered
 * copy also hold in the original text.
 */
package net.prisato.wkglightweight.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Zentrales Emoji-Register für PrisaToGlightweight.
 *
 * <ul>
 *   <li>Enthält die Custom-Emojis mit ihren Glyphen aus dem Private-Use-Bereich.</li>
 *   <li>Stellt Unicode, Aliase, einfache Suchen und Insert-Strings bereit.</li>
 * </ul>
 */
public class EmojiRegistry {

    /** Emoji-Definition */
    public static class Emoji {
        private final String id;           // Registry-ID (z.B. "blue_heart")
        private final String glyph;        // Glyph aus dem Private-Use-Bereich
        /**
         * Equal to glyph when there is no Unicode counterpart; in that case reg adds no Unicode
         * lookup entry and getInsertString falls back to an alias.
         */
        private final String unicode;      // Unicode-Codepoint(s), ggf. null
        private final List<String> variants; // Alternative Unicode-Varianten
        private final List<String> aliases;  // Aliase wie ":blue_heart:"
        private final String category;     // Kategorie für Picker
        private final String name;         // Anzeigename im UI

        public Emoji(String id,
                     String glyph,
                     String unicode,
                     List<String> variants,
                     List<String> aliases,
                     String category,
                     String name) {
            this.id = id;
            this.glyph = glyph;
            this.unicode = unicode;
            // Null lists become empty lists, so callers of variants() and aliases() can iterate
            // without a null check.
            this.variants = variants != null ? variants : Collections.emptyList();
            this.aliases = aliases != null ? aliases : Collections.emptyList();
            this.category = category;
            this.name = name;
        }

        public String id() { return id; }
        public String glyph() { return glyph; }
        public String unicode() { return unicode; }
        public List<String> variants() { return variants; }
        public List<String> aliases() { return aliases; }
        public String category() { return category; }
        public String name() { return name; }

        /**
         * Anzuzeigender / einzufügender String (bevorzugt Unicode, dann Alias, sonst Glyph).
         */
        public String getInsertString() {
            // Uses the same test as reg's Unicode lookup, so an emoji whose unicode equals its
            // glyph (for example creeper) skips this branch and yields its first alias,
            // ":creeper:".
            if (unicode != null && !unicode.isBlank() && !unicode.equals(glyph)) {
                return unicode;
            }
            // The null check cannot fire after the constructor, which already replaced a null
            // aliases list with an empty one; an emoji with no aliases and no distinct unicode
            // returns its glyph.
            if (aliases != null && !aliases.isEmpty()) {
                return aliases.get(0); // z.B. ":blue_heart:"
            }
            return glyph;
        }
    }

    /** Gefundene Emoji-Position in einem Text */
    public static class EmojiMatch {
        /**
         * Start position and length of the matched text in the searched string; length is that of
         * the Unicode or alias text found, not of the glyph.
         */
        public final int index;
        public final int length;
        /**
         * Copied from emoji.glyph(), so callers can swap the matched text for the private-use
         * glyph without going through emoji.
         */
        public final String glyph;
        public final Emoji emoji;

        public EmojiMatch(int index, int length, String glyph, Emoji emoji) {
            this.index = index;
            this.length = length;
            this.glyph = glyph;
            this.emoji = emoji;
        }
    }

    /**
     * Registration order is kept here, and getAll and getByCategory return emojis in this order.
     */
    private static final List<Emoji> ALL_EMOJIS = new ArrayList<>();
    private static final Map<String, Emoji> BY_ID = new LinkedHashMap<>();
    /**
     * Maps each primary Unicode form and each variant to its emoji; a later registration with the
     * same key replaces the earlier entry.
     */
    private static final Map<String, Emoji> UNICODE_LOOKUP = new LinkedHashMap<>();
    /**
     * Keys are stored lowercased, so lookups against a lowercased text match regardless of the
     * case the user typed.
     */
    private static final Map<String, Emoji> ALIAS_LOOKUP = new LinkedHashMap<>();
    /**
     * A LinkedHashSet keeps the insertion order, so the picker sees "Alle" first and the rest in
     * the order they were added.
     */
    private static final Set<String> CATEGORIES = new LinkedHashSet<>();

    /** Hilfsmethode zum kurzen Erzeugen von Listen */
    private static List<String> list(String... items) {
        // Arrays.asList returns a fixed-size list backed by the arguments, so list() with no
        // arguments gives an empty list rather than null.
        return Arrays.asList(items);
    }

    /**
     * Both variants and aliases must be non-null here, because the loops below iterate the
     * parameters directly instead of the null-safe copies held by the Emoji.
     */
    private static void reg(String id, String glyph, String unicode,
                            List<String> variants, List<String> aliases,
                            String category, String name) {

        Emoji emoji = new Emoji(id, glyph, unicode, variants, aliases, category, name);

        // Hauptliste & ID-Lookup
        ALL_EMOJIS.add(emoji);
        // The id is stored as given, while getById lowercases its argument before the lookup, so
        // only lowercase ids can be found.
        BY_ID.put(id, emoji);

        // Unicode-Lookup
        if (unicode != null && !unicode.isBlank() && !unicode.equals(glyph)) {
            // The primary form is put before the variants, so a variant string identical to
            // another emoji's unicode would replace that entry.
            UNICODE_LOOKUP.put(unicode, emoji);
        }

        // Unicode-Varianten-Lookup
        for (String v : variants) {
            if (v != null && !v.isBlank()) {
                UNICODE_LOOKUP.put(v, emoji);
            }
        }

        // Alias-Lookup (Groß/Klein ignorieren)
        for (String a : aliases) {
            if (a != null && !a.isBlank()) {
                // With the same lowercased alias on two emojis, the later reg call wins; ":smile:"
                // appears on blush and on smile, so it resolves to smile.
                ALIAS_LOOKUP.put(a.toLowerCase(), emoji);
            }
        }
    }

    static {
        // Kategorien für den Picker
        CATEGORIES.add("Alle");
        // "Alle" is added for the picker's show-all option but no emoji uses it as a category;
        // getByCategory treats it specially instead.
        CATEGORIES.add("Smileys");
        CATEGORIES.add("Herzen");
        CATEGORIES.add("Faces");
        CATEGORIES.add("Gesten");
        CATEGORIES.add("Custom");

        // ID, Glyph, Unicode, Variants, Aliases, Kategorie, Name
        // Ist Unicode gleich dem Glyph, gibt es kein Unicode-Gegenstück.

        reg("amogus",          "\ue200", "\u0d9e",       list(), list(":amogus:"), "Custom", "Amogus");
        reg("angry",           "\ue201", "😠",                list(), list(":angry:"), "Faces", "Wütend");
        reg("angry_devil",     "\ue202", "👿",                list(), list(":angry_devil:", ":imp:"), "Faces", "Böser Teufel");
        reg("blue_heart",      "\ue203", "💙",                list(), list(":blue_heart:"), "Herzen", "Blaues Herz");
        reg("blush",           "\ue204", "😊",                list("\u263a\ufe0f", "\u263a"), list(":blush:", ":smile:"), "Smileys", "Erröten");
        reg("broken_red_heart","\ue205", "💔",                list(), list(":broken_heart:", ":broken_red_heart:"), "Herzen", "Gebrochenes Herz");
        reg("clown",           "\ue206", "🤡",                list(), list(":clown:"), "Faces", "Clown");
        reg("cold",            "\ue207", "🥶",                list(), list(":cold:", ":freeze:"), "Faces", "Frieren");
        reg("confounded",      "\ue208", "😖",                list(), list(":confounded:"), "Faces", "Verwirrt");
        // Here unicode equals glyph, so creeper gets no Unicode lookup entry and is found only
        // through its alias.
        reg("creeper",         "\ue209", "\ue209",       list(), list(":creeper:"), "Custom", "Creeper");
        reg("disappointed",    "\ue20a", "😞",                list(), list(":disappointed:"), "Faces", "Enttäuscht");
        reg("disguised",       "\ue20b", "🥸",                list(), list(":disguised:"), "Faces", "Verkleidet");
        reg("dislike",         "\ue20c", "👎",                list(), list(":dislike:", ":-1:"), "Gesten", "Daumen runter");
        reg("dizzy",           "\ue20d", "😵",                list("\ud83d\ude35\u200d\ud83d\udcab"), list(":dizzy:"), "Faces", "Schwindelig");
        reg("dog",             "\ue20e", "🐶",                list("🐕"), list(":dog:"), "Custom", "Hund");
        reg("drool",           "\ue20f", "🤤",                list(), list(":drool:"), "Faces", "Sabbern");
        reg("expressionless",  "\ue210", "😑",                list(), list(":expressionless:"), "Faces", "Ausdruckslos");
        reg("face_with_raised_eyebrow",   "\ue211", "🤨",     list(), list(":raised_eyebrow:", ":face_with_raised_eyebrow:"), "Faces", "Augenbraue hoch");
        reg("face_with_raised_eyebrow_2", "\ue212", "🧐",     list(), list(":monocle:"), "Faces", "Monokel");
        reg("fearful",         "\ue213", "😨",                list(), list(":fearful:"), "Faces", "Ängstlich");
        reg("flushed",         "\ue214", "😳",                list(), list(":flushed:"), "Faces", "Beschämt");
        reg("green_heart",     "\ue215", "💚",                list(), list(":green_heart:"), "Herzen", "Grünes Herz");
        reg("grin",            "\ue216", "😁",                list(), list(":grin:"), "Smileys", "Grinsen");
        reg("happy_devil",     "\ue217", "😈",                list(), list(":devil:", ":smiling_imp:"), "Faces", "Teufelchen");
        reg("heart_eyes",      "\ue218", "😍",                list(), list(":heart_eyes:"), "Smileys", "Herzaugen");
        reg("hot",             "\ue219", "🥵",                list(), list(":hot:"), "Faces", "Heiß");
        reg("joy",             "\ue21a", "😂",                list(), list(":joy:", ":laugh:"), "Smileys", "Freudentränen");
        reg("kissing",         "\ue21b", "😗",                list(), list(":kissing:"), "Smileys", "Kuss");
        reg("kissing_heart",   "\ue21c", "😘",                list(), list(":kissing_heart:"), "Smileys", "Kuss mit Herz");
        reg("kissing_smilimg_eyes", "\ue21d", "😙",           list(), list(":kissing_smiling_eyes:"), "Smileys", "Kuss lächelnd");
        reg("liar",            "\ue21e", "🤥",                list(), list(":liar:", ":lying:"), "Faces", "Pinocchio / Lügner");
        reg("like",            "\ue21f", "👍",                list(), list(":like:", ":+1:"), "Gesten", "Daumen hoch");
        reg("lip_bite",        "\ue220", "🫦",                list(), list(":lip_bite:"), "Faces", "Lippenbeißen");
        reg("mask",            "\ue221", "😷",                list(), list(":mask:"), "Faces", "Maske");
        reg("money",           "\ue222", "🤑",                list(), list(":money:", ":money_mouth:"), "Faces", "Geldmund");
        reg("nerd",            "\ue223", "🤓",                list(), list(":nerd:"), "Faces", "Nerd");
        reg("neutral",         "\ue224", "😐",                list(), list(":neutral:"), "Faces", "Neutral");
        reg("no_mouth",        "\ue225", "😶",                list(), list(":no_mouth:"), "Faces", "Kein Mund");
        reg("orange_heart",    "\ue226", "🧡",                list(), list(":orange_heart:"), "Herzen", "Oranges Herz");
        reg("party",           "\ue227", "🥳",                list(), list(":party:"), "Smileys", "Party");
        reg("pensive",         "\ue228", "😔",                list(), list(":pensive:"), "Faces", "Nachdenklich");
        reg("persevere",       "\ue229", "😣",                list(), list(":persevere:"), "Faces", "Verzweifelt");
        reg("pleading",        "\ue22a", "🥺",                list(), list(":pleading:"), "Faces", "Bettelnd");
        reg("press_f",         "\ue22b", "\ue22b",       list(), list(":f:", ":press_f:"), "Custom", "Press F");
        reg("purple_heart",    "\ue22c", "💜",                list(), list(":purple_heart:"), "Herzen", "Lila Herz");
        reg("rage",            "\ue22d", "😡",                list(), list(":rage:"), "Faces", "Wutanfall");
        reg("red_heart",       "\ue22e", "\u2764\ufe0f", list("\u2764"), list(":heart:", ":red_heart:"), "Herzen", "Rotes Herz");
        reg("relaxed",         "\ue22f", "😌",                list(), list(":relaxed:"), "Smileys", "Entspannt");
        reg("rofl",            "\ue230", "🤣",                list(), list(":rofl:"), "Smileys", "ROFL");
        reg("rolling_eyes",    "\ue231", "🙄",                list(), list(":rolling_eyes:"), "Faces", "Augenrollen");
        reg("scream",          "\ue232", "😱",                list(), list(":scream:"), "Faces", "Schrei");
        reg("shocked",         "\ue233", "😲",                list(), list(":shocked:"), "Faces", "Geschockt");
        reg("shocked_2",       "\ue234", "😯",                list("😮"), list(":open_mouth:"), "Faces", "Offener Mund");
        reg("shushing",        "\ue235", "🤫",                list(), list(":shushing:", ":shh:"), "Faces", "Psst / Leise");
        reg("sick",            "\ue236", "🤒",                list("🤢"), list(":sick:"), "Faces", "Krank");
        reg("skull",           "\ue237", "💀",                list(), list(":skull:"), "Faces", "Totenkopf");
        reg("sleep",           "\ue238", "😴",                list(), list(":sleep:", ":sleeping:"), "Faces", "Schlafen");
        reg("slight_frown",    "\ue239", "🙁",                list("\u2639\ufe0f", "\u2639"), list(":frown:", ":slight_frown:"), "Faces", "Traurig");
        reg("smile",           "\ue23a", "🙂",                list(), list(":smile:", ":slight_smile:"), "Smileys", "Lächeln");
        reg("smirk",           "\ue23b", "😏",                list(), list(":smirk:"), "Faces", "Schmunzeln");
        reg("sob",             "\ue23c", "😭",                list(), list(":sob:", ":cry:"), "Smileys", "Weinen");
        reg("star",            "\ue23d", "\u2b50",       list("\ud83c\udf1f", "\u2728"), list(":star:"), "Custom", "Stern");
        reg("stuck_out_tongue","\ue23e", "😛",                list(), list(":stuck_out_tongue:"), "Smileys", "Zunge raus");
        reg("stuck_out_tongue_closed_eyes","\ue23f", "😝",    list(), list(":stuck_out_tongue_closed_eyes:"), "Smileys", "Zunge zugekniffen");
        reg("sunglasses",      "\ue240", "😎",                list(), list(":sunglasses:", ":cool:"), "Smileys", "Sonnenbrille");
        reg("symbols",         "\ue241", "🤬",                list(), list(":symbols:", ":cursing:"), "Faces", "Fluchen");
        reg("tired",           "\ue242", "😫",                list("🥱"), list(":tired:"), "Faces", "Müde");
        reg("unamused",        "\ue243", "😒",                list(), list(":unamused:"), "Faces", "Unbeeindruckt");
        reg("upside_down",     "\ue244", "🙃",                list(), list(":upside_down:"), "Smileys", "Auf dem Kopf");
        reg("vormit",          "\ue245", "🤮",                list(), list(":vomit:"), "Faces", "Übergeben");
        reg("wozzy",           "\ue246", "🥴",                list(), list(":woozy:"), "Faces", "Benommen / Woozy");
        reg("yellow_heart",    "\ue247", "💛",                list(), list(":yellow_heart:"), "Herzen", "Gelbes Herz");
    }

    // --------------------------------------------------------
    // Öffentliche API
    // --------------------------------------------------------

    /** Alle registrierten Emojis */
    public static List<Emoji> getAll() {
        // The returned list is a read-only view of the live list, not a copy.
        return Collections.unmodifiableList(ALL_EMOJIS);
    }

    /** Emojis einer Kategorie (oder alle, wenn category = "Alle" / null) */
    public static List<Emoji> getByCategory(String category) {
        // A null category or any casing of "Alle" returns the full read-only list; every other
        // value is filtered.
        if (category == null || category.equalsIgnoreCase("Alle")) {
            return Collections.unmodifiableList(ALL_EMOJIS);
        }
        // A fresh mutable list is built; an unknown category therefore yields an empty list rather
        // than null.
        List<Emoji> list = new ArrayList<>();
        for (Emoji e : ALL_EMOJIS) {
            if (e.category().equalsIgnoreCase(category)) list.add(e);
        }
        return list;
    }

    /** Alle bekannten Kategorien */
    public static Set<String> getCategories() {
        return Collections.unmodifiableSet(CATEGORIES);
    }

    /** Emoji über ID */
    public static Emoji getById(String id) {
        // Lowercases before the lookup, so "Blue_Heart" finds blue_heart; null returns null, as
        // does an unknown id.
        return id != null ? BY_ID.get(id.toLowerCase()) : null;
    }

    /**
     * Geht einen String durch und findet das erste Vorkommen bekannter Unicode-Emojis
     * oder Alias-Strings (z. B. "❤️" oder ":blue_heart:").
     */
    public static EmojiMatch findFirstEmoji(String str) {
        // Returns null for null or empty input and when nothing matches; a non-null result always
        // carries a non-null emoji.
        if (str == null || str.isEmpty()) return null;

        // -1 means no match yet; bestLen is only compared once bestIdx has been set.
        int bestIdx = -1;
        int bestLen = 0;
        Emoji bestEmoji = null;

        // 1) Unicode-Varianten durchsuchen
        for (Map.Entry<String, Emoji> entry : UNICODE_LOOKUP.entrySet()) {
            String u = entry.getKey();
            int idx = str.indexOf(u);
            if (idx != -1) {
                // der frühere Index gewinnt; bei gleichem Index gewinnt der längere Match
                if (bestIdx == -1 || idx < bestIdx || (idx == bestIdx && u.length() > bestLen)) {
                    bestIdx = idx;
                    bestLen = u.length();
                    bestEmoji = entry.getValue();
                }
            }
        }

        // 2) Aliase wie ":blue_heart:" durchsuchen
        if (str.contains(":")) {
            // The lowered copy has the same length as str, so idx found in it is also the position
            // in the original text.
            String lower = lowerKeepingIndices(str);
            for (Map.Entry<String, Emoji> entry : ALIAS_LOOKUP.entrySet()) {
                String alias = entry.getKey();
                int idx = lower.indexOf(alias);
                if (idx != -1) {
                    // Same rule as the Unicode pass and sharing its best values, so an alias only
                    // replaces a Unicode match if it starts earlier, or starts at the same index
                    // and is longer.
                    if (bestIdx == -1 || idx < bestIdx || (idx == bestIdx && alias.length() > bestLen)) {
                        bestIdx = idx;
                        bestLen = alias.length();
                        bestEmoji = entry.getValue();
                    }
                }
            }
        }

        if (bestIdx != -1 && bestEmoji != null) {
            return new EmojiMatch(bestIdx, bestLen, bestEmoji.glyph(), bestEmoji);
        }
        return null;
    }

    /** Ob überhaupt irgendein Emoji oder Alias vorkommt */
    public static boolean hasEmoji(String str) {
        if (str == null || str.isEmpty()) return false;
        // The null and empty check repeats the one in findFirstEmoji, and the result is simply
        // whether that method found a match.
        return findFirstEmoji(str) != null;
    }

    /**
     * Ersetzt User-Aliase wie ":blue_heart:" oder ":blush:" durch
     * das jeweilige Unicode-Emoji (z. B. "💙" oder "😊").
     * Bestehende Unicode-Emojis bleiben unverändert.
     */
    public static String convertAliasesToUnicode(String text) {
        if (text == null || text.isEmpty()) return text;
        // Every alias contains ":", so text without one is returned unchanged without visiting the
        // map.
        if (!text.contains(":")) return text;

        String result = text;
        for (Map.Entry<String, Emoji> entry : ALIAS_LOOKUP.entrySet()) {
            String alias = entry.getKey();
            // Lowercases the current result on each pass, so text produced by earlier replacements
            // is searched as well.
            if (!result.toLowerCase().contains(alias)) continue;

            Emoji emoji = entry.getValue();
            // For emojis whose unicode equals the glyph, the replacement is the first alias
            // itself, so ":CREEPER:" becomes ":creeper:" rather than a symbol.
            String replacement = emoji.getInsertString(); // bevorzugt Unicode
            result = replaceIgnoreCase(result, alias, replacement);
        }
        return result;
    }

    private static String replaceIgnoreCase(String source, String target, String replacement) {
        // A null or empty target returns source unchanged, which also avoids an endless loop of
        // zero-length matches.
        if (source == null || target == null || target.isEmpty()) return source;

        StringBuilder sb = new StringBuilder();
        int lastIndex = 0;
        String lowerSource = lowerKeepingIndices(source);
        String lowerTarget = target.toLowerCase();

        // Matches are found left to right without overlap, because each search restarts just past
        // the previous match.
        int index = lowerSource.indexOf(lowerTarget, lastIndex);
        while (index != -1) {
            sb.append(source, lastIndex, index); // Text bis vor dem Match
            sb.append(replacement);              // Ersatz
            // Example: source "a:JOY:b" with target ":joy:" finds index 1, appends "a" and the
            // replacement, sets lastIndex to 6, and then appends "b".
            lastIndex = index + target.length();
            index = lowerSource.indexOf(lowerTarget, lastIndex);
        }
        // Appends the rest after the last match, or the whole source if nothing matched.
        sb.append(source.substring(lastIndex));
        return sb.toString();
    }

    /** Lowercases char by char, so an index in the copy is the same position in the original. */
    private static String lowerKeepingIndices(String text) {
        char[] chars = text.toCharArray();
        // Character.toLowerCase maps one char to one char, unlike String.toLowerCase, which can
        // change the length for some characters and would shift the indices.
        for (int i = 0; i < chars.length; i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
