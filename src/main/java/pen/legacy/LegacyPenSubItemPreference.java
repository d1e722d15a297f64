/*
 * Loads and saves the selected solid colour for one pen type as an integer preference keyed by
 * that pen type's id. load() reads the stored colour value, using the catalog default's colour as
 * the fallback, then returns the first catalog colour with that value or the default when none
 * matches. save() writes the chosen entry's colour value under the same key, so a round trip
 * restores an entry with an equal colorValue.
 */
package pen.legacy;

import android.content.Context;
import android.util.Log;

import viewmodel.ImageViewModel;
import app.preference.PreferenceHandler;
import app.support.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import pen.color.PenColorCatalog;
import pen.color.SolidPenColor;

import java.util.Iterator;

public final class LegacyPenSubItemPreference extends PreferenceHandler {
    public final Context context;
    public final ImageViewModel penType;

    public final PenColorCatalog subItems;

    public LegacyPenSubItemPreference(final Context context, final ImageViewModel penType, final PenColorCatalog subItems) {
        super();
        this.context = context;
        this.penType = penType;
        this.subItems = subItems;
    }

    @Override
    public final Object load() {

        Object candidate;
        final int type = this.penType.id;
        final int defaultValue = ((SolidPenColor) this.subItems.defaultColor).colorValue;
        Context context = this.context;

        Intrinsics.checkNotNullParameter(context, "context");
        // Key example: pen type id 4 reads "pref_pen_sub_item_4"; ids 2 and 6 produce the same key
        // names under which LegacyPenPreference stores a texture code and a stamp id.
        int stored = CommonUtils.getPrefInt(defaultValue, context, "pref_pen_sub_item_" + type);
        Log.i("LegacyPenPreferenceHelper", "loadPenSubItemPreference(penType=" + type + ") => " + stored);
        // Stops at the first match, so colours sharing a colorValue collapse to the earliest;
        // exhausting the iterator leaves candidate null.
        Iterator iterator = this.subItems.colors.iterator();
        while (true) {
            if (iterator.hasNext()) {
                candidate = iterator.next();
                if (((SolidPenColor) candidate).colorValue == stored) {
                    break;
                }
            } else {
                candidate = null;
                break;
            }
        }
        SolidPenColor found = (SolidPenColor) candidate;
        // A colour removed from the catalog since it was saved resolves to the default instead of
        // null.
        return found == null ? (SolidPenColor) this.subItems.defaultColor : found;
    }

    @Override
    public final void save(final Object value) {
        final SolidPenColor preference = (SolidPenColor) value;
        Intrinsics.checkNotNullParameter(preference, "preference");
        final int type = this.penType.id;
        Context context = this.context;

        Intrinsics.checkNotNullParameter(context, "context");
        // Only the integer colour value is persisted, not the entry itself.
        final int subItem = preference.colorValue;
        Log.i("LegacyPenPreferenceHelper", "savePenSubItemPreference(penType=" + type + ", subItem=" + subItem + ")");
        CommonUtils.putPrefInt(subItem, this.context, "pref_pen_sub_item_" + type);
    }
}
