/*
 * Holds ten views of one layout, five guidelines, two text views and three constraint layouts, in
 * final fields that a subclass sets once through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ObjectPickerTipsBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final TextView findFaceGuide;
    public final Guideline bottomGuideline;
    public final Guideline leftGuideline;
    public final Guideline topGuideline;
    public final ConstraintLayout tips;
    public final Guideline tipsBottomGuideline;
    public final Guideline tipsLeftGuideline;
    public final TextView tipsText;
    public final ConstraintLayout scanGuideBackground;
    public final ConstraintLayout scanGuide;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Arguments bind by position: the first three guidelines go to bottom, left and top in that
     * order, the next two to the tips guidelines, and the three constraint layouts to tips, scan
     * background and scan guide, so a swap between same-typed arguments compiles but binds the
     * wrong view.
     */
    public ObjectPickerTipsBinding(View view, TextView textView, Guideline guideline, Guideline guideline2, Guideline guideline3, ConstraintLayout constraintLayout, Guideline guideline4, Guideline guideline5, TextView textView2, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3) {
        super(null, view, 0);
        this.findFaceGuide = textView;
        this.bottomGuideline = guideline;
        this.leftGuideline = guideline2;
        this.topGuideline = guideline3;
        this.tips = constraintLayout;
        this.tipsBottomGuideline = guideline4;
        this.tipsLeftGuideline = guideline5;
        this.tipsText = textView2;
        this.scanGuideBackground = constraintLayout2;
        this.scanGuide = constraintLayout3;
    }
}
