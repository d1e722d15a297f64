package app.suggestion;

/**
 * A GIF category offered above the GIF list: the keyword searched for it and its title.
 */
public final class GifSuggestion {
    public final String keyword;
    public final int titleRes;
    public boolean selected;

    public GifSuggestion(String keyword, int titleRes) {
        this.keyword = keyword;
        this.titleRes = titleRes;
    }
}
