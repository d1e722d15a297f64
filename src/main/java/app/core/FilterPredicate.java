package app.core;

import android.animation.ValueAnimator;
import android.app.Activity;

import app.capture.CaptureItemViewHolder;
import app.capture.ItemInfo;
import app.gif.CaptureViewItem;
import app.presenter.BaseDrawingPresenter;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.capability.ControlCapability;
import com.samsung.android.camera.core2.node.allInFocus.arcsoft.v1.ArcAllInFocusNode;
import com.samsung.android.camera.core2.node.beauty.samsung.SecBeautyNodeBase;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.function.Predicate;

/**
 * Predicate whose test depends on the kind given at construction.
 */
public final class FilterPredicate implements Predicate {
    /**
     * Selects which test runs; fixed for the lifetime of the predicate.
     */
    public final int kind;

    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Each kind casts obj to its own type, so a mismatched argument throws ClassCastException.
        switch (this.kind) {
            case 0:
                // Keeps every string except the coarse-location permission; a null argument also
                // passes.
                return !Objects.equals((String) obj, (String) "android.permission.ACCESS_COARSE_LOCATION");
            case 1:
                String str = (String) obj;
                // Rejects the empty string and any non-ASCII character; a null argument throws
                // NullPointerException.
                return str.length() > 0 && str.matches("\\p{ASCII}*");
            case 2:
                return !((Activity) obj).isDestroyed();
            // Kinds 2 and 3 test the same thing, as do 8 and 9, and 16 and the default.
            case 3:
                return !((Activity) obj).isDestroyed();
            case 4:
                return ((CaptureViewItem) obj).fileType == 1;
            case 5:
                return ((CaptureViewItem) obj).fileType == 2;
            case 6:
                return ((BaseDrawingPresenter) obj).onBackPressed();
            case 7:
                return ((CaptureItemViewHolder) obj).viewState.selected;
            case 8:
                return ((ItemInfo) obj).selected;
            case 9:
                return ((ItemInfo) obj).selected;
            case 10:
                return ((ValueAnimator) obj).isStarted();
            case 16:
                return ((Future) obj).isDone();
            case 17:
                return ControlCapability.isSMPreviewRange((CamCapabilityContainer.SpecialFunctionsFpsRange) obj);
            case 20:
                return ArcAllInFocusNode.hasDepthInfo((int[]) obj);
            case 21:
                return SecBeautyNodeBase.hasElements((int[]) obj);
            // Any other kind, negatives included, falls through to the Future check of kind 24.
            // The camera framework runs its other tests as its own method references.
            default:
                return ((Future) obj).isDone();
        }
    }
}
