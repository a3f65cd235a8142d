/*
 * Rewrites client chat and tab-list class_2561 trees. Bracketed flag codes such as "[us]" become
 * single glyphs, EmojiRegistry matches become glyphs, and styled player names in a message's
 * sender part are replaced by WkgCosmeticsManager.formatName output. Each "[name]" of an animated
 * tag is recoloured character by character. register() hooks Fabric message events so received
 * messages pass through transform and then applyTagStyles, and outgoing chat has emoji aliases
 * converted. transform locates the sender/body separator in the flattened string, then
 * transformNode walks the tree with a shared offset to decide, per plain-text node, whether it
 * gets prefix handling (flags, emojis, names) or body handling (flags and emojis only).
 */
package net.prisato.wkglightweight.cosmetics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_7417;
import net.minecraft.class_8828;
import net.prisato.wkglightweight.chat.EmojiRegistry;

/**
 * All members are static; the only state is FLAG_TAGS, filled once by the static initializer, and
 * the registered flag.
 */
public class ChatNameTagTransformer {

    /**
     * Guards register() so repeated calls install each event listener only once.
     */
    private static boolean registered = false;

    /**
     * Maps a lowercase bracketed tag such as "[us]" to its glyph string. LinkedHashMap keeps
     * insertion order, which is the scan order in hasAnyFlagTag and findFirstFlag.
     */
    private static final Map<String, String> FLAG_TAGS = new LinkedHashMap<>();

    /**
     * Lowercases the code and wraps it in brackets, so matching elsewhere can compare against
     * lowercase keys while ignoring case in the message.
     */
    private static void registerFlag(String code, String glyph) {
        FLAG_TAGS.put("[" + code.toLowerCase() + "]", glyph);
    }

    static {

        // Codes with a single entry have one alias; where a line registers two codes, both keys
        // map to the same glyph.
        registerFlag("ar", "\uE100"); // Argentina

        registerFlag("br", "\uE101"); registerFlag("bra", "\uE101");
        registerFlag("ca", "\uE102"); registerFlag("can", "\uE102");
        registerFlag("ch", "\uE103"); // Switzerland
        registerFlag("cn", "\uE104"); registerFlag("chn", "\uE104");
        registerFlag("co", "\uE105"); // Colombia

        registerFlag("cr", "\uE106"); // Costa Rica

        registerFlag("cz", "\uE107"); // Czech Republic

        registerFlag("de", "\uE108"); registerFlag("ger", "\uE108");
        registerFlag("eg", "\uE109"); // Egypt
        registerFlag("es", "\uE10A"); registerFlag("esp", "\uE10A");
        registerFlag("fi", "\uE10B"); // Finland

        registerFlag("fr", "\uE10C"); registerFlag("fra", "\uE10C");
        // Four aliases, "[gb]", "[uk]", "[en]" and "[eng]", share one glyph and each becomes its
        // own map key.
        registerFlag("gb", "\uE10D"); registerFlag("uk", "\uE10D"); registerFlag("en", "\uE10D"); registerFlag("eng", "\uE10D");
        registerFlag("in", "\uE10E"); // India

        registerFlag("it", "\uE10F"); registerFlag("ita", "\uE10F");
        registerFlag("jm", "\uE110"); // Jamaica

        registerFlag("jp", "\uE111"); registerFlag("jpn", "\uE111");
        registerFlag("kr", "\uE112"); registerFlag("kor", "\uE112");
        registerFlag("mx", "\uE113"); // Mexico

        registerFlag("nl", "\uE114"); registerFlag("ned", "\uE114");
        registerFlag("no", "\uE115"); registerFlag("nor", "\uE115");
        registerFlag("pe", "\uE116"); // Peru

        registerFlag("pl", "\uE117"); registerFlag("pol", "\uE117");
        registerFlag("pt", "\uE118"); registerFlag("por", "\uE118");
        registerFlag("ru", "\uE119"); registerFlag("rus", "\uE119");
        registerFlag("sk", "\uE11A"); // Slovakia

        registerFlag("th", "\uE11B"); // Thailand

        registerFlag("us", "\uE11C"); registerFlag("usa", "\uE11C");
        registerFlag("za", "\uE11D"); // South Africa

    }

