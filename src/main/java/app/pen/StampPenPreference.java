package app.pen;

import android.util.Log;

import java.util.List;
import java.util.Objects;

import app.support.CommonUtils;
import collections.EmptyList;
import collections.ListUtils;
import com.samsung.android.beltetra.main.ui.view.PenDrawer;
import lazyinit.Lazy;
import pen.color.PenColorMenu;
import pen.legacy.LegacyPenPreference;
import selection.BehaviorSelection;
import stamp.StampImageCatalog;
import stamp.StampType;
import streams.SelectionStream;
import strokes.StrokeSizeMenu;
import subjects.IntSubject;
import util.CollectionUtils;
import viewmodel.ImageViewModel;
import android.content.Context;

/**
 * Stamp preference implemented directly rather than through BasePenPreference: it selects stamp
 * images, and its pen color and stroke size menus are fixed and empty.
 */
public final class StampPenPreference implements PenPreferenceView {
    public final StampImageCatalog stampImages;
    public final PenDrawer stampDrawer;
    public final Lazy selectedStampImagePosition;
    public final Lazy selectedPen;
    public final Lazy stampImageMenu;
    public final BehaviorSelection strokeSizeMenu;
    public final BehaviorSelection penColorMenu;

    public StampPenPreference(final Context ctx) {
        StampImageCatalog stampImageCatalog = new StampImageCatalog();
        this.stampImages = stampImageCatalog;
        // Stamp positions index stampImages.stampImages, the same catalog the drawer is built
        // from.
        this.stampDrawer = new LegacyPenPreference(ctx, stampImageCatalog);

        // Created before penColorMenu and strokeSizeMenu are assigned, so it must not be resolved
        // inside this constructor.
        this.selectedPen = CommonUtils.lazy(new StampStateSupplier(this, 0));


        ImageViewModel penType = ImageViewModel.Stamp;
        List emptyList = EmptyList.INSTANCE;
        // The empty list has no valid index, so -1 is passed as the position.
        PenColorMenu initialPenColorMenu = new PenColorMenu(penType, emptyList, -1);
        int bufferSize = SelectionStream.bufferSize;
        this.penColorMenu = new BehaviorSelection(initialPenColorMenu);
        this.selectedStampImagePosition = CommonUtils.lazy(new StampStateSupplier(this, 1));
        this.stampImageMenu = CommonUtils.lazy(new StampStateSupplier(this, 2));
        StrokeSizeMenu emptyStrokeSizeMenu = StrokeSizeMenu.EMPTY;
        Objects.requireNonNull(emptyStrokeSizeMenu, "item is null");
        BehaviorSelection initialStrokeSizeMenu = new BehaviorSelection(emptyStrokeSizeMenu); 
        this.strokeSizeMenu = initialStrokeSizeMenu;
    }
    
    @Override
    public final void selectPenStrokeSize(final int position) {
        // Stamp preferences have no pen-stroke-size capability — ignore.
        Log.d("StampPenPreference", "Skipping selectPenStrokeSize");

    }

    @Override
    public final SelectionStream getPenColorMenu() {
        return this.penColorMenu;
    }

    @Override
    public final SelectionStream getStampImageMenu() {
        Object lazyValue = this.stampImageMenu.getValue();
        CollectionUtils.checkExpressionNotNull(lazyValue, "<get-stampImageMenu>(...)");
        return (SelectionStream) lazyValue;
    }

    @Override
    public final void selectStampImagePosition(final int selectedPosition) {
        // With no stamp at the position, only an error is logged and nothing changes.
        StampType selectedStamp = (StampType) ListUtils.getOrNull(this.stampImages.stampImages, selectedPosition);
        if (selectedStamp != null) {
            // The drawer is updated first, so it already holds the stamp when the position is
            // emitted.
            this.stampDrawer.setValue(selectedStamp);
            Object lazyValue = this.selectedStampImagePosition.getValue();
            CollectionUtils.checkExpressionNotNull(lazyValue, "<get-selectedStampImagePosition>(...)");
            ((IntSubject) lazyValue).onNext(selectedPosition);
        } else {
            Log.e("StampPenPreference", "selectStampImagePosition: invalid position " + selectedPosition);
        }
    }

    @Override
    public final SelectionStream getStrokeSizeMenu() {
        return this.strokeSizeMenu;
    }

    @Override
    public final SelectionStream getSelectedPen() {
        Object lazyValue = this.selectedPen.getValue();
        CollectionUtils.checkExpressionNotNull(lazyValue, "<get-selectedPen>(...)");
        return (SelectionStream) lazyValue;
    }


    @Override
    public final void selectPenColorPosition(final int position) {
        // Stamp preferences have no pen-color capability — ignore.
        Log.d("StampPenPreference", "Skipping selectPenColorPosition");
    }
}
