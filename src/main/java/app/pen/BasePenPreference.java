/*
 * Holds the state shared by the pen-type preferences: NeonPenPreference, PatternPenPreference,
 * RegularPenPreference and ThreeDPenPreference extend it and supply the color catalog, two
 * preference handlers, a log tag and a pen factory. Menu and selected-pen streams are lazily held
 * values from PenStateSupplier instances bound to this object, and the getters unwrap them as
 * Flowables. Selecting a color writes the item to the pen handler, then pushes its position into
 * the selected-position processor. Stamp calls are ignored.
 */
package app.pen;

import android.util.Log;

import app.support.CommonUtils;
import app.preference.PreferenceHandler;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import pen.color.PenColorCatalog;
import pen.color.PenColorItem;
import pens.Pen;
import stamp.StampImageMenu;
import viewmodel.ImageViewModel;

public abstract class BasePenPreference implements PenPreferenceView {
    /**
     * Pen type passed up by each subclass; PenMenuMapper reads it when building a color menu.
     */
    public final ImageViewModel penType;
    public final Flowable stampImageMenu;
    public final Lazy strokeSizeMenu;
    public final Lazy selectedPenColorPosition;
    public final Lazy selectedPen;
    public final Lazy penColorMenu;


    public BasePenPreference(ImageViewModel penType) {
        this.penType = penType;

        // Each supplier gets this instance and its own code from 0 to 3; the getters cast the
        // values to Flowable, while selectPenColorPosition casts the code 2 value to
        // BehaviorProcessor.
        this.selectedPen = CommonUtils.lazy(new PenStateSupplier(this, 1));
        this.selectedPenColorPosition = CommonUtils.lazy(new PenStateSupplier(this, 2));

        // Pen preferences have no stamp images: the stamp image menu only holds the empty menu.
        this.stampImageMenu = Flowable.just(StampImageMenu.EMPTY);
        this.penColorMenu = CommonUtils.lazy(new PenStateSupplier(this, 0));
        this.strokeSizeMenu = CommonUtils.lazy(new PenStateSupplier(this, 3));
    }


    @Override
    public final void selectPenStrokeSize(final int selectedPosition) {
        // The position is stored as given, with no range check here.
        getStrokeDrawer().setValue(selectedPosition);
    }

    @Override
    public final Flowable getPenColorMenu() {
        Object lazyValue = penColorMenu.getValue();
        Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-penColorMenu>(...)");
        return (Flowable) lazyValue;
    }

    @Override
    public final Flowable getStampImageMenu() {
        return this.stampImageMenu;
    }

    @Override
    public final void selectStampImagePosition(final int selectedPosition) {
        // Pen preferences have no stamp selection capability — ignore.
        Log.d(getLogTag(), "Skipping selectStampImagePosition");
    }

    @Override
    public final Flowable getStrokeSizeMenu() {
        Object lazyValue = strokeSizeMenu.getValue();
        Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-strokeSizeMenu>(...)");
        return (Flowable) lazyValue;
    }

    @Override
    public final Flowable getSelectedPen() {
        Object lazyValue = selectedPen.getValue();
        Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-selectedPen>(...)");
        return (Flowable) lazyValue;
    }

    @Override
    public final void selectPenColorPosition(final int position) {
        // getOrNull yields null for a negative position or one past the end, so such input is only
        // logged and changes nothing.
        PenColorItem penColor = (PenColorItem) CollectionsKt.getOrNull(getPenColors().colors, position);
        if (penColor != null) {
            getPenDrawer().setValue(penColor);
            Object lazyValue = selectedPenColorPosition.getValue();
            Intrinsics.checkNotNullExpressionValue(lazyValue, "<get-selectedPenColorPosition>(...)");
            ((BehaviorProcessor) lazyValue).onNext(position);
        } else {
            Log.e(getLogTag(), "selectPenColorPosition: invalid position " + position);
        }
    }


    // Subclass contract
    public abstract PenColorCatalog getPenColors();
    public abstract PreferenceHandler getPenDrawer();
    public abstract PreferenceHandler getStrokeDrawer();
    public abstract String getLogTag();
    /**
     * PenMenuMapper calls this with the size and color item it combines from the streams.
     */
    public abstract Pen createPen(int size, PenColorItem penColor);
}