    /**
     * Returns the same instance when text is null, when there are no animated tags, or when no
     * "[name]" appears in getString(). The ALLOW_CHAT hook relies on that reference to detect an
     * unchanged message; otherwise a new flat list of styled runs is built.
     */
    public static class_2561 applyTagStyles(class_2561 text) {
        if (text == null) return null;
        List<WkgCosmeticsManager.TagData> tags = WkgCosmeticsManager.getAnimatedTags();
        if (tags.isEmpty()) return text;


        // A cheap case-sensitive check on the flattened string avoids visiting the tree when no
        // animated tag is present.
        String full = text.getString();
        boolean any = false;
        for (WkgCosmeticsManager.TagData tag : tags) {
            if (full.contains("[" + tag.name + "]")) { any = true; break; }
        }
        if (!any) return text;

        // Flattens the tree into parallel sequences in which flat.charAt(i) was visited under
        // styles.get(i), so an index found in flat addresses its style directly.
        StringBuilder chars = new StringBuilder();
        List<class_2583> styles = new ArrayList<>();
        text.method_27658((style, part) -> {
            for (int i = 0; i < part.length(); i++) { chars.append(part.charAt(i)); styles.add(style); }
            return Optional.empty();
        }, class_2583.field_24360);
        String flat = chars.toString();

        // kindOf picks the effect kind from the tag's style. Each character's colour then comes
        // from TextEffects.color, given an Effect that carries the kind, a palette from the base
        // colour, the character's index k and the name length.
        for (WkgCosmeticsManager.TagData tag : tags) {
            String needle = "[" + tag.name + "]";
            TextEffects.Kind kind = TextEffects.kindOf(tag.style);
            int from = 0, idx;
            while ((idx = flat.indexOf(needle, from)) >= 0) {
                // start skips the opening bracket, so only the name's letters are restyled and the
                // brackets keep their style. For "[VIP] hi", idx is 0, start is 1 and len is 3, so
                // positions 1 to 3 get k = 0, 1, 2.
                int start = idx + 1, len = tag.name.length();
                for (int k = 0; k < len; k++) {
                    class_2583 s = styles.get(start + k);
                    // A colour already on the character wins. Otherwise the tag's colour is used,
                    // except that a tag colour whose low 24 bits equal 0xF59E0B is replaced by
                    // 0xFFFFFF. The same base also feeds tagPalette.
                    int base = s.method_10973() != null ? s.method_10973().method_27716()
                            : ((tag.color & 0xFFFFFF) == 0xF59E0B ? 0xFFFFFF : tag.color);
                    styles.set(start + k, s.method_27703(TextEffects.color(base,
                            new TextEffects.Effect(kind, TextEffects.tagPalette(base), k, len, 0))));
                }
                // Resuming after the whole needle moves the search forward so every occurrence is
                // styled once and the loop ends.
                from = idx + needle.length();
            }
        }
        // A new run starts wherever the style object at i differs by reference from the one at
        // segStart, and i == flat.length() flushes the last run. Untouched characters of one
        // visited part share a style instance and so merge back into one run.
        class_5250 result = class_2561.method_43473();
        int segStart = 0;
        for (int i = 1; i <= flat.length(); i++) {
            if (i == flat.length() || styles.get(i) != styles.get(segStart)) {
                result.method_10852(class_2561.method_43470(flat.substring(segStart, i)).method_10862(styles.get(segStart)));
                segStart = i;
            }
        }
        return result;
    }

