/*
 * Configures the neon pen: its colors are the pastel list, with the pink default preselected when
 * present. Color and stroke-size choices are stored through legacy handlers keyed by the Neon pen
 * type, and createPen turns the chosen solid color and size into a NeonPen.
 */
package app.pen;

import android.content.Context;

import java.util.List;
import kotlin.collections.CollectionsKt;
import app.preference.PreferenceHandler;
import pen.color.PenColorCatalog;
import pen.color.PenColorItem;
import pen.color.SolidPenColor;
import pens.NeonPen;
import pens.Pen;
import pen.legacy.LegacyPenPreference;
import pen.legacy.LegacyPenSubItemPreference;
import kotlin.jvm.internal.Intrinsics;
import viewmodel.ImageViewModel;

public final class NeonPenPreference extends BasePenPreference {
    public final PenColorCatalog penColors;
    public final PreferenceHandler penDrawer;
    public final PreferenceHandler strokeDrawer;
    public final String logTag = "NeonPenPreference";


    public NeonPenPreference(final Context ctx) {
        super(ImageViewModel.Neon);
        List pastelColors = PenColorCatalog.PASTEL_COLORS;
        
        // Picks the first pastel color whose value equals DEFAULT_PINK_COLOR; match stays null
        // when none does.
        java.util.Iterator<SolidPenColor> iterator = pastelColors.iterator();
        
        Object match = null;
        match = null;
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (((SolidPenColor)element).colorValue != PenColorCatalog.DEFAULT_PINK_COLOR)        continue;
                match = element;
                break;
        }
        SolidPenColor defaultColor = (SolidPenColor) match;
        if (defaultColor == null) {
            // Falls back to the list's first color; on an empty list CollectionsKt.first throws
            // NoSuchElementException.
            defaultColor = (SolidPenColor) CollectionsKt.first(pastelColors);
        }
        PenColorCatalog penColors = new PenColorCatalog(pastelColors, defaultColor);
        LegacyPenSubItemPreference penDrawer = new LegacyPenSubItemPreference(ctx, ImageViewModel.Neon, penColors);
        LegacyPenPreference strokeDrawer = new LegacyPenPreference(ctx, ImageViewModel.Neon);

        // These fields are set only after super returns, so the getters return null while the base
        // constructor runs.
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
        // Only solid colors fit: any other PenColorItem fails this cast, and null fails the check
        // below.
        SolidPenColor solidPenColor = (SolidPenColor)penColor;
        Intrinsics.checkNotNullParameter(solidPenColor, "penColor");
        return new NeonPen(solidPenColor, penSize);
    }
}
