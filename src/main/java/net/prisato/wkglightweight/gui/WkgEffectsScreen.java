/*
 * Shows a two-panel preview of text effects: a scrolling list of entries on the left and a detail
 * panel for the selected entry on the right. method_25426 computes the list geometry from the
 * screen size and builds the entries once; each entry is either a header row or a selectable row
 * carrying prebuilt text samples. Rendering, click hit-testing and wheel scrolling all share
 * ROW_H, the list bounds and the scroll offset. These must agree so that a clicked pixel maps to
 * the row drawn there.
 */
package net.prisato.wkglightweight.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.prisato.wkglightweight.cosmetics.NameTagGradientRenderer;
import net.prisato.wkglightweight.cosmetics.NameTagStyle;
import net.prisato.wkglightweight.cosmetics.TextEffects;
import net.prisato.wkglightweight.cosmetics.WkgCosmeticsManager;

/**
 * WKG effect preview. Lists every animation kind, name effect and badge tag,
 * each with a small live sample. A big preview panel re-renders the selected
 * entry at larger scale and as a sample chat line.
 */
public class WkgEffectsScreen extends class_437 {

    /**
     * Row height in pixels, used for drawing, click-to-row mapping, the maxScroll limit and the
     * wheel step, so changing it keeps all four consistent.
     */
    private static final int ROW_H = 16;

    private static final int C_BG     = 0xE0101622;
    private static final int C_PANEL  = 0xF0161E2E;
    private static final int C_LINE   = 0xFF2A3650;
    private static final int C_TEXT   = 0xFFE6EBF4;
    private static final int C_MUTED  = 0xFF8A96AB;
    private static final int C_ACCENT = 0xFF38BDF8;
    private static final int C_SELECT = 0x5538BDF8;

    private static final List<String> SAMPLE_COLORS =
            List.of("#38bdf8", "#a855f7");

    private record Entry(String key, boolean header, String label, String detail,
                         class_2561 listSample, class_2561 bigName, class_2561 bigTag) {}

    private final class_437 parent;
    private final String initialKey;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Index into entries, or -1 before buildEntries runs; renderPreview only draws when it points
     * at a non-header row.
     */
    private int selected = -1;
    private int scroll = 0;

    /**
     * List panel bounds, set in method_25426 and read by rendering, clicking and scrolling; the
     * preview panel's position and size are derived from them.
     */
    private int listX, listY, listW, listH;

    public WkgEffectsScreen(class_437 parent, String initialKey) {
        super(class_2561.method_43470("WKG Animationen"));
        this.parent = parent;
        this.initialKey = initialKey;
    }

    @Override
    protected void method_25426() {
        listX = 10;
        listY = 30;
        // The list takes 42% of the width but at least 170 px: a 300 px screen gives 126, raised
        // to 170, and a 600 px screen gives 252.
        listW = Math.max(170, (int) (field_22789 * 0.42));
        listH = field_22790 - listY - 10;
        // Entries are built only on the first init, so a later re-init keeps the chosen selection
        // and scroll while the geometry is recomputed.
        if (entries.isEmpty()) buildEntries();
    }

    private String playerName() {
        class_310 mc = class_310.method_1551();
        // Falls back to a fixed sample name when no local player exists, e.g. when opened outside
        // a world.
        return mc.field_1724 != null ? mc.field_1724.method_5477().getString() : "Beispielspieler";
    }

