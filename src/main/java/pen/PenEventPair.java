package pen;

import app.ar.drawing.PenEffect;

/**
 * The sounds of one pen: first plays when a stroke starts, second when it ends.
 */
public final class PenEventPair {
    public final PenEffect first;
    public final PenEffect second;

    public PenEventPair(PenEffect first, PenEffect second) {
        this.first = first;
        this.second = second;
    }
}
