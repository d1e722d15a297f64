/*
 * Configures the regular pen from the highlighter color list, defaulting to the color whose value
 * is DEFAULT_RED_COLOR. Color and stroke-size choices are stored through legacy handlers keyed by
 * the Regular pen type, and createPen turns the chosen solid color and size into a RegularPen.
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
import pens.RegularPen;
import pen.legacy.LegacyPenPreference;
import pen.legacy.LegacyPenSubItemPreference;
import kotlin.jvm.internal.Intrinsics;
import viewmodel.ImageViewModel;

public final class RegularPenPreference extends BasePenPreference {
    public final PenColorCatalog penColors;
    public final PreferenceHandler penDrawer;
    public final PreferenceHandler strokeDrawer;
    public final String logTag = "RegularPenPreference";


    public RegularPenPreference(final Context ctx) {
        super(ImageViewModel.Regular);
        List highlighterColors = PenColorCatalog.HIGHLIGHTER_COLORS;
        
        // First color with the default color value, else the first color of the list
        java.util.Iterator<SolidPenColor> iterator = highlighterColors.iterator();
        
        Object match = null;
        match = null;
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // Only the first match counts; the break ends the search there.
            if (((SolidPenColor)element).colorValue != PenColorCatalog.DEFAULT_RED_COLOR)        continue;
                match = element;
                break;
        }
        SolidPenColor defaultColor = (SolidPenColor) match;

        if (defaultColor == null) {
            // On an empty list CollectionsKt.first throws NoSuchElementException, so the list must
            // hold at least one color.
            defaultColor = (SolidPenColor) CollectionsKt.first(highlighterColors);
        }
        PenColorCatalog penColors = new PenColorCatalog(highlighterColors, defaultColor); 
        // The color handler is keyed by pen type and also given the catalog; the stroke handler
        // gets only the pen type.
        LegacyPenSubItemPreference penDrawer = new LegacyPenSubItemPreference(ctx, ImageViewModel.Regular, penColors);
        LegacyPenPreference strokeDrawer = new LegacyPenPreference(ctx, ImageViewModel.Regular);


        // Set after super returns, so until then the getters would return null.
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
        // A color that is not a SolidPenColor fails this cast; null fails the check below.
        SolidPenColor solidPenColor = (SolidPenColor)penColor;
        Intrinsics.checkNotNullParameter(solidPenColor, "penColor");
        return new RegularPen(solidPenColor, penSize);
    }
}
