/*
 * Tests how ChatNameTagTransformer styles a player's name in the prefix of a chat line, turns flag
 * and emoji codes into glyphs, treats tab-list names, and recolours catalog tags. Most checks read
 * the result back as one mark per character, so a string like SSSS.... shows exactly which
 * characters got the styled name. Alex is given the ocean_flow tag once before all tests. That
 * shared static state is what lets Alex be styled, while Bob has no tag.
 */
package net.prisato.wkglightweight.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import cosmeticshub.CosmeticsHub;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatNameTagTransformerRulesTest {

    @BeforeAll
    static void styleAlex() {
        // This runs once before every test in the class, and later assertions assume Alex keeps
        // this tag.
        WkgCosmeticsManager.setPlayerNameTag("Alex", "ocean_flow");
    }

    private static class_5250 plain(String s) {
        return class_2561.method_43470(s);
    }

    private static List<class_5251> colours(class_2561 text) {
        List<class_5251> out = new ArrayList<>();
        // The callback gets one entry per character, so list positions match character positions.
        // Returning an empty Optional lets the visit go on through every segment.
        text.method_27658((style, part) -> {
            for (int i = 0; i < part.length(); i++) out.add(style.method_10973());
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** Per character: S = colour with an effect (styled name), w = plain white, . = no colour. */
    private static String marks(class_2561 text) {
        StringBuilder sb = new StringBuilder();
        for (class_5251 c : colours(text)) {
            // Any other colour gives '?', so an unexpected colour makes the comparison fail.
            sb.append(c == null ? '.' : TextEffects.lookup(c) != null ? 'S' : c.method_27716() == 0xFFFFFF ? 'w' : '?');
        }
        return sb.toString();
    }

    private static String marks(String text) {
        return marks(ChatNameTagTransformer.transform(plain(text)));
    }

    private static void unchanged(String text) {
        class_2561 in = plain(text);
        // assertSame demands the very same object back, not an equal copy.
        assertSame(in, ChatNameTagTransformer.transform(in), text);
    }

    @Test
    void theEarliestSeparatorEndsTheNamePrefix() {
        String[] seps = {" : ", " \u00bb ", " > ", ": "};
        for (String sep : seps) {
            // For " : " the mark string is SSSS plus 3 dots for the separator and 4 for the second
            // Alex. The name after the separator stays plain.
            assertEquals("SSSS" + ".".repeat(sep.length() + 4), marks("Alex" + sep + "Alex"), sep);
            for (String later : seps) {
                // Only the earliest separator ends the prefix. In "Bob : Alex » hi" the prefix is
                // just Bob, so Alex is body text and nothing changes.
                if (!later.equals(sep)) unchanged("Bob" + sep + "Alex" + later + "hi");
            }
        }
        // With the name in angle brackets, the name inside them is styled and the Alex after them
        // stays plain.
        assertEquals(".SSSS......", marks("<Alex> Alex"));
        // Empty brackets hold no name, so the prefix runs on to ": " and the Alex before it is
        // styled.
        assertEquals("...SSSS....", marks("<> Alex: hi"));
        // A separator at index 0 leaves an empty prefix, so nothing is styled.
        unchanged(": Alex \u00bb hi");
    }

    @Test
    void onlyAWholeNameInThePrefixIsStyled() {
        assertEquals("SSSS....", marks("Alex: hi"));
        assertEquals(".SSSS......", marks("(Alex) \u00bb hi"));
        // The name matches in any casing, but the text keeps its own casing, as the next assertion
        // shows.
        class_2561 upper = ChatNameTagTransformer.transform(plain("aLEX: hi"));
        assertEquals("aLEX: hi", upper.getString());
        assertEquals("SSSS....", marks(upper));
        // When Alex is joined to other letters or digits there is no whole-name match. Only the
        // text and the lack of colour are checked here, not object identity.
        for (String s : new String[] {"Alexa: hi", "xAlex: hi", "Al3Alex9: hi"}) {
            class_2561 out = ChatNameTagTransformer.transform(plain(s));
            assertEquals(s, out.getString());
            assertEquals(".".repeat(s.length()), marks(out), s);
        }
        unchanged("Bob: hi Alex");
        unchanged("hello Alex");
    }

    @Test
    void siblingsAndChatArgumentsAreMeasuredAgainstTheSeparator() {
        // The prefix is measured across siblings. The separator sits in the second node, so the
        // Alex there is styled and the Alex in the third node is not: 2 + 9 + 4 = 15 marks.
        class_5250 nodes = plain("x ").method_10852(plain("Alex: hi ")).method_10852(plain("Alex"));
        assertEquals("..SSSS.........", marks(ChatNameTagTransformer.transform(nodes)));
        // In a translated chat line, only the name argument is styled. The same name inside the
        // message argument stays plain.
        class_2561 chat = class_2561.method_43469("chat.type.text", plain("Alex"), "hi Alex");
        assertEquals(".SSSS.........", marks(ChatNameTagTransformer.transform(chat)));
    }

    @Test
    void flagsAndEmojisBecomeWhiteGlyphsInPrefixAndBody() {
        class_2561 out = ChatNameTagTransformer.transform(plain("[DE] hi [usa] [us] :JOY: [xx]"));
        // Flag codes match without case, and [usa] and [us] give the same glyph. The unknown [xx]
        // stays as text.
        assertEquals("\ue108 hi \ue11c \ue11c \ue21a [xx]", out.getString());
        // Each glyph takes one char and comes out plain white. The other chars have no colour.
        assertEquals("w....w.w.w.....", marks(out));
        out = ChatNameTagTransformer.transform(plain("[de] Alex: [fr]"));
        assertEquals("\ue108 Alex: \ue10c", out.getString());
        assertEquals("w.SSSS..w", marks(out));
    }

    @Test
    void tabNamesGetFlagsAndTheStyledNameButNoEmojis() {
        // The tab-name path converts flags and styles the name, which matches here though it is
        // passed in lower case. The emoji alias stays as text.
        class_2561 out = ChatNameTagTransformer.transformTabName(plain("[de] Alex :joy:"), "alex");
        assertEquals("\ue108 Alex :joy:", out.getString());
        assertEquals("w.SSSS......", marks(out));
        out = ChatNameTagTransformer.transformTabName(plain("[de] Bob"), "Bob");
        // Bob has no tag, so only his flag is converted.
        assertEquals("w....", marks(out));
        assertEquals(".....", marks(ChatNameTagTransformer.transformTabName(plain("Alexa"), "Alex")));
        class_2561 bob = plain("Bob :joy:");
        // With no flag and no styled name, the input object itself comes back, even with an alias
        // in it.
        assertSame(bob, ChatNameTagTransformer.transformTabName(bob, "Bob"));
        class_2561 blank = plain("[de] Alex");
        // A blank player name returns the input untouched, even though it has a flag code.
        assertSame(blank, ChatNameTagTransformer.transformTabName(blank, " "));
    }

    @Test
    void animatedTagsAreRecolouredBetweenTheirBrackets() throws Exception {
        Path catalog = Files.createTempFile("catalog", ".json");
        Files.writeString(catalog, "{\"tags\":["
                + "{\"id\":\"a\",\"name\":\"VIP\",\"color\":\"#facc15\",\"style\":\"rainbow\"},"
                + "{\"id\":\"b\",\"name\":\"Amb\",\"color\":\"#F59E0B\",\"style\":\"glow\"},"
                + "{\"id\":\"c\",\"name\":\"Team\",\"color\":\"#ef4444\",\"style\":\"normal\"}]}");
        // A local hub serves the temporary catalog of three tags. The loop waits up to 500 × 20 ms
        // = 10 s until all three are known. The hub is stopped right after, and the checks below
        // use the loaded tags.
        HttpServer hub = CosmeticsHub.start(0, catalog);
        try {
            WkgCosmeticsManager.COSMETICS_API_URL = "http://127.0.0.1:" + hub.getAddress().getPort() + "/";
            WkgCosmeticsManager.loadCosmetics();
            for (int i = 0; i < 500 && WkgCosmeticsManager.getAllTags().size() < 3; i++) Thread.sleep(20);
        } finally {
            hub.stop(0);
        }
        class_2561 none = plain("[vip] [Team]");
        // Lowercase [vip] and the normal-style Team give nothing to recolour, so the same object
        // comes back.
        assertSame(none, ChatNameTagTransformer.applyTagStyles(none));

        class_5250 in = plain("[VIP] [Team] [Amb]")
                .method_10852(plain("[VIP]").method_10862(class_2583.field_24360.method_36139(0x123456)));
        List<class_5251> out = colours(ChatNameTagTransformer.applyTagStyles(in));
        List<Integer> rgb = new ArrayList<>();
        for (class_5251 c : out) rgb.add(c == null ? null : c.method_27716());
        // Brackets keep their own colour. VIP's letters get 0xFACC15 with the low bit flipped on
        // the odd one (0xFACC14). Team, being normal, stays uncoloured. Amb's amber turns white,
        // with 0xFFFFFE in the middle. In the sibling that already has colour 0x123456, the
        // letters keep that colour, and only the odd one flips to 0x123457.
        assertEquals(Arrays.asList(null, 0xFACC15, 0xFACC14, 0xFACC15, null, null, null, null, null, null, null,
                null, null, null, 0xFFFFFF, 0xFFFFFE, 0xFFFFFF, null,
                0x123456, 0x123456, 0x123457, 0x123456, 0x123456), rgb);
        TextEffects.Effect v = TextEffects.lookup(out.get(1));
        assertEquals(TextEffects.Kind.SPECTRUM, v.kind());
        assertEquals(3, v.length());
        // The rainbow effect spans the 3 letters of the tag and uses the palette tagPalette builds
        // from the tag's colour.
        assertEquals(Arrays.toString(TextEffects.tagPalette(0xFACC15)), Arrays.toString(v.colors()));
        assertEquals(TextEffects.Kind.GLOW, TextEffects.lookup(out.get(15)).kind());
        assertEquals(1, TextEffects.lookup(out.get(15)).index());
        // A sibling bracket carries no effect, even though it has a colour.
        assertEquals(null, TextEffects.lookup(out.get(18)));
    }
}
