package net.prisato.wkglightweight.cosmetics.fx;

/**
 * A composable per-glyph text effect. Effects mutate the {@link GlyphFx}
 * for one frame.
 */
@FunctionalInterface
public interface TextFx {

    /** Mutate {@code fx} for the frame at {@code nowMs}. */
    void apply(GlyphFx fx, long nowMs);

    /** Run several effects in order as one pipeline. */
    static TextFx chain(TextFx... effects) {
        // Effects run in array order every frame, so later ones see and may overwrite earlier
        // changes. An empty chain leaves fx untouched.
        return (fx, now) -> {
            for (TextFx e : effects) {
                e.apply(fx, now);
            }
        };
    }
}
