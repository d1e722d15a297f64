package app.pen;

import java.util.List;

import functions.CombineFunction;
import functions.MapFunction;
import pen.color.PenColorItem;
import pen.color.PenColorMenu;
import util.CollectionUtils;
import viewmodel.ImageViewModel;

/**
 * Maps a pen color position to the pen color menu, and a pen color with a stroke size to a pen.
 */
public final class PenMenuMapper implements MapFunction, CombineFunction {
    public final BasePenPreference owner;

    public PenMenuMapper(BasePenPreference basePenPreference) {
        owner = basePenPreference;
    }

    /**
     * Colors and pen type are read from the owner on each call, so the menu reflects its catalog
     * at that moment.
     */
    @Override
    public final Object apply(Object penColorPosition) {
        BasePenPreference preference = owner;

        // The argument must be an Integer, else the cast throws ClassCastException.
        Integer position = (Integer) penColorPosition;
        CollectionUtils.checkParameterNotNull(preference, "this$0");
        List colors = preference.getPenColors().colors;
        CollectionUtils.checkExpressionNotNull(position, "penColorPosition");
        int menu = ((Number) position).intValue();
        ImageViewModel penType = preference.penType;
        return new PenColorMenu(penType, colors, menu);
    }

    @Override
    public final Object apply(Object penColor, Object strokeSize) {
        BasePenPreference preference = owner;
        PenColorItem color = (PenColorItem) penColor;
        Integer size = (Integer) strokeSize;
        CollectionUtils.checkParameterNotNull(preference, "this$0");
        CollectionUtils.checkExpressionNotNull(color, "penColor");
        CollectionUtils.checkExpressionNotNull(size, "strokeSize");
        // createPen takes the size first, the reverse of this method's argument order.
        return preference.createPen(size, color);
    }
}
