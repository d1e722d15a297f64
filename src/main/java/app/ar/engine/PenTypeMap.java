package app.ar.engine;

import android.util.SparseArray;

import app.ar.drawing.PenEffect;
import pen.PenEventPair;

// Maps the pattern pens' texture keys (as in patternTextures) to their press and release pen effects.
public final class PenTypeMap extends SparseArray<PenEventPair> {
    /**
     * Several keys share one effect pair: 7 and 8 both use candy, and 4, 5, 9, 16 and 17 all use
     * metal. The other pens (key 0) have no entry, so get() returns null for them.
     */
    public PenTypeMap() {
        put(1,  new PenEventPair(PenEffect.PEN_WATER_PRESS,     PenEffect.PEN_WATER_RELEASE));
        put(11, new PenEventPair(PenEffect.PEN_SNACK_PRESS,     PenEffect.PEN_SNACK_RELEASE));
        put(7,  new PenEventPair(PenEffect.PEN_CANDY_PRESS,     PenEffect.PEN_CANDY_RELEASE));
        put(8,  new PenEventPair(PenEffect.PEN_CANDY_PRESS,     PenEffect.PEN_CANDY_RELEASE));
        put(12, new PenEventPair(PenEffect.PEN_PARTICLE_PRESS,  PenEffect.PEN_PARTICLE_RELEASE));
        put(9,  new PenEventPair(PenEffect.PEN_METAL_PRESS,     PenEffect.PEN_METAL_RELEASE));
        put(4,  new PenEventPair(PenEffect.PEN_METAL_PRESS,     PenEffect.PEN_METAL_RELEASE));
        put(5,  new PenEventPair(PenEffect.PEN_METAL_PRESS,     PenEffect.PEN_METAL_RELEASE));
        put(13, new PenEventPair(PenEffect.PEN_DYNAMIC_GRADIENT_PRESS, PenEffect.PEN_DYNAMIC_GRADIENT_RELEASE));
        put(14, new PenEventPair(PenEffect.PEN_FUR_PRESS,       PenEffect.PEN_FUR_RELEASE));
        put(15, new PenEventPair(PenEffect.PEN_BUBBLE_PRESS,    PenEffect.PEN_BUBBLE_RELEASE));
        put(16, new PenEventPair(PenEffect.PEN_METAL_PRESS,     PenEffect.PEN_METAL_RELEASE));
        put(17, new PenEventPair(PenEffect.PEN_METAL_PRESS,     PenEffect.PEN_METAL_RELEASE));
        put(18, new PenEventPair(PenEffect.PEN_MOSAIC_PRESS,    PenEffect.PEN_MOSAIC_RELEASE));
    }
}
