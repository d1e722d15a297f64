package app.contract;

/**
 * The presenter of the overlay shown on the sub screen.
 */
public interface OverlayComponent {
}
