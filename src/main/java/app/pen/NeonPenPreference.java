package app.pen;

import android.content.Context;

import builders.ListBuilder;
import collections.ListUtils;
import com.samsung.android.beltetra.main.ui.view.PenDrawer;
import pen.color.PenColorCatalog;
import pen.color.PenColorItem;
import pen.color.SolidPenColor;
import pens.NeonPen;
import pens.Pen;
import pen.legacy.LegacyPenPreference;
import pen.legacy.LegacyPenSubItemPreference;
import util.CollectionUtils;
import viewmodel.ImageViewModel;

public final class NeonPenPreference extends BasePenPreference {
    public final PenColorCatalog penColors;
    public final PenDrawer penDrawer;
    public final PenDrawer strokeDrawer;
    public final String logTag = "NeonPenPreference";


    /**
     * The default is the first pastel color equal to DEFAULT_PINK_COLOR, else the list's first
     * entry.
     */
    public NeonPenPreference(final Context ctx) {
        super(ImageViewModel.Neon);
        ListBuilder pastelColors = PenColorCatalog.PASTEL_COLORS;
        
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
            defaultColor = (SolidPenColor) ListUtils.first(pastelColors);
        }
        PenColorCatalog penColors = new PenColorCatalog(pastelColors, defaultColor);
        // The color drawer gets the same catalog instance that getPenColors returns.
        LegacyPenSubItemPreference penDrawer = new LegacyPenSubItemPreference(ctx, ImageViewModel.Neon, penColors);
        LegacyPenPreference strokeDrawer = new LegacyPenPreference(ctx, ImageViewModel.Neon);

        // The base getters return these fields, which stay null until this point, after super has
        // returned.
        this.penColors = penColors;
        this.penDrawer = penDrawer;
        this.strokeDrawer = strokeDrawer;

    }

    @Override
    public final PenColorCatalog getPenColors() {
        return penColors;
    }

    @Override
    public final PenDrawer getPenDrawer() {
        return penDrawer;
    }

    @Override
    public final PenDrawer getStrokeDrawer() {
        return strokeDrawer;
    }

    @Override
    public final String getLogTag() {
        return this.logTag;
    }

    @Override
    public final Pen createPen(final int penSize, PenColorItem penColor) {
        // Throws ClassCastException for anything but a SolidPenColor, so the catalog must hold
        // only solid colors.
        SolidPenColor solidPenColor = (SolidPenColor)penColor;
        CollectionUtils.checkParameterNotNull(solidPenColor, "penColor");
        return new NeonPen(solidPenColor, penSize);
    }
}
