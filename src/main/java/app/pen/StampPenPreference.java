/*
 * Implements the preference view for stamps directly rather than through BasePenPreference. It
 * offers a stamp image menu and a selected-pen stream, while its color and stroke-size menus are
 * fixed single-value streams and the color and stroke-size selectors only log. Choosing a stamp
 * stores the StampType in a LegacyPenPreference built over the stamp catalog, then emits the
 * position to a lazily held processor. The lazily held values come from StampStateSupplier
 * instances bound to this object.
 */
package app.pen;

import android.util.Log;

import java.util.Collections;

import app.support.CommonUtils;
import app.pen.stroke.StrokeState;
import app.preference.PreferenceHandler;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import pen.color.PenColorMenu;
import pen.legacy.LegacyPenPreference;
import stamp.StampImageCatalog;
import stamp.StampType;
import viewmodel.ImageViewModel;
import android.content.Context;

public final class StampPenPreference implements PenPreferenceView {
    public final StampImageCatalog stampImages;
    public final PreferenceHandler stampDrawer;
    public final Lazy selectedStampImagePosition;
    public final Lazy selectedPen;
    public final Lazy stampImageMenu;
    public final Flowable strokeSizeMenu;
    public final Flowable penColorMenu;

    public StampPenPreference(final Context ctx) {
        StampImageCatalog stampImageCatalog = new StampImageCatalog();
        this.stampImages = stampImageCatalog;
        this.stampDrawer = new LegacyPenPreference(ctx, stampImageCatalog);

        // Each supplier gets this instance and its own code: 0 for the selected pen, 1 for the
        // selected position and 2 for the image menu.
        this.selectedPen = CommonUtils.lazy(new StampStateSupplier(this, 0));


        // The color menu has the Stamp type, no colors and -1 as its selected position, since
        // there is nothing to select.
        this.penColorMenu = Flowable.just(new PenColorMenu(ImageViewModel.Stamp, Collections.emptyList(), -1));
        this.selectedStampImagePosition = CommonUtils.lazy(new StampStateSupplier(this, 1));
        this.stampImageMenu = CommonUtils.lazy(new StampStateSupplier(this, 2));
        this.strokeSizeMenu = Flowable.just(StrokeState.EMPTY);
    }
    
    @Override
    public final void selectPenStrokeSize(final int position) {
        // Stamp preferences have no pen-stroke-size capability — ignore.
        Log.d("StampPenPreference", "Skipping selectPenStrokeSize");

    }

    @Override
    public final Flowable getPenColorMenu() {
        return this.penColorMenu;
    }

    @Override
    public final Flowable getStampImageMenu() {
        Object lazyValue = this.stampImageMenu.getValue();
        Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-stampImageMenu>(...)");
        return (Flowable) lazyValue;
    }

    @Override
    public final void selectStampImagePosition(final int selectedPosition) {
        // getOrNull returns null for negative or too-large positions, which are logged and leave
        // the drawer and the position stream unchanged.
        StampType selectedStamp = (StampType) CollectionsKt.getOrNull(this.stampImages.stampImages, selectedPosition);
        if (selectedStamp != null) {
            this.stampDrawer.setValue(selectedStamp);
            // The stamp is stored before the position is emitted; this lazily held value is cast
            // to BehaviorProcessor, unlike the ones the Flowable getters unwrap.
            Object lazyValue = this.selectedStampImagePosition.getValue();
            Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-selectedStampImagePosition>(...)");
            ((BehaviorProcessor) lazyValue).onNext(selectedPosition);
        } else {
            Log.e("StampPenPreference", "selectStampImagePosition: invalid position " + selectedPosition);
        }
    }

    @Override
    public final Flowable getStrokeSizeMenu() {
        return this.strokeSizeMenu;
    }

    @Override
    public final Flowable getSelectedPen() {
        Object lazyValue = this.selectedPen.getValue();
        Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-selectedPen>(...)");
        return (Flowable) lazyValue;
    }


    @Override
    public final void selectPenColorPosition(final int position) {
        // Stamp preferences have no pen-color capability — ignore.
        Log.d("StampPenPreference", "Skipping selectPenColorPosition");
    }
}
