/*
 * Effects for the shutter, for recording start and stop, and for the press and release of each pen
 * type. Each constant carries an animated flag that is false for the first three and true for
 * every PEN_ constant, and getAnimated returns that flag.
 */
package app.ar.drawing;

public enum PenEffect {
    SINGLE_SHUTTER(false),
    RECORDING_START(false),
    RECORDING_STOP(false),
    PEN_WATER_PRESS(true),
    PEN_WATER_RELEASE(true),
    PEN_BUBBLE_PRESS(true),
    PEN_BUBBLE_RELEASE(true),
    PEN_MOSAIC_PRESS(true),
    PEN_MOSAIC_RELEASE(true),
    PEN_SNACK_PRESS(true),
    PEN_SNACK_RELEASE(true),
    PEN_CANDY_PRESS(true),
    PEN_CANDY_RELEASE(true),
    PEN_PARTICLE_PRESS(true),
    PEN_PARTICLE_RELEASE(true),
    PEN_METAL_PRESS(true),
    PEN_METAL_RELEASE(true),
    PEN_DYNAMIC_GRADIENT_PRESS(true),
    PEN_DYNAMIC_GRADIENT_RELEASE(true),
    PEN_FUR_PRESS(true),
    PEN_FUR_RELEASE(true);

    public final boolean animated;

    PenEffect(boolean animated) {
        this.animated = animated;
    }

    public final boolean getAnimated() {
        return this.animated;
    }
}