    /**
     * Installs listeners that rewrite received game messages and received chat, and one that
     * converts emoji aliases in outgoing chat. Each listener catches every Throwable and falls
     * back to the message as received or to letting it through.
     */
    public static void register() {
        if (registered) return;
        registered = true;

        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            try {
                // When overlay is true the message is returned as is; only non-overlay game
                // messages are transformed.
                if (overlay || message == null) return message;
                return applyTagStyles(transform(message));
            } catch (Throwable ignored) {
                return message;
            }
        });

        // This event can only allow or block, so a changed message is added to the chat through
        // method_1812 and false is returned to stop the original being shown as well.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            try {
                if (message == null) return true;
                class_2561 transformed = applyTagStyles(transform(message));

                // Reference comparison works because transform and applyTagStyles hand back the
                // very object they were given when they have nothing to do.
                if (transformed == message) return true;

                class_310 client = class_310.method_1551();
                // If any link of the client's chat display chain is null, the original is allowed
                // instead of being lost.
                if (client == null || client.field_1705 == null || client.field_1705.method_1743() == null) return true;
                client.field_1705.method_1743().method_1812(transformed);
                return false;
            } catch (Throwable ignored) {
                return true;
            }
        });

        try {
            // The outer try keeps a failure in registering this hook from escaping register(); the
            // receive hooks stay installed and registered stays true.
            ClientSendMessageEvents.MODIFY_CHAT.register(message -> {
                try {
                    if (message == null || message.isEmpty()) return message;
                    return EmojiRegistry.convertAliasesToUnicode(message);
                } catch (Throwable ignored) {
                    return message;
                }
            });
        } catch (Throwable ignored) {

        }
    }

    /**
     * Case-insensitive test for any FLAG_TAGS key. The bracket checks skip lowercasing and the
     * full key scan for text that cannot hold a tag.
     */
    private static boolean hasAnyFlagTag(String str) {
        if (str == null || !str.contains("[") || !str.contains("]")) return false;
        String lower = str.toLowerCase();
        for (String tag : FLAG_TAGS.keySet()) {
            if (lower.contains(tag)) return true;
        }
        return false;
    }

    /**
     * Position of the sender/body separator in the flattened string: the body begins at index +
     * length.
     */
    private static class SeparatorInfo {
        final int index;
        final int length;
        SeparatorInfo(int index, int length) {
            this.index = index;
            this.length = length;
        }
    }

    /**
     * Finds where the sender prefix ends. A leading "<" followed later by "> " wins outright;
     * otherwise the earliest of " : ", " » ", " > " and ": " is chosen. Returns null for null or
     * empty input, or when no separator starts after index 0.
     */
    private static SeparatorInfo findChatSeparator(String full) {
        if (full == null || full.isEmpty()) return null;

        // For "<Steve> hi", indexOf("> ") is 6, so the separator is index 7 with length 1: the
        // prefix is "<Steve>" and the body starts at 8. gt > 1 requires at least one character
        // between the brackets.
        if (full.startsWith("<")) {
            int gt = full.indexOf("> ");
            if (gt > 1) {
                return new SeparatorInfo(gt + 1, 1);
            }
        }

        int bestIdx = -1;
        int bestLen = 0;

        // Candidates are compared by start index with strict less-than. In "Bob : hi", " : "
        // starts at 3 and ": " at 4, so the three-character separator wins.
        int idxSpaceColonSpace = full.indexOf(" : ");
        if (idxSpaceColonSpace != -1) {
            bestIdx = idxSpaceColonSpace;
            bestLen = 3;
        }

        int idxArrow = full.indexOf(" \u00bb ");
        if (idxArrow != -1) {
            if (bestIdx == -1 || idxArrow < bestIdx) {
                bestIdx = idxArrow;
                bestLen = 3;
            }
        }

        int idxGt = full.indexOf(" > ");
        if (idxGt != -1) {
            if (bestIdx == -1 || idxGt < bestIdx) {
                bestIdx = idxGt;
                bestLen = 3;
            }
        }

        int idxColon = full.indexOf(": ");
        if (idxColon != -1) {
            if (bestIdx == -1 || idxColon < bestIdx) {
                bestIdx = idxColon;
                bestLen = 2;
            }
        }

        // Index 0 is refused as well as -1, since a separator at the very start leaves an empty
        // prefix with no name to find.
        if (bestIdx > 0) {
            return new SeparatorInfo(bestIdx, bestLen);
        }
        return null;
    }

    /**
     * Flattens once with getString() and returns text itself when there is no flag tag, no emoji
     * and no styled player name before the separator. A name counts only if hasPlayerNameTag is
     * true for it and it appears, ignoring case, in the prefix.
     */
    public static class_2561 transform(class_2561 text) {
        if (text == null) return null;
        String fullContent = text.getString();
        if (fullContent == null || fullContent.isEmpty()) return text;

        boolean hasFlags = fullContent.contains("[") && fullContent.contains("]") && hasAnyFlagTag(fullContent);
        boolean hasEmojis = EmojiRegistry.hasEmoji(fullContent);

        SeparatorInfo separator = findChatSeparator(fullContent);
        boolean hasPlayerInPrefix = false;
        // Names are looked for only before the separator, so a name mentioned in a message body
        // does not enable prefix handling.
        if (separator != null && WkgCosmeticsManager.hasActiveCosmetics()) {
            String prefixPart = fullContent.substring(0, separator.index);
            for (String playerName : WkgCosmeticsManager.getAllStyledPlayerNames()) {
                if (WkgCosmeticsManager.hasPlayerNameTag(playerName) && containsIgnoreCase(prefixPart, playerName)) {
                    hasPlayerInPrefix = true;
                    break;
                }
            }
        }

        if (!hasFlags && !hasEmojis && !hasPlayerInPrefix) {
            return text;
        }

        // A one-element array lets every recursive transformNode call advance the same running
        // offset into fullContent, which is how a node learns where its text sits relative to the
        // separator.
        int[] offsetTracker = {0};
        // Without a name in the prefix, both indices are -1 and every plain node gets body
        // handling, even if a separator exists.
        int sepIndex = (separator != null && hasPlayerInPrefix) ? separator.index : -1;
        int bodyStartIndex = (separator != null && hasPlayerInPrefix) ? separator.index + separator.length : -1;

        return transformNode(text, offsetTracker, sepIndex, bodyStartIndex);
    }

    /**
     * Rebuilds one node and then its children in order, comparing the node's span in the flattened
     * string with sepIndex and bodyStartIndex. Plain text is rewritten, translatable content has
     * its arguments rewritten, and any other content is kept with its style.
     */
    private static class_2561 transformNode(class_2561 text, int[] offsetTracker, int sepIndex, int bodyStartIndex) {
        if (text == null) return null;

        class_7417 content = text.method_10851();
        class_2583 style = text.method_10866();
        List<class_2561> siblings = text.method_10855();

        class_5250 result;
        // Read before any recursion moves the shared offset, so it marks where this node's own
        // text begins.
        int nodeStart = offsetTracker[0];

        if (content instanceof class_8828 plainContent) {

            String raw = plainContent.comp_737();
            int nodeLen = raw.length();
            int nodeEnd = nodeStart + nodeLen;

            // Whole-node cases come first: no separator means body handling, a node ending at or
            // before the separator is all prefix, and one starting at or after bodyStartIndex is
            // all body.
            if (sepIndex == -1) {
                result = replaceFlagsAndEmojisInString(raw, style);
            } else if (nodeEnd <= sepIndex) {
                result = replaceFlagsAndNamesInString(raw, style);
            } else if (nodeStart >= bodyStartIndex) {
                result = replaceFlagsAndEmojisInString(raw, style);
            } else {
                // The node straddles the separator and is cut in three, the separator text keeping
                // the plain style. For raw "Steve: hi" at nodeStart 0, with sepIndex 5 and
                // bodyStartIndex 7, the cuts are 5 and 7, giving "Steve", ": " and "hi". Math.max
                // and Math.min clamp the cuts when the node begins inside the separator or ends
                // before the body.
                int splitSepStart = Math.max(0, sepIndex - nodeStart);
                int splitSepEnd = Math.min(nodeLen, bodyStartIndex - nodeStart);
                String prefixPart = raw.substring(0, splitSepStart);
                String sepPart = raw.substring(splitSepStart, splitSepEnd);
                String bodyPart = raw.substring(splitSepEnd);

                result = class_2561.method_43473();
                if (!prefixPart.isEmpty()) {
                    result.method_10852(replaceFlagsAndNamesInString(prefixPart, style));
                }
                if (!sepPart.isEmpty()) {
                    result.method_10852(class_2561.method_43470(sepPart).method_10862(style));
                }
                if (!bodyPart.isEmpty()) {
                    result.method_10852(replaceFlagsAndEmojisInString(bodyPart, style));
                }
            }
        } else if (content instanceof class_2588 translatable) {

            Object[] oldArgs = translatable.method_11023();
            Object[] newArgs = new Object[oldArgs.length];
            boolean argsChanged = false;

            // Only keys starting with "chat.type." give argument 0 prefix handling; every other
            // argument, and all arguments of other keys, get body handling.
            boolean isChatType = translatable.method_11022() != null && translatable.method_11022().startsWith("chat.type.");

            for (int i = 0; i < oldArgs.length; i++) {

                // The sender argument of a chat.type message is treated entirely as name prefix
                int argSep = (isChatType && i == 0) ? Integer.MAX_VALUE : -1;
                // With Integer.MAX_VALUE every node of argument 0 ends before the separator; with
                // -1 the body branch is taken, so offsets inside arguments never affect the
                // choice.
                int argBody = (isChatType && i == 0) ? Integer.MAX_VALUE : 0;

                if (oldArgs[i] instanceof class_2561 textArg) {
                    class_2561 replaced = transformNode(textArg, offsetTracker, argSep, argBody);
                    if (replaced != textArg) {
                        argsChanged = true;
                    }
                    newArgs[i] = replaced;
                } else if (oldArgs[i] instanceof String strArg) {
                    class_2561 replaced = transformNode(class_2561.method_43470(strArg), offsetTracker, argSep, argBody);
                    // A String argument is wrapped only to be transformed. It is replaced only
                    // when the visible text changes; otherwise the original String stays in the
                    // argument array.
                    if (!replaced.getString().equals(strArg)) {
                        argsChanged = true;
                        newArgs[i] = replaced;
                    } else {
                        newArgs[i] = strArg;
                    }
                } else {
                    newArgs[i] = oldArgs[i];
                }
            }

            // A new translatable is built only when an argument changed; otherwise the content is
            // kept through method_27662 with the node's style.
            if (argsChanged) {
                result = class_2561.method_43469(translatable.method_11022(), newArgs).method_10862(style);
            } else {
                result = text.method_27662().method_10862(style);
            }
        } else {

            result = text.method_27662().method_10862(style);
        }
        // The content's own text, a translation's template included, counts as in getString().
        offsetTracker[0] = nodeStart + text.method_27662().getString().length();

        // Siblings get the same separator indices and continue from the offset set just above, so
        // their spans follow getString() order.
        for (class_2561 sibling : siblings) {
            result.method_10852(transformNode(sibling, offsetTracker, sepIndex, bodyStartIndex));
        }

        return result;
    }

    /**
     * A flag tag found in a string: index is where "[" starts in that string, length is the
     * bracketed tag's full length, and glyph is the replacement.
     */
    private static class FlagMatch {
        final int index;
        final int length;
        final String glyph;

        FlagMatch(int index, int length, String glyph) {
            this.index = index;
            this.length = length;
            this.glyph = glyph;
        }
    }

    /**
     * Returns the leftmost flag tag in str, ignoring case, by scanning every FLAG_TAGS key; at a
     * shared start index the longer key is kept. For "hi [US] [de]", "[us]" at 3 beats "[de]" at
     * 8.
     */
    private static FlagMatch findFirstFlag(String str) {
        if (str == null || !str.contains("[") || !str.contains("]")) return null;
        // Tag keys are stored lowercase and matched case-insensitively in place, so the index is a
        // position in str itself.
        int bestIdx = -1;
        int bestLen = 0;
        String bestGlyph = null;

        for (Map.Entry<String, String> entry : FLAG_TAGS.entrySet()) {
            String tag = entry.getKey();
            int idx = indexOfIgnoreCase(str, tag);
            if (idx != -1) {
                if (bestIdx == -1 || idx < bestIdx || (idx == bestIdx && tag.length() > bestLen)) {
                    bestIdx = idx;
                    bestLen = tag.length();
                    bestGlyph = entry.getValue();
                }
            }
        }

        if (bestIdx != -1) {
            return new FlagMatch(bestIdx, bestLen, bestGlyph);
        }
        return null;
    }

    /**
     * Body handling. Splits str at its leftmost flag or emoji match into before, glyph and after,
     * and rebuilds before and after the same way, so every match is replaced. A flag wins when it
     * starts at the same index as an emoji. Glyphs get baseStyle with colour 0xFFFFFF through
     * method_36139, and other text keeps baseStyle; "a [us] b" gives "a ", the glyph and " b".
     */
    private static class_5250 replaceFlagsAndEmojisInString(String str, class_2583 baseStyle) {
        if (str == null || str.isEmpty()) return class_2561.method_43470("").method_10862(baseStyle);

        FlagMatch fm = findFirstFlag(str);
        EmojiRegistry.EmojiMatch em = EmojiRegistry.findFirstEmoji(str);

        boolean pickFlag = false;
        boolean pickEmoji = false;

        if (fm != null && em != null) {
            if (fm.index <= em.index) pickFlag = true;
            else pickEmoji = true;
        } else if (fm != null) {
            pickFlag = true;
        } else if (em != null) {
            pickEmoji = true;
        }

        if (pickFlag) {
            class_5250 root = class_2561.method_43473();
            String before = str.substring(0, fm.index);
            String after = str.substring(fm.index + fm.length);

            if (!before.isEmpty()) {
                root.method_10852(replaceFlagsAndEmojisInString(before, baseStyle));
            }

            class_2583 flagStyle = baseStyle.method_36139(0xFFFFFF);
            root.method_10852(class_2561.method_43470(fm.glyph).method_10862(flagStyle));

            if (!after.isEmpty()) {
                root.method_10852(replaceFlagsAndEmojisInString(after, baseStyle));
            }
            return root;
        } else if (pickEmoji) {
            class_5250 root = class_2561.method_43473();
            String before = str.substring(0, em.index);
            String after = str.substring(em.index + em.length);

            if (!before.isEmpty()) {
                root.method_10852(replaceFlagsAndEmojisInString(before, baseStyle));
            }

            class_2583 emojiStyle = baseStyle.method_36139(0xFFFFFF);
            root.method_10852(class_2561.method_43470(em.glyph).method_10862(emojiStyle));

            if (!after.isEmpty()) {
                root.method_10852(replaceFlagsAndEmojisInString(after, baseStyle));
            }
            return root;
        } else {
            return class_2561.method_43470(str).method_10862(baseStyle);
        }
    }

    /**
     * Prefix handling. Uses the same flag-and-emoji split as replaceFlagsAndEmojisInString, but
     * pieces with neither go on to player-name styling. Because flags and emojis are split off
     * first, names are searched only in the text between them.
     */
    private static class_5250 replaceFlagsAndNamesInString(String str, class_2583 baseStyle) {
        if (str == null || str.isEmpty()) return class_2561.method_43470("").method_10862(baseStyle);

        FlagMatch fm = findFirstFlag(str);
        EmojiRegistry.EmojiMatch em = EmojiRegistry.findFirstEmoji(str);

        boolean pickFlag = false;
        boolean pickEmoji = false;

        if (fm != null && em != null) {
            if (fm.index <= em.index) pickFlag = true;
            else pickEmoji = true;
        } else if (fm != null) {
            pickFlag = true;
        } else if (em != null) {
            pickEmoji = true;
        }

        if (pickFlag) {
            class_5250 root = class_2561.method_43473();
            String before = str.substring(0, fm.index);
            String after = str.substring(fm.index + fm.length);

            if (!before.isEmpty()) {
                root.method_10852(replaceFlagsAndNamesInString(before, baseStyle));
            }

            class_2583 flagStyle = baseStyle.method_36139(0xFFFFFF);
            root.method_10852(class_2561.method_43470(fm.glyph).method_10862(flagStyle));

            if (!after.isEmpty()) {
                root.method_10852(replaceFlagsAndNamesInString(after, baseStyle));
            }
            return root;
        } else if (pickEmoji) {
            class_5250 root = class_2561.method_43473();
            String before = str.substring(0, em.index);
            String after = str.substring(em.index + em.length);

            if (!before.isEmpty()) {
                root.method_10852(replaceFlagsAndNamesInString(before, baseStyle));
            }

            class_2583 emojiStyle = baseStyle.method_36139(0xFFFFFF);
            root.method_10852(class_2561.method_43470(em.glyph).method_10862(emojiStyle));

            if (!after.isEmpty()) {
                root.method_10852(replaceFlagsAndNamesInString(after, baseStyle));
            }
            return root;
        } else {

            // With no active cosmetics the piece stays one node in baseStyle, skipping the name
            // scan.
            if (WkgCosmeticsManager.hasActiveCosmetics()) {
                return replacePlayerNamesInString(str, baseStyle);
            } else {
                return class_2561.method_43470(str).method_10862(baseStyle);
            }
        }
    }

    /**
     * Styles the first name, in getAllStyledPlayerNames order, that has a word-bounded match. The
     * matched text keeps its original casing and goes to formatName, and the text on either side
     * goes back through replaceFlagsAndNamesInString, so further names are found too.
     */
    private static class_5250 replacePlayerNamesInString(String str, class_2583 baseStyle) {
        if (str == null || str.isEmpty()) return class_2561.method_43470("").method_10862(baseStyle);

        for (String playerName : WkgCosmeticsManager.getAllStyledPlayerNames()) {
            if (!WkgCosmeticsManager.hasPlayerNameTag(playerName)) continue;

            int idx = indexOfIgnoreCase(str, playerName);
            if (idx != -1) {

                // For name "Steve", "<Steve>" and "Steve's" pass while "Steves" and "xSteve" fail.
                // Only the first occurrence of each name is tested, and a failure moves on to the
                // next name.
                boolean isWordStart = (idx == 0) || !Character.isLetterOrDigit(str.charAt(idx - 1));
                boolean isWordEnd = (idx + playerName.length() >= str.length()) || !Character.isLetterOrDigit(str.charAt(idx + playerName.length()));

                if (isWordStart && isWordEnd) {
                    class_5250 root = class_2561.method_43473();
                    String before = str.substring(0, idx);
                    String matchedName = str.substring(idx, idx + playerName.length());
                    String after = str.substring(idx + playerName.length());

                    if (!before.isEmpty()) {
                        root.method_10852(replaceFlagsAndNamesInString(before, baseStyle));
                    }

                    class_5250 formattedName = WkgCosmeticsManager.formatName(matchedName);

                    // Keep the original click and hover events on the styled name
                    if (baseStyle.method_10970() != null || baseStyle.method_10969() != null) {
                        // Only the children of formattedName receive the click and hover values;
                        // its root keeps its own style.
                        for (class_2561 part : formattedName.method_10855()) {
                            if (part instanceof class_5250 mPart) {
                                mPart.method_10862(mPart.method_10866()
                                        .method_10958(baseStyle.method_10970())
                                        .method_10949(baseStyle.method_10969()));
                            }
                        }
                    }

                    root.method_10852(formattedName);

                    if (!after.isEmpty()) {
                        root.method_10852(replaceFlagsAndNamesInString(after, baseStyle));
                    }
                    return root;
                }
            }
        }

        // No styled name matched, so the piece is kept as one node in baseStyle.
        return class_2561.method_43470(str).method_10862(baseStyle);
    }

    /**
     * Tab-list entry point. It replaces flag tags anywhere in text and, when playerName has a name
     * tag, styles that one name. Returns text unchanged for a null, empty or blank name, or when
     * neither applies. Emojis are not replaced and there is no separator logic.
     */
    public static class_2561 transformTabName(class_2561 text, String playerName) {
        if (text == null) return null;
        if (playerName == null || playerName.isBlank()) return text;

        boolean hasFlags = hasAnyFlagTag(text.getString());
        boolean hasStyle = WkgCosmeticsManager.hasPlayerNameTag(playerName);

        if (!hasFlags && !hasStyle) return text;

        return transformTabNode(text, playerName, hasStyle);
    }

    /**
     * Only plain-text nodes are rewritten; every other content kind, translatable included, is
     * kept with its style while its children are still walked.
     */
    private static class_2561 transformTabNode(class_2561 text, String playerName, boolean hasStyle) {
        if (text == null) return null;

        class_7417 content = text.method_10851();
        class_2583 style = text.method_10866();
        List<class_2561> siblings = text.method_10855();

        class_5250 result;

        if (content instanceof class_8828 plainContent) {
            String raw = plainContent.comp_737();
            result = replaceTabNameAndFlagsInString(raw, style, playerName, hasStyle);
        } else {
            result = text.method_27662().method_10862(style);
        }

        for (class_2561 sibling : siblings) {
            result.method_10852(transformTabNode(sibling, playerName, hasStyle));
        }

        return result;
    }

    /**
     * Flags are split off first and both sides recurse. A piece without flags then has the single
     * playerName styled at its first case-insensitive, word-bounded occurrence, using the same
     * boundary test as replacePlayerNamesInString. Here baseStyle's click and hover values are not
     * copied onto the formatted name.
     */
    private static class_5250 replaceTabNameAndFlagsInString(String str, class_2583 baseStyle, String playerName, boolean hasStyle) {
        if (str == null || str.isEmpty()) return class_2561.method_43470("").method_10862(baseStyle);

        FlagMatch fm = findFirstFlag(str);
        if (fm != null) {
            class_5250 root = class_2561.method_43473();
            String before = str.substring(0, fm.index);
            String after = str.substring(fm.index + fm.length);

            if (!before.isEmpty()) {
                root.method_10852(replaceTabNameAndFlagsInString(before, baseStyle, playerName, hasStyle));
            }

            class_2583 flagStyle = baseStyle.method_36139(0xFFFFFF);
            root.method_10852(class_2561.method_43470(fm.glyph).method_10862(flagStyle));

            if (!after.isEmpty()) {
                root.method_10852(replaceTabNameAndFlagsInString(after, baseStyle, playerName, hasStyle));
            }
            return root;
        } else {

            if (hasStyle && playerName != null) {
                int idx = indexOfIgnoreCase(str, playerName);
                if (idx != -1) {

                    boolean isWordStart = (idx == 0) || !Character.isLetterOrDigit(str.charAt(idx - 1));
                    boolean isWordEnd = (idx + playerName.length() >= str.length()) || !Character.isLetterOrDigit(str.charAt(idx + playerName.length()));

                    if (isWordStart && isWordEnd) {
                        class_5250 root = class_2561.method_43473();
                        String before = str.substring(0, idx);
                        String matchedName = str.substring(idx, idx + playerName.length());
                        String after = str.substring(idx + playerName.length());

                        if (!before.isEmpty()) {
                            root.method_10852(replaceTabNameAndFlagsInString(before, baseStyle, playerName, hasStyle));
                        }

                        class_5250 formattedName = WkgCosmeticsManager.formatName(matchedName);
                        root.method_10852(formattedName);

                        if (!after.isEmpty()) {
                            root.method_10852(replaceTabNameAndFlagsInString(after, baseStyle, playerName, hasStyle));
                        }
                        return root;
                    }
                }
            }

            return class_2561.method_43470(str).method_10862(baseStyle);
        }
    }

    private static boolean containsIgnoreCase(String src, String what) {
        return indexOfIgnoreCase(src, what) != -1;
    }

    /**
     * Case-insensitive indexOf built on regionMatches. An empty what returns 0. When what is
     * longer than src, max is negative, the loop is skipped and -1 is returned; null on either
     * side also gives -1.
     */
    private static int indexOfIgnoreCase(String src, String what) {
        if (src == null || what == null) return -1;
        final int length = what.length();
        if (length == 0) return 0;
        final int max = src.length() - length;
        for (int i = 0; i <= max; i++) {
            if (src.regionMatches(true, i, what, 0, length)) {
                return i;
            }
        }
        return -1;
    }
}
