package app.pen;

import android.util.Log;

import java.util.Objects;

import app.support.CommonUtils;
import collections.ListUtils;
import com.samsung.android.beltetra.main.ui.view.PenDrawer;
import lazyinit.Lazy;
import pen.color.PenColorCatalog;
import pen.color.PenColorItem;
import pens.Pen;
import selection.BehaviorSelection;
import stamp.StampImageMenu;
import streams.SelectionStream;
import subjects.IntSubject;
import util.CollectionUtils;
import viewmodel.ImageViewModel;

/**
 * Pen preference whose color menu, stroke-size menu, selected pen and selected color position come
 * from PenStateSupplier lazies; its stamp image menu always holds StampImageMenu.EMPTY.
 */
public abstract class BasePenPreference implements PenPreferenceView {
    public final ImageViewModel penType;
    public final BehaviorSelection stampImageMenu;
    public final Lazy strokeSizeMenu;
    public final Lazy selectedPenColorPosition;
    public final Lazy selectedPen;
    public final Lazy penColorMenu;


    public BasePenPreference(ImageViewModel penType) {
        this.penType = penType;

        // Subclass fields returned by the abstract getters are still null while this constructor
        // runs, so none of these lazies may be resolved here.
        this.selectedPen = CommonUtils.lazy(new PenStateSupplier(this, 1));
        this.selectedPenColorPosition = CommonUtils.lazy(new PenStateSupplier(this, 2));

        // Pen preferences have no stamp images: the stamp image menu only holds the empty menu.
        StampImageMenu emptyStampImageMenu = StampImageMenu.EMPTY;
        int bufferSize = SelectionStream.bufferSize;
        Objects.requireNonNull(emptyStampImageMenu, "item is null");
        SelectionStream initialStampImageMenu = new BehaviorSelection(emptyStampImageMenu);
        this.stampImageMenu = (BehaviorSelection) initialStampImageMenu;
        this.penColorMenu = CommonUtils.lazy(new PenStateSupplier(this, 0));
        this.strokeSizeMenu = CommonUtils.lazy(new PenStateSupplier(this, 3));
    }


    @Override
    public final void selectPenStrokeSize(final int selectedPosition) {
        // The position reaches the stroke drawer without a range check.
        getStrokeDrawer().setValue(selectedPosition);
    }

    @Override
    public final SelectionStream getPenColorMenu() {
        Object lazyValue = penColorMenu.getValue();
        CollectionUtils.checkExpressionNotNull(lazyValue, "<get-penColorMenu>(...)");
        return (SelectionStream) lazyValue;
    }

    @Override
    public final SelectionStream getStampImageMenu() {
        return this.stampImageMenu;
    }

    @Override
    public final void selectStampImagePosition(final int selectedPosition) {
        // Pen preferences have no stamp selection capability — ignore.
        Log.d(getLogTag(), "Skipping selectStampImagePosition");
    }

    @Override
    public final SelectionStream getStrokeSizeMenu() {
        Object lazyValue = strokeSizeMenu.getValue();
        CollectionUtils.checkExpressionNotNull(lazyValue, "<get-strokeSizeMenu>(...)");
        return (SelectionStream) lazyValue;
    }

    @Override
    public final SelectionStream getSelectedPen() {
        Object lazyValue = selectedPen.getValue();
        CollectionUtils.checkExpressionNotNull(lazyValue, "<get-selectedPen>(...)");
        return (SelectionStream) lazyValue;
    }

    @Override
    public final void selectPenColorPosition(final int position) {
        // When no color exists at the position, only an error is logged and nothing changes.
        PenColorItem penColor = (PenColorItem) ListUtils.getOrNull(getPenColors().colors, position);
        if (penColor != null) {
            // The drawer is set first, so it already holds the color when the position is emitted.
            getPenDrawer().setValue(penColor);
            Object lazyValue = selectedPenColorPosition.getValue();
            CollectionUtils.checkExpressionNotNull(lazyValue, "<get-selectedPenColorPosition>(...)");
            ((IntSubject) lazyValue).onNext(position);
        } else {
            Log.e(getLogTag(), "selectPenColorPosition: invalid position " + position);
        }
    }


    // Subclass contract
    public abstract PenColorCatalog getPenColors();
    public abstract PenDrawer getPenDrawer();
    public abstract PenDrawer getStrokeDrawer();
    public abstract String getLogTag();
    /**
     * Subclasses cast the color to their own color type, so it must come from their catalog.
     */
    public abstract Pen createPen(int size, PenColorItem penColor);
}
