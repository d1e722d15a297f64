/*
 * Serves as the RxJava mapping functions for a BasePenPreference. The one-argument apply turns an
 * emitted color position into a PenColorMenu of the owner's pen type and colors. The two-argument
 * apply combines an emitted color and stroke size into a pen through the owner's createPen.
 */
package app.pen;

import java.util.List;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import pen.color.PenColorItem;
import pen.color.PenColorMenu;
import viewmodel.ImageViewModel;

/**
 * Maps a pen color position to the pen color menu, and a pen color with a stroke size to a pen.
 */
public final class PenMenuMapper implements Function, BiFunction {
    public final BasePenPreference owner;

    public PenMenuMapper(BasePenPreference basePenPreference) {
        owner = basePenPreference;
    }

    @Override
    public final Object apply(Object penColorPosition) {
        BasePenPreference preference = owner;

        Integer position = (Integer) penColorPosition;
        Intrinsics.checkNotNullParameter(preference, "this$0");
        List colors = preference.getPenColors().colors;
        Intrinsics.checkNotNullExpressionValue(position, "penColorPosition");
        int menu = ((Number) position).intValue();
        ImageViewModel penType = preference.penType;
        // No range check is made here on the position.
        return new PenColorMenu(penType, colors, menu);
    }

    @Override
    public final Object apply(Object penColor, Object strokeSize) {
        BasePenPreference preference = owner;
        PenColorItem color = (PenColorItem) penColor;
        Integer size = (Integer) strokeSize;
        Intrinsics.checkNotNullParameter(preference, "this$0");
        Intrinsics.checkNotNullExpressionValue(color, "penColor");
        Intrinsics.checkNotNullExpressionValue(size, "strokeSize");
        // createPen takes the size first, the reverse of this method's argument order.
        return preference.createPen(size, color);
    }
}
