package app.grid;

/**
 * Hears which page of a paged list is shown and how many there are.
 */
public interface IndicatorListener {
    void onPageChanged(int page, int pageCount);
}
