/*
 * Checks how EmojiRegistry finds the first emoji in a text and turns aliases into Unicode. The
 * helper found reduces each match to id@index+length, so one string pins which emoji won, where it
 * starts and how many chars it covers.
 */
package net.prisato.wkglightweight.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EmojiRegistryRulesTest {

    private static String found(String text) {
        EmojiRegistry.EmojiMatch m = EmojiRegistry.findFirstEmoji(text);
        // A null match becomes null, so assertNull covers text without emojis. Index and length
        // count UTF-16 chars, so a surrogate pair has length 2.
        return m == null ? null : m.emoji.id() + "@" + m.index + "+" + m.length;
    }

    @Test
    void earliestMatchWinsThenTheLongerOne() {
        assertEquals("joy@2+5", found("a :joy: b \ud83d\udc99"));
        assertEquals("blue_heart@0+2", found("\ud83d\udc99 :joy:"));
        assertEquals("red_heart@2+2", found("x \u2764\ufe0f"));
        // The sequence here is 2+1+2 = 5 chars. Its first pair alone also matches (see the next
        // line), but the longer match at the same index wins.
        assertEquals("dizzy@1+5", found("x\ud83d\ude35\u200d\ud83d\udcab"));
        assertEquals("\ue20d", EmojiRegistry.findFirstEmoji("\ud83d\ude35").glyph);
    }

    @Test
    void aliasesIgnoreCaseAndVariantsAndLaterRegistrationsCount() {
        assertEquals("red_heart@1+7", found("x:HeArT:"));
        assertEquals("dog@0+2", found("\ud83d\udc15"));
        assertEquals("blush@0+1", found("\u263a"));
        assertEquals("smile@0+7", found(":smile:"));
        // A private-use glyph already in the text is not taken for an emoji.
        assertNull(found("\ue209 is a creeper glyph: not unicode"));
        assertNull(found(":nope: "));
        assertNull(found(""));
        assertNull(found(null));
    }

    @Test
    void aliasesBecomeUnicodeEverywhereButGlyphOnlyEmojisKeepTheirAlias() {
        // Known aliases are replaced in any casing.
        assertEquals("\ud83d\ude02 and \ud83d\ude02 \ud83d\udc99 \ud83d\ude42 \u2764\ufe0f",
                EmojiRegistry.convertAliasesToUnicode(":JOY: and :joy: :Blue_Heart: :smile: :heart:"));
        // Aliases with no Unicode form, unknown aliases and emojis already in Unicode are all left
        // as they are.
        assertEquals(":creeper: :f: \ud83d\udc99 :nope:",
                EmojiRegistry.convertAliasesToUnicode(":creeper: :f: \ud83d\udc99 :nope:"));
    }
}
