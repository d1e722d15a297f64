/*
 * Holds sixteen views of one layout, including a rotatable root, in final fields that a subclass
 * fills once through the constructor; there are no other members besides a constant.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.main.ui.widget.RotatableConstraintLayout;

public abstract class GifSearchBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;
    public final RelativeLayout dataWarningLayout;
    public final ConstraintLayout menu;
    public final FrameLayout menuWrapper;
    public final Button networkSettingButton;
    public final TextView notFoundText;
    public final RecyclerView recycler;
    public final ImageButton searchBackButton;
    /**
     * Declared between the back and close buttons but assigned from the constructor's last
     * parameter.
     */
    public final ImageButton searchButton;
    public final ImageButton searchCloseButton;
    public final RelativeLayout searchLayout;
    public final RelativeLayout searchListLayout;
    public final RelativeLayout searchTotalLayout;
    public final EditText searchView;
    public final ProgressBar stickerProgressBar;
    public final RecyclerView suggestionRecycler;

    /**
     * Typed as a custom rotatable constraint layout; it is the value the implementation reads from
     * index 0.
     */
    public final RotatableConstraintLayout root;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Parameters are positional and many share a type: three image buttons (back, close, then
     * search last, after the root), four relative layouts and two recycler views, so swapping two
     * of one type still compiles but binds the wrong view.
     */
    public GifSearchBinding(View view, RelativeLayout relativeLayout, ConstraintLayout constraintLayout, FrameLayout frameLayout, Button button, TextView textView, RecyclerView recyclerView, ImageButton imageButton, ImageButton imageButton2, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, RelativeLayout relativeLayout4, EditText editText, ProgressBar progressBar, RecyclerView recyclerView2, RotatableConstraintLayout rotatableConstraintLayout, ImageButton imageButton3) {

        // A null component and 0 accompany the root view.
        super(null, view, 0);
        this.dataWarningLayout = relativeLayout;
        this.menu = constraintLayout;
        this.menuWrapper = frameLayout;
        this.networkSettingButton = button;
        this.notFoundText = textView;
        this.recycler = recyclerView;
        this.searchBackButton = imageButton;
        // The second image-button parameter is the close button, not the search button.
        this.searchCloseButton = imageButton2;
        this.searchLayout = relativeLayout2;
        this.searchListLayout = relativeLayout3;
        this.searchTotalLayout = relativeLayout4;
        this.searchView = editText;
        this.stickerProgressBar = progressBar;
        this.suggestionRecycler = recyclerView2;
        this.root = rotatableConstraintLayout;
        this.searchButton = imageButton3;
    }
}
