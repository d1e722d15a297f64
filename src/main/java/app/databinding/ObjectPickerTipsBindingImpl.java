/*
 * Concrete binding for that layout. A static map gives eleven ids the indexes 1 to 11; the public
 * constructor passes the root and map to F, casts the returned entries into the parent's ten
 * fields, type-checks one animation view that has no field, tags the root and sets the dirty bits
 * before G runs. B and C clear and test those bits under this object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.ardrawing.R;

public final class ObjectPickerTipsBindingImpl extends ObjectPickerTipsBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;


    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.notifier_common_top_guideline, 1);
        sparseIntArray.put(R.id.notifier_common_bottom_guideline, 2);
        sparseIntArray.put(R.id.notifier_common_left_guideline, 3);
        sparseIntArray.put(R.id.find_face_guide, 4);
        sparseIntArray.put(R.id.scan_guide_background, 5);
        sparseIntArray.put(R.id.scan_guide_content, 6);
        sparseIntArray.put(R.id.scan_guide_image, 7);
        sparseIntArray.put(R.id.object_picker_tips, 8);
        sparseIntArray.put(R.id.object_picker_tips_bottom_guideline, 9);
        sparseIntArray.put(R.id.object_picker_tips_left_guideline, 10);
        sparseIntArray.put(R.id.object_picker_tips_text, 11);
    }

    public ObjectPickerTipsBindingImpl(View view) {
        // 12 is the highest index, 11, plus one slot for the root at index 0, which is cast to a
        // constraint layout.
        this(view, ViewDataBinding.F(view, 12, sViewsWithIds));
    }

    private ObjectPickerTipsBindingImpl(View view, Object[] bindings) {
        // The map lists the top, bottom and left guidelines as 1, 2, 3, but the parent takes
        // bottom, left, top, so the indexes passed are 2, 3, 1; likewise index 6, the content id,
        // becomes scanGuide.
        super(view, (TextView) bindings[4], (Guideline) bindings[2], (Guideline) bindings[3], (Guideline) bindings[1], (ConstraintLayout) bindings[8], (Guideline) bindings[9], (Guideline) bindings[10], (TextView) bindings[11], (ConstraintLayout) bindings[5], (ConstraintLayout) bindings[6]);
        this.mDirtyFlags = -1L;
        // View without a field in the binding; cast only to check its type.
        LottieAnimationView scanGuideImage = (LottieAnimationView) bindings[7];
        ((ConstraintLayout) bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        G();
    }

    @Override
    public final void B() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean C() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

}
