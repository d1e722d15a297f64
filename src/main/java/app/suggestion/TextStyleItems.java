package app.suggestion;

import java.util.ArrayList;

/**
 * The GIF suggestion list the suggestion adapter starts with: none.
 */
public final class TextStyleItems {
    public static final ArrayList<GifSuggestion> EMPTY = new ArrayList<>();

    private TextStyleItems() {
    }
}
