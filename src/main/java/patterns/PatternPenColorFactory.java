package patterns;

import java.util.List;

import pen.color.TexturePenColor;

/**
 * Adds pattern pen entries to a palette being built.
 */
public final class PatternPenColorFactory {
    private PatternPenColorFactory() {
    }

    /**
     * Always clears the dark selection tint; an entry that needs it is added as a TexturePenColor
     * directly.
     */
    public static void addPattern(List builder, int internalCode, int nameResId, int textureResourceId, int colorValue) {
        builder.add(new TexturePenColor(false, nameResId, internalCode, textureResourceId, colorValue));
    }
}
