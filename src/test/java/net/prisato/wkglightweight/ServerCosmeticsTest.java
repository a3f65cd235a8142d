/*
 * Drives one client, started without a config file, through server feature payloads and chat to
 * check the cosmetics side. It covers name tags for the local and other players, the effects
 * screen opened by payload or command, commands blocked by a disabled list, default styles kept
 * when the hub is unreachable, alias glyphs in incoming and outgoing chat, and messages that pass
 * through unchanged. A listener on ALLOW_CHAT records each chat message as it arrived, so a test
 * can compare it with what reached the chat list. Each test rejoins first.
 */
package net.prisato.wkglightweight;

import static net.prisato.wkglightweight.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.client.main.Main;
import net.prisato.wkglightweight.cosmetics.NameTagStyle;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;
import net.prisato.wkglightweight.gui.WkgEffectsScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerCosmeticsTest {

    static Main main;
    /**
     * Filled by the listener registered in start and never cleared; it grows across tests, and
     * only its last entry is read.
     */
    static final List<class_2561> allowed = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        main = startClient(null);
        ClientReceiveMessageEvents.ALLOW_CHAT.register((m, s, p, t, at) -> allowed.add(m));
    }

    @BeforeEach
    void fresh() {
        rejoin(main);
    }

    static String nameTag(String player) {
        NameTagStyle style = WkgCosmeticsManager.getPlayerNameTag(player);
        return style == null ? null : style.getId();
    }

    static String title() {
        // The effects screen draws its title as text at 213,40; line returns the first such draw
        // call, or null when none was drawn.
        return line(draw(main), "text 213,40 ");
    }

    @Test
    void nameTagForTheLocalPlayerWithAndWithoutTypeByte() {
        main.handle("@:mod 2 nametag=ocean_flow");
        assertEquals("ocean_flow", nameTag("Spieler"));
        // Here the leading byte is the "n" of nametag rather than a type byte, and the entry must
        // still be read.
        main.handle("@:mod 110 ametag=nt_community_matrix");
        assertEquals("nt_community_matrix", nameTag("Spieler"));
        // Each clearing word first gets a tag set, so the null shows that this word cleared it and
        // not that the tag was still unset.
        for (String clear : new String[] {"none", "standard", "default", "null", ""}) {
            main.handle("@:mod 2 nametag=ocean_flow");
            main.handle("@:mod 2 nametag=" + clear);
            assertNull(nameTag("Spieler"), clear);
        }
    }

    @Test
    void cosmeticsForOtherPlayersAndDynamicColours() {
        // The player lookup ignores case: the tag is set for Alex and read back as alex.
        main.handle("@:mod 2 player_cosmetics=Alex:nt_community_matrix");
        assertEquals("nt_community_matrix", nameTag("alex"));
        // all_cosmetics takes comma-separated player:style pairs; a value made of #rrggbb colours
        // builds a style with those colours in their order.
        main.handle("@:mod 2 all_cosmetics=Alex:ocean_flow, Bob:#ff0000#0000ff");
        assertEquals("ocean_flow", nameTag("Alex"));
        assertArrayEquals(new int[] {0xFF0000, 0x0000FF}, WkgCosmeticsManager.getPlayerNameTag("Bob").getColors());
        // Both keys in one payload: none clears Bob and standard clears Alex.
        main.handle("@:mod 2 player_cosmetics=Bob:none;all_cosmetics=Alex:standard");
        assertNull(nameTag("Bob"));
        assertNull(nameTag("Alex"));
    }

    @Test
    void openEffectsSelectsTheEntry() {
        // open_effects=anim:wave opens the effects screen with the wave animation selected, so its
        // German title is shown.
        main.handle("@:mod 2 open_effects=anim:wave");
        assertInstanceOf(WkgEffectsScreen.class, main.client.field_1755);
        assertTrue(title().endsWith(" Welle"), title());
    }

    @Test
    void disabledCommandsAreNotSentUntilTheNextJoin() {
        // Blocked commands match regardless of case and namespace; only /help reaches toServer,
        // which records forwarded lines.
        main.handle("@:mod 2 disabled_cmds=spawn,Warp");
        main.handle("/spawn home");
        main.handle("/Wkg:Spawn");
        main.handle("/warp");
        main.handle("/help");
        assertEquals(List.of("/help"), main.toServer);
        // A rejoin resets the disabled list, so the same command goes out again.
        rejoin(main);
        main.handle("/spawn home");
        assertEquals(List.of("/spawn home"), main.toServer);
    }

    @Test
    void defaultsStayWhenTheHubCannotBeReached() throws Exception {
        // The pause gives the failed hub request time to finish; the built-in styles must still be
        // listed afterwards.
        Thread.sleep(1500);
        List<String> ids = WkgCosmeticsManager.getAllNameTags().stream().map(NameTagStyle::getId).toList();
        assertTrue(ids.containsAll(List.of("ocean_flow", "nt_community_matrix", "nt_classic_ruby")), ids.toString());
    }

    @Test
    void incomingChatGetsGlyphsAndStyledNames() {
        main.handle("@chat Carl Hi [de] :smile:");
        String text = last(main).getString();
        // [de] and :smile: each become one private-use character, and the coloured form shows the
        // glyph drawn in white.
        assertTrue(text.matches("<Carl> Hi \uE108 [\uE000-\uF8FF]"), text);
        assertTrue(lastColored(main).contains("{#ffffff}<U+E108>"));
        // A capital dotted I lowercases to two chars; the matches must still sit where they are.
        main.handle("@chat Carl \u0130 [de] :smile:");
        assertTrue(last(main).getString().matches("<Carl> \u0130 \uE108 [\uE000-\uF8FF]"), last(main).getString());
        main.handle("@:mod 2 player_cosmetics=Alex:ocean_flow");
        // Only the sender name in angle brackets gets the gradient; the same name in the message
        // body stays plain.
        main.handle("@chat Alex hi Alex");
        assertEquals("<{#7c8cbb}A{#6590dc}l{#399bed}e{#06b6d5}x{/}> hi Alex", lastColored(main));
    }

    @Test
    void unchangedChatAndGameMessagesPassAsTheyCame() {
        main.handle("@chat Carl plain words");
        // A chat message with no aliases reaches the chat list as the very same object the
        // listener received.
        assertSame(allowed.get(allowed.size() - 1), last(main));
        main.handle("@game Server: [us]");
        // Game messages get alias glyphs too, while plain game text keeps its words.
        assertEquals("Server: \uE11C", last(main).getString());
        main.handle("@game Server: hello");
        assertEquals("Server: hello", last(main).getString());
        class_2561 overlay = class_2561.method_43470("[us] :smile:");
        // The true argument marks an overlay message, which is returned untouched even though it
        // contains aliases.
        assertSame(overlay, ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(overlay, true));
    }

    @Test
    void outgoingAliasesBecomeUnicode() {
        main.handle("hi :blue_heart:");
        main.handle("\u0130 :blue_heart:");
        assertEquals(List.of("hi \uD83D\uDC99", "\u0130 \uD83D\uDC99"), main.toServer);
    }

    @Test
    void effectsScreenSelectsScrollsAndCloses() {
        // A bare "/" opens the effects screen instead of being sent, and @esc closes it.
        main.handle("/");
        assertInstanceOf(WkgEffectsScreen.class, main.client.field_1755);
        main.handle("@esc");
        assertNull(main.client.field_1755);
        // /animationen opens the screen with Pulsieren as the selected entry.
        main.handle("/animationen");
        assertTrue(title().endsWith(" Pulsieren"));
        main.handle("@click 20 85");
        assertTrue(title().endsWith(" Glitch"));
        // A click at 20,35 after choosing Glitch leaves the selection unchanged.
        main.handle("@click 20 35");
        assertTrue(title().endsWith(" Glitch"));
        // Scrolling far down stops at the bottom, where the Tags heading is drawn at y 220; a
        // second scroll drawing the same lines shows the limit holds.
        main.handle("@scroll -100");
        List<String> bottom = draw(main);
        assertTrue(line(bottom, "text 16,220 ").contains("Tags ("), bottom.toString());
        main.handle("@scroll -100");
        assertEquals(bottom, draw(main));
        main.handle("@scroll 100");
        assertTrue(line(draw(main), "text 16,36 ").endsWith(" Alle Animationen einzeln"));
        main.handle("@esc");
        assertNull(main.client.field_1755);
    }
}
