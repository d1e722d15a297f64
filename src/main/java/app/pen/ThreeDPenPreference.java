/*
 * Configures the 3D pen from the PEN_COLORS list, with the color whose value is FOREST_GREEN_COLOR
 * preselected when present. Color and stroke-size choices are stored through legacy handlers keyed
 * by the ThreeD pen type, and createPen turns the chosen solid color and size into a ThreeDPen.
 */
package app.pen;

import android.content.Context;

import java.util.List;
import kotlin.collections.CollectionsKt;
import app.preference.PreferenceHandler;
import pen.color.PenColorCatalog;
import pen.color.PenColorItem;
import pen.color.SolidPenColor;
import pens.Pen;
import pens.ThreeDPen;
import pen.legacy.LegacyPenPreference;
import pen.legacy.LegacyPenSubItemPreference;
import kotlin.jvm.internal.Intrinsics;
import viewmodel.ImageViewModel;

public final class ThreeDPenPreference extends BasePenPreference {
    public final PenColorCatalog penColors;
    public final PreferenceHandler penDrawer;
    public final PreferenceHandler strokeDrawer;
    public final String logTag = "ThreeDPenPreference";


    public ThreeDPenPreference(final Context ctx) {
        super(ImageViewModel.ThreeD);
        List pens = PenColorCatalog.PEN_COLORS;
        java.util.Iterator<SolidPenColor> iterator = pens.iterator();
        
        Object match = null;
        match = null;
        // Stops at the first color whose value equals FOREST_GREEN_COLOR; match stays null if none
        // does.
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (((SolidPenColor)element).colorValue != PenColorCatalog.FOREST_GREEN_COLOR)        continue;
                match = element;
                break;
        }
        SolidPenColor defaultColor = (SolidPenColor) match;
        if (defaultColor == null) {
            // Falls back to the first color; an empty PEN_COLORS list would make first throw
            // NoSuchElementException.
            defaultColor = (SolidPenColor) CollectionsKt.first(pens);
        }
        PenColorCatalog penColors = new PenColorCatalog(pens, defaultColor);
        LegacyPenSubItemPreference penDrawer = new LegacyPenSubItemPreference(ctx, ImageViewModel.ThreeD, penColors);
        LegacyPenPreference strokeDrawer = new LegacyPenPreference(ctx, ImageViewModel.ThreeD);


        // Assigned after super returns, so the getters return null while the base constructor
        // runs.
        this.penColors = penColors;
        this.penDrawer = penDrawer;
        this.strokeDrawer = strokeDrawer;

    }

    @Override
    public final PenColorCatalog getPenColors() {
        return penColors;
    }

    @Override
    public final PreferenceHandler getPenDrawer() {
        return penDrawer;
    }

    @Override
    public final PreferenceHandler getStrokeDrawer() {
        return strokeDrawer;
    }

    @Override
    public final String getLogTag() {
        return this.logTag;
    }

    @Override
    public final Pen createPen(final int penSize, PenColorItem penColor) {
        // Only a SolidPenColor passes this cast, and null fails the check below.
        SolidPenColor solidPenColor = (SolidPenColor)penColor;
        Intrinsics.checkNotNullParameter(solidPenColor, "penColor");
        return new ThreeDPen(solidPenColor, penSize);
    }
}
