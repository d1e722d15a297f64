package app.ar.drawing;

/**
 * The GIF drawer, as the GIF list cells and their adapter know it.
 */
public interface GifSearchView {
}
