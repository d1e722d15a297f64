/*
 * Loads and saves one pen setting as an integer preference, with the setting chosen by kind at
 * construction. Each constructor fixes both kind and the type of target: an ImageViewModel for
 * stroke size, a StampImageCatalog for the pen type 6 sub item, or a PenColorCatalog for the pen
 * type 2 sub item. load() reads the stored integer and, for the catalogs, maps it back to the
 * matching entry. save() writes the id or code that load() later matches, and both log each
 * access.
 */
package pen.legacy;

import android.content.Context;
import android.util.Log;

import viewmodel.ImageViewModel;
import app.preference.PreferenceHandler;
import app.support.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import pen.color.PenColorCatalog;
import pen.color.TexturePenColor;
import stamp.StampImageCatalog;
import stamp.StampType;

import java.util.Iterator;

public final class LegacyPenPreference extends PreferenceHandler {
	// 0: stroke size, 1: sub item of pen type 6, 2: sub item of pen type 2
	public final int kind;
	public final Context context;

	/**
	 * Its runtime type must match kind, because load and save cast it unchecked; a mismatch throws
	 * ClassCastException.
	 */
	public final Object target;


	public LegacyPenPreference(final Context context, final ImageViewModel viewModel) {
		this.kind = 0;
		this.context = context;
		this.target = viewModel;
	}
	
	public LegacyPenPreference(final Context context, final PenColorCatalog catalog) {
		this.kind = 2;
		this.context = context;
		this.target = catalog;
	}

	public LegacyPenPreference(final Context context, final StampImageCatalog catalog) {
		this.kind = 1;
		this.context = context;
		this.target = catalog;
	}

	@Override
	public final Object load() {

		Object found = null;
		switch(this.kind) {
			case 0: {
				final int penType = ((ImageViewModel) this.target).id;
				final Context context = this.context;
				Intrinsics.checkNotNullParameter(context, "context");
				// The key is per pen type, so id 3 reads "pref_pen_stroke_3"; 10 sits in the
				// argument position where the other branches pass their catalog default.
				final Integer strokeSize = Integer.valueOf(CommonUtils.getPrefInt(10, context, "pref_pen_stroke_" + penType));
				Log.i("LegacyPenPreferenceHelper", "loadPenStrokeSizePreference(penType=" + penType + ") => " + strokeSize.intValue());
				return strokeSize;
			}
			
			case 1: {
				StampImageCatalog catalog = ((StampImageCatalog) target);

				final int defaultId = catalog.defaultStamp.id;
				final Context context = this.context;
				Intrinsics.checkNotNullParameter(context, "context");
				// The default stamp's id is passed as the fallback, so with nothing stored the
				// search below finds the default stamp if it is in stampImages.
				final int stored = CommonUtils.getPrefInt(defaultId, context, "pref_pen_sub_item_6");
				Log.i("LegacyPenPreferenceHelper", "loadPenSubItemPreference(penType=6) => " + stored);
				// Linear search for the first stamp whose id equals the stored value; with
				// duplicate ids the earliest entry wins.
				Iterator iterator = catalog.stampImages.iterator();
				while (iterator.hasNext()) {
					Object candidate = iterator.next();
					if (((StampType) candidate).id == stored) {
						found = candidate;
						break;
					}
				}
				StampType stamp = (StampType) found;
				// A stored id that is no longer in the catalog resolves to defaultStamp rather
				// than null.
				if (stamp == null) {
					return catalog.defaultStamp;
				}
				return stamp;
			}
			
			// Every kind other than 0 and 1 lands here; the PenColorCatalog constructor sets 2.
			default: {
				PenColorCatalog catalog = (PenColorCatalog) target;

				// defaultColor is cast to TexturePenColor, so this catalog must hold texture
				// colours; matching uses internalCode, the same value save writes.
				final int defaultCode = ((TexturePenColor) catalog.defaultColor).internalCode;
				final Context context = this.context;
				Intrinsics.checkNotNullParameter(context, "context");
				final int stored = CommonUtils.getPrefInt(defaultCode, context, "pref_pen_sub_item_2");
				Log.i("LegacyPenPreferenceHelper", "loadPenSubItemPreference(penType=2) => " + stored);
				Iterator iterator = catalog.colors.iterator();
				while (iterator.hasNext()) {
					Object candidate = iterator.next();
					if (((TexturePenColor) candidate).internalCode == stored) {
						found = candidate;
						break;
					}
				}
				TexturePenColor color = (TexturePenColor) found;
				return color == null ? (TexturePenColor) catalog.defaultColor : color;
			}
			
			
		}
	}

	@Override
	public final void save(final Object value) {

		final String tag = "LegacyPenPreferenceHelper";
		switch(this.kind) {
			case 0: {
				// value must be a Number and only its int value is stored, so a Long or Double is
				// narrowed.
				int strokeSize = ((Number) value).intValue();
				int penType = ((ImageViewModel) this.target).id;
				Intrinsics.checkNotNullParameter(this.context, "context");
				Log.i(tag, "savePenStrokeSizePreference(penType=" + penType + ", strokeSize=" + strokeSize + ")");
				CommonUtils.putPrefInt(strokeSize, this.context, "pref_pen_stroke_" + penType);
				return ;
			}
			
			case 1: {
				// Only the stamp's id is persisted, which load later matches against the catalog.
				StampType preference = (StampType) value;
				Intrinsics.checkNotNullParameter(preference, "preference");
				Intrinsics.checkNotNullParameter(this.context, "context");
				int subItem = preference.id;
				Log.i(tag, "savePenSubItemPreference(penType=6, subItem=" + subItem + ")");
				CommonUtils.putPrefInt(subItem, this.context, "pref_pen_sub_item_6");
				return ;
				
			}
			
			default: {
				TexturePenColor preference = ((TexturePenColor) value);
				Intrinsics.checkNotNullParameter(preference, "preference");
				Intrinsics.checkNotNullParameter(this.context, "context");
				int subItem = preference.internalCode;
				Log.i(tag, "savePenSubItemPreference(penType=2, subItem=" + subItem + ")");
				CommonUtils.putPrefInt(subItem, this.context, "pref_pen_sub_item_2");
				return ;
			}
				
				
		}
		
	}
}
