package app.motion;

import java.util.List;

/**
 * The motions of the object picker's motion list, in list order; a motion's position is also its
 * picking motion id ("0" to "4") and its engine effect id.
 */
public final class PickingMotions {
    public static final List<PickingMotion> LIST = List.of(
            new PickingMotion(0),
            new PickingMotion(1),
            new PickingMotion(2),
            new PickingMotion(3),
            new PickingMotion(4));

    private PickingMotions() {
    }
}
