/*
 * Read access to a pen color's name resource, value and tint flag.
 */
package pen.color;

public interface PenColorItem {

    int getColorValue();

    int getNameResId();

    boolean isUseDarkTintForSelection();
}
