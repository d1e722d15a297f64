/*
 * Configures the pattern pen: it builds its texture color list in menu order, with some entries
 * gated by FeatureFlags, picks the dynamic gradient entry as default, and wraps both in a
 * PenColorCatalog. The selected color is stored by a LegacyPenPreference built from that catalog,
 * unlike the solid-color pens, which use LegacyPenSubItemPreference. Stroke size uses a handler
 * keyed by the Pattern pen type, and createPen combines a texture color and size into a
 * PatternPen.
 */
package app.pen;

import android.content.Context;

import app.support.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import camera.feature.FeatureFlags;
import kotlin.collections.CollectionsKt;
import app.preference.PreferenceHandler;
import patterns.PatternPenColorFactory;
import pen.color.PenColorCatalog;
import pen.color.PenColorItem;
import pen.color.TexturePenColor;
import pens.PatternPen;
import pens.Pen;
import pen.legacy.LegacyPenPreference;
import kotlin.jvm.internal.Intrinsics;
import viewmodel.ImageViewModel;
import com.samsung.android.beltetra.R;

public final class PatternPenPreference extends BasePenPreference {
    public final PenColorCatalog penColors;
    public final PreferenceHandler penDrawer;
    public final PreferenceHandler strokeDrawer;
    public final String logTag = "PatternPenPreference";


    public PatternPenPreference(final Context ctx) {
        super(ImageViewModel.Pattern);

        int defaultInternalCode = PenColorCatalog.FOREST_GREEN_COLOR;
        // Insertion order is menu order, and color positions index into it, so a flag that drops
        // an entry shifts every later position. Example: with glass and organic on, water, snack
        // and dynamic gradient sit at 0, 1 and 2; with both off, dynamic gradient is at 0.
        ArrayList builder = new ArrayList();
       
        if (FeatureFlags.glass) {
            // Arguments are the builder, the entry's internal code, its name string, its icon
            // drawable and a color value passed on as given.
            PatternPenColorFactory.addPattern(builder, 1, R.string.pen_pattern_water, R.drawable.pattern_pen_ic_01, -4466440);
        } 
        if (FeatureFlags.organic) {
            PatternPenColorFactory.addPattern(builder, 11, R.string.pen_pattern_snack, R.drawable.pattern_pen_ic_03, -471757);
        }

        PatternPenColorFactory.addPattern(builder, 13, R.string.pen_pattern_dynamic_gradient, R.drawable.dynamic_gradient, -11928660);

        if (FeatureFlags.organic) { 
            PatternPenColorFactory.addPattern(builder, 14, R.string.pen_pattern_fur, R.drawable.fur, -4562647);
        }
        PatternPenColorFactory.addPattern(builder, 15, R.string.pen_pattern_bubble, R.drawable.bubble, -814628);
        PatternPenColorFactory.addPattern(builder, 16, R.string.pen_pattern_light_pink_metal, R.drawable.light_pink_metal, -19283);
        PatternPenColorFactory.addPattern(builder, 17, R.string.pen_pattern_light_purple_metal, R.drawable.light_purple_metal, -2048001);
        PatternPenColorFactory.addPattern(builder, 9, R.string.pen_pattern_coral_metal, R.drawable.coral_metal, -30887);
        PatternPenColorFactory.addPattern(builder, 4, R.string.pen_pattern_pink_metal, R.drawable.pink_metal, -173866);
        PatternPenColorFactory.addPattern(builder, 5, R.string.pen_pattern_white_metal, R.drawable.white_metal, -3289651);

        if (FeatureFlags.particle) {
            // Built directly rather than through addPattern; here the name string comes before
            // internal code 12.
            TexturePenColor texturePenColor = new TexturePenColor(
                true, 
                R.string.pen_pattern_particle, 
                12, 
                R.drawable.pattern_pen_ic_07, 
                -6310
            );
            builder.add(texturePenColor);
        }

        PatternPenColorFactory.addPattern(builder, 7, R.string.pen_pattern_white_straw, R.drawable.pattern_pen_ic_05, -1522023);
        PatternPenColorFactory.addPattern(builder, 8, R.string.pen_pattern_pink_straw, R.drawable.pattern_pen_ic_06, -1006151);
        PatternPenColorFactory.addPattern(builder, 18, R.string.pen_pattern_mosaic, R.drawable.mosaic, -8487298);

        List colors = CommonUtils.sealBuilder(builder);

        java.util.Iterator<TexturePenColor> iterator = colors.iterator();
        
        Object match = null;
        match = null;
        
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // Internal code 13 is the dynamic gradient entry, the one added without any flag
            // check.
            if (((TexturePenColor)element).internalCode != 13)        continue;
                match = element;
                break;
        }
        TexturePenColor defaultColor = (TexturePenColor) match;


        if (defaultColor == null) {
            // Reached only if no entry has code 13; an empty list would make first throw
            // NoSuchElementException.
            defaultColor = (TexturePenColor) CollectionsKt.first(colors);
        }
        PenColorCatalog penColors = new PenColorCatalog(colors, defaultColor);

        LegacyPenPreference penDrawer = new LegacyPenPreference(ctx, penColors);
        LegacyPenPreference strokeDrawer = new LegacyPenPreference(ctx, ImageViewModel.Pattern);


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
    public final Pen createPen(final int penSize, final PenColorItem penColor) {
        // A non-texture color fails this cast, and null fails the check below.
        TexturePenColor texturePenColor = (TexturePenColor)penColor;
        Intrinsics.checkNotNullParameter(texturePenColor, "penColor");
        return new PatternPen(texturePenColor, penSize);
    }
}
