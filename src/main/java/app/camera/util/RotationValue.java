/*
 * One rotation entry, identified only by its index, of the kind stored in RotationValues.VALUES.
 */
package app.camera.util;

public final class RotationValue extends RotationValues {
    public final int index;

    public RotationValue(int index) {
        this.index = index;
    }
}
