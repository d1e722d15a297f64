/*
 * Holds eleven views of one layout in final fields that a subclass fills once through the
 * constructor; nothing in the class reads or changes them afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;
import com.samsung.android.ardrawing.main.ui.widget.CaptureViewListBottomOverlayView;

public abstract class CaptureViewListBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;
    public final CheckBox allCheckbox;
    /**
     * Receives the root constraint layout, the entry the implementation reads from index 0.
     */
    public final ConstraintLayout previewView;
    public final TextView itemCount;
    public final CaptureViewListView list;
    public final FrameLayout listActionBar;
    public final CaptureViewListBottomOverlayView listBottomOverlay;
    public final ImageView multiSelectionBackButton;
    public final LinearLayout noItemLayout;
    public final Guideline previewBottomGuideline;
    public final Guideline previewTopGuideline;
    public final TextView selectedItemCount;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Arguments are matched by position and several share a type: the two guidelines go to bottom
     * then top, and the first and third text views go to itemCount and selectedItemCount, so
     * swapping two arguments of one type still compiles but binds the wrong view.
     */
    public CaptureViewListBinding(View view, CheckBox checkBox, ConstraintLayout constraintLayout, TextView textView, CaptureViewListView captureViewListView, FrameLayout frameLayout, CaptureViewListBottomOverlayView captureViewListBottomOverlayView, ImageView imageView, LinearLayout linearLayout, Guideline guideline, Guideline guideline2, TextView textView3) {

        // A null component and 0 are passed with the root view.
        super(null, view, 0);
        this.allCheckbox = checkBox;
        this.previewView = constraintLayout;
        this.itemCount = textView;
        this.list = captureViewListView;
        this.listActionBar = frameLayout;
        this.listBottomOverlay = captureViewListBottomOverlayView;
        this.multiSelectionBackButton = imageView;
        this.noItemLayout = linearLayout;
        this.previewBottomGuideline = guideline;
        this.previewTopGuideline = guideline2;
        this.selectedItemCount = textView3;
    }
}
