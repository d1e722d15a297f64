package app.motion;

/**
 * A motion the picked object can be given; effectId names the engine animation.
 */
public final class PickingMotion {
    public final int effectId;

    public PickingMotion(int effectId) {
        this.effectId = effectId;
    }
}