    private void buildEntries() {
        String name = playerName();

        // --- One entry per animation kind ---
        entries.add(new Entry(null, true, "Alle Animationen einzeln", null, null, null, null));
        for (TextEffects.Kind kind : TextEffects.Kind.values()) {
            // NONE is skipped, so every listed animation row shows an actual effect.
            if (kind == TextEffects.Kind.NONE) continue;
            String anim = kind.name().toLowerCase();
            // Each kind gets a throwaway style using the two sample colours and the lowercase kind
            // name as its animation id.
            NameTagStyle style = new NameTagStyle("preview_" + anim,
                    TextEffects.displayName(kind), SAMPLE_COLORS, anim, null);
            WkgCosmeticsManager.TagData tag =
                    new WkgCosmeticsManager.TagData("preview_" + anim, "TAG", 0x38BDF8, anim);
            // Keys carry an "anim:", "nt:" or "tag:" prefix so initialKey can pick an entry from
            // any of the three groups; header rows have a null key.
            entries.add(new Entry("anim:" + anim, false,
                    TextEffects.displayName(kind),
                    "Animation \"" + anim + "\" · " + TextEffects.sourceOf(kind),
                    NameTagGradientRenderer.render("Beispiel", style),
                    NameTagGradientRenderer.render(name, style),
                    WkgCosmeticsManager.renderTagBadge(tag)));
        }

        // --- Name tags / presets ---
        List<NameTagStyle> nameTags = WkgCosmeticsManager.getAllNameTags();
        entries.add(new Entry(null, true, "Name-Effekte (" + nameTags.size() + ")", null, null, null, null));
        for (NameTagStyle style : nameTags) {
            entries.add(new Entry("nt:" + style.getId(), false,
                    style.getName(),
                    style.getId() + " · Animation: " + style.getAnimation(),
                    NameTagGradientRenderer.render("Beispiel", style),
                    NameTagGradientRenderer.render(name, style),
                    null));
        }

        // --- Badge tags ---
        List<WkgCosmeticsManager.TagData> tags = WkgCosmeticsManager.getAllTags();
        entries.add(new Entry(null, true, "Tags (" + tags.size() + ")", null, null, null, null));
        for (WkgCosmeticsManager.TagData tag : tags) {
            if (tag.name == null || tag.name.isBlank()) continue;
            // For tags, the list sample and the big tag are the same badge, and the big name is
            // the plain player name in a fixed colour.
            entries.add(new Entry("tag:" + tag.id, false, tag.name,
                    tag.id + " · Stil: " + tag.style,
                    WkgCosmeticsManager.renderTagBadge(tag),
                    class_2561.method_43470(name).method_10862(class_2583.field_24360.method_36139(0xFFFFFF)),
                    WkgCosmeticsManager.renderTagBadge(tag)));
        }

        // Select the initially requested effect, or the first real entry.
        selected = -1;
        if (initialKey != null) {
            for (int i = 0; i < entries.size(); i++) {
                // Matching ignores case and does not stop early, so the last matching row wins; a
                // null header key never matches.
                if (initialKey.equalsIgnoreCase(entries.get(i).key())) selected = i;
            }
        }
        // Index 1 is the row right after the first header.
        if (selected < 0) selected = 1; // first real entry (row 0 is a header)
        // Scrolls so the selected row sits about a third of the way down: with selected 20 and
        // listH 300, 320 − 100 = 220, then clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(selected * ROW_H - listH / 3, maxScroll()));
    }

    private int maxScroll() {
        // Total content height minus the visible height: 50 rows give 800 − 300 = 500 for listH
        // 300, and lists shorter than the panel give 0.
        return Math.max(0, entries.size() * ROW_H - listH);
    }

