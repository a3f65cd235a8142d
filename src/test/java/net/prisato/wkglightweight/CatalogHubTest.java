/*
 * Runs the client against a local CosmeticsHub that serves a temporary catalog file. The tests
 * check that catalog name tags and tags appear beside the built-in defaults, that a reload command
 * picks up an edited file, that the join-log flag from the saved config takes effect, and that an
 * animated tag in chat is recoloured per character. start writes the catalog, starts the hub and
 * points the client's config at it, then waits until a catalog tag has arrived. Each test begins
 * with a rejoin, so chat and payload records start empty.
 */
package net.prisato.wkglightweight;

import static net.prisato.wkglightweight.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import cosmeticshub.CosmeticsHub;
import net.minecraft.class_2583;
import net.minecraft.client.main.Main;
import net.prisato.wkglightweight.cosmetics.NameTagStyle;
import net.prisato.wkglightweight.cosmetics.TextEffects;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager.TagData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatalogHubTest {

    /**
     * The %s slot is the name of the team tag, filled with "Team" at start and "Crew" in the
     * reload test, so only that name differs between the two writes.
     */
    static final String CATALOG = """
            {"nametags":[{"id":"nt_t_hop","name":"Hopser","colors":["#ff0000","#00ff00"],"animation":"bounce","glow":"#00ffff"}],
             "tags":[{"id":"tag_t_vip","name":"VIP","color":"#facc15","style":"rainbow"},
                     {"id":"tag_t_team","name":"%s","color":"#ef4444","style":"normal"}]}""";
    static Path catalog;
    static HttpServer hub;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        catalog = Files.createTempFile("catalog", ".json");
        Files.writeString(catalog, CATALOG.formatted("Team"));
        // Port 0 lets the system pick a free port, which is read back from the hub's address to
        // build the URL in the config.
        hub = CosmeticsHub.start(0, catalog);
        main = startClient("logOnJoinEnabled=true\ncosmeticsApiUrl=http://127.0.0.1:"
                + hub.getAddress().getPort() + "/api/cosmetics/nametags\n");
        // Waits up to 10 s for the VIP tag, so no test runs before the first catalog has been
        // loaded.
        assertNotNull(await(() -> tag("tag_t_vip"), 10000));
    }

    @AfterAll
    static void stop() throws Exception {
        hub.stop(0);
        Files.deleteIfExists(CONFIG);
    }

    @BeforeEach
    void fresh() {
        rejoin(main);
    }

    /**
     * Returns null when no loaded tag has the id, which await treats as not yet there.
     */
    static TagData tag(String id) {
        return WkgCosmeticsManager.getAllTags().stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    @Test
    void catalogLoadsBesideTheDefaultsAndReloads() throws Exception {
        List<String> ids = WkgCosmeticsManager.getAllNameTags().stream().map(NameTagStyle::getId).toList();
        assertTrue(ids.containsAll(List.of("nt_t_hop", "ocean_flow", "nt_community_matrix")), ids.toString());
        assertEquals("Team", tag("tag_t_team").name);
        // The file is rewritten before the reload command is sent, so the reload has the new name
        // to fetch.
        Files.writeString(catalog, CATALOG.formatted("Crew"));
        main.handle("/ reload-cosmetics");
        assertTrue(last(main).getString().contains("neu geladen"));
        // await stops only on a non-null value, so the lambda returns an empty string once the
        // name reads Crew and null until then.
        assertNotNull(await(() -> "Crew".equals(tag("tag_t_team").name) ? "" : null, 10000));
    }

    @Test
    void joinLogFromTheSavedConfig() {
        // No /handshake log command is sent here; the acknowledgement prints its line only because
        // the config written in start sets logOnJoinEnabled=true.
        main.handle("@handshaker:handshake 2 OK");
        assertTrue(last(main).getString().endsWith("Handshake erfolgreich verifiziert!"));
    }

    @Test
    void animatedTagInChatIsRecoloured() {
        main.handle("@chat Bob yo [VIP] [Team]");
        // The rainbow-style VIP tag is split into one coloured part per character, while the
        // normal-style Team tag stays uncoloured.
        assertEquals("<Bob> yo [{#facc15}V{#facc14}I{#facc15}P{/}] [Team]", lastColored(main));
        // Walks the styled parts of the message; the colour on the "I" must be registered as a
        // SPECTRUM effect, so the rainbow style is animated and not only tinted.
        last(main).method_27658((style, part) -> {
            if (part.equals("I")) assertEquals(TextEffects.Kind.SPECTRUM, TextEffects.lookup(style.method_10973()).kind());
            return java.util.Optional.empty();
        }, class_2583.field_24360);
    }
}
