package contract;

/**
 * The presenter of the GIF sticker drawer.
 */
public interface GifDrawerComponent {
}