    // ------------------------------------------------------------------
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, C_BG);
        ctx.method_51439(field_22793,
                class_2561.method_43470("✦ WKG Animationen – Live-Vorschau")
                        .method_10862(class_2583.field_24360.method_10982(true)),
                listX, 10, C_ACCENT, true);
        ctx.method_51433(field_22793,
                "Klicken zum Auswählen · Mausrad scrollt · ESC schließt",
                listX + listW + 12, 12, C_MUTED, false);

        // The list is drawn before the preview, and the superclass render runs last, so whatever
        // it draws lands above both.
        renderList(ctx, mouseX, mouseY);
        renderPreview(ctx);

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void renderList(class_332 ctx, int mouseX, int mouseY) {
        ctx.method_25294(listX, listY, listX + listW, listY + listH, C_PANEL);
        ctx.method_73198(listX, listY, listW, listH, C_LINE);
        // Clips drawing to the panel interior so partly scrolled rows are cut at the border; the
        // matching call at the end of the method removes it.
        ctx.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        // Label column width and live-preview column after it.
        int labelW = Math.min(110, listW / 2);
        for (int i = 0; i < entries.size(); i++) {
            // Row top = panel top + 2 px padding + row offset − scroll; the click handler inverts
            // this same formula.
            int y = listY + 2 + i * ROW_H - scroll;
            // Rows lying wholly above or below the panel are not drawn.
            if (y + ROW_H < listY || y > listY + listH) continue;
            Entry e = entries.get(i);
            if (e.header()) {
                ctx.method_51439(field_22793,
                        class_2561.method_43470(e.label()).method_10862(class_2583.field_24360.method_10982(true)),
                        listX + 6, y + 4, C_ACCENT, false);
                ctx.method_25294(listX + 4, y + ROW_H - 2, listX + listW - 4, y + ROW_H - 1, C_LINE);
                continue;
            }
            // Hover also requires the mouse inside the panel, so a clipped row that extends past
            // the edge is not highlighted.
            boolean hover = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= y && mouseY < y + ROW_H
                    && mouseY >= listY && mouseY < listY + listH;
            if (i == selected) {
                ctx.method_25294(listX + 2, y, listX + listW - 2, y + ROW_H, C_SELECT);
            } else if (hover) {
                ctx.method_25294(listX + 2, y, listX + listW - 2, y + ROW_H, 0x22FFFFFF);
            }
            // Static label column (left) ...
            ctx.method_51433(field_22793, field_22793.method_27523(e.label(), labelW - 10),
                    listX + 8, y + 4, C_TEXT, false);
            // ... live preview column (right, shadowed).
            if (e.listSample() != null) {
                ctx.method_51439(field_22793, e.listSample(), listX + labelW, y + 4, 0xFFFFFFFF, true);
            }
        }

        ctx.method_44380();
    }

    private void renderPreview(class_332 ctx) {
        int px = listX + listW + 12;
        int py = listY;
        int pw = field_22789 - px - 10;
        int ph = listH;
        ctx.method_25294(px, py, px + pw, py + ph, C_PANEL);
        ctx.method_73198(px, py, pw, ph, C_LINE);

        // Nothing is drawn beyond the empty panel when the selection is out of range or on a
        // header.
        if (selected < 0 || selected >= entries.size() || entries.get(selected).header()) return;
        Entry e = entries.get(selected);
        int x = px + 12;
        int y = py + 10;

        ctx.method_51439(field_22793,
                class_2561.method_43470(e.label()).method_10862(class_2583.field_24360.method_10982(true)),
                x, y, C_TEXT, false);
        ctx.method_51433(field_22793, field_22793.method_27523(e.detail(), pw - 24),
                x, y + 12, C_MUTED, false);
        // Leaves room below the title and detail lines before the large samples; each sample then
        // advances y by its scaled height.
        y += 34;

        // Big live preview of the name and the tag.
        if (e.bigName() != null) {
            drawScaled(ctx, e.bigName(), x, y, 3.0f);
            y += 40;
        }
        if (e.bigTag() != null) {
            drawScaled(ctx, e.bigTag(), x, y, 2.0f);
            y += 30;
        }

        ctx.method_51433(field_22793, "Im Chat:", x, y, C_MUTED, false);
        y += 12;
        // Builds one chat-style line: badge, then name, then a grey sample message, skipping the
        // parts this entry lacks.
        class_5250 chat = class_2561.method_43473();
        if (e.bigTag() != null) chat.method_10852(e.bigTag());
        if (e.bigName() != null) chat.method_10852(e.bigName());
        chat.method_10852(class_2561.method_43470(": Hallo, so sieht es im Chat aus!")
                .method_10862(class_2583.field_24360.method_36139(0xAAAAAA)));
        ctx.method_51439(field_22793, chat, x, y, 0xFFFFFFFF, true);
    }

    private void drawScaled(class_332 ctx, class_2561 text, int x, int y, float scale) {
        // Translating before scaling keeps the text origin at (x, y), so drawing at 0,0 grows from
        // that corner; the pop restores the matrix for later draws.
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(x, y);
        ctx.method_51448().scale(scale, scale);
        ctx.method_51439(field_22793, text, 0, 0, 0xFFFFFFFF, true);
        ctx.method_51448().popMatrix();
    }

    // ------------------------------------------------------------------
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0) {
            int mx = (int) click.comp_4798();
            int my = (int) click.comp_4799();
            if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
                // Inverts the row formula: with my = listY + 39 and scroll 16, (37 + 16) / 16 = 3.
                // Clicks in the top 2 px with scroll 0 give −1 / 16 = 0, the header row.
                int i = (my - listY - 2 + scroll) / ROW_H;
                // Header rows and out-of-range indices are not selectable, so such clicks fall
                // through to the superclass.
                if (i >= 0 && i < entries.size() && !entries.get(i).header()) {
                    selected = i;
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                double horizontalAmount, double verticalAmount) {
        // One wheel notch up (verticalAmount 1) subtracts 32 px, two rows. The result is clamped
        // to 0..maxScroll, and the event is consumed wherever the mouse is.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (verticalAmount * ROW_H * 2)));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Hands the stored parent back to the client; screens created by open have a null parent.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    /** Schedules opening the screen on the client. */
    public static void open(String initialKey) {
        class_310 mc = class_310.method_1551();
        // The screen is created and shown inside a task passed to method_63588 rather than
        // directly in the caller.
        mc.method_63588(() -> mc.method_1507(new WkgEffectsScreen(null, initialKey)));
    }
}
