/*
 * Holds the state for building an alert dialog in a host window: the constructor reads layout
 * resource ids and flags from the dialog theme's styled attributes, and public fields collect the
 * title, message, icon, list, custom view and the three buttons' texts, icons and click messages.
 * setButtonMessage turns a click listener into a Message from the weak-target handler, so a press
 * can later be delivered through that handler. The static helpers work on an inflated view tree:
 * they find editable text, centre a lone button, toggle scroll indicators and choose between two
 * candidate panels.
 */
package app.beltetra.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import app.res.Styleables;

import com.arcsoft.libarccommon.R;

public final class AlertDialogController {
    public final int buttonPadding;
    public View contentView;
    public final Context context;
    public Drawable neutralIcon;
    public Drawable positiveIcon;
    public final boolean showTitle;
    public ImageView iconView;
    public Button neutralButton;
    public View customView;
    public ListAdapter listAdapter;
    public Drawable negativeIcon;
    public final int singleChoiceLayout;
    public final WeakTargetHandler dialogHandler;
    public final int listItemLayoutAlt;
    public int checkedItem;
    public final int listLayout;
    public Message neutralMessage;
    public final ArEvent host;
    public NestedScrollView scrollView;
    public Message positiveMessage;
    public TextView messageTextView;
    public Button negativeButton;
    public Drawable iconDrawable;
    public boolean hasCustomView = false;
    public int iconId = 0;
    public CharSequence title;
    public final int buttonPanelStyle;
    public TextView titleView;
    public final Window window;
    public Message negativeMessage;
    public int viewSpacing;
    public CharSequence neutralText;
    public Button positiveButton;
    public final int multiChoiceLayout;
    public CharSequence negativeText;
    public AlertController$RecycleListView listView;
    /**
     * Starts at -1, unlike the resource ids read in the constructor, which fall back to 0 when the
     * theme leaves them unset.
     */
    public int listItemLayout = -1;
    public CharSequence message;
    public ButtonBarAnimator listener;
    public CharSequence positiveText;
    public final FrameListener clickListener = new FrameListener(0, this);

    public AlertDialogController(Context context, ArEvent arEvent, Window window) {
        TypedArray attributes;
        this.context = context;
        this.host = arEvent;
        this.window = window;
        this.dialogHandler = new WeakTargetHandler(arEvent);
        // Resolves Styleables.alertDialog against the theme's alertDialogStyle; each getter below
        // reads by index into that array and falls back to its default (0, or true for the title
        // flag).
        attributes = context.obtainStyledAttributes(null, Styleables.alertDialog, R.attr.alertDialogStyle, 0);
        this.buttonPanelStyle = attributes.getResourceId(0, 0);
        attributes.getResourceId(2, 0);
        this.listLayout = attributes.getResourceId(5, 0);
        this.multiChoiceLayout = attributes.getResourceId(6, 0);
        this.singleChoiceLayout = attributes.getResourceId(9, 0);
        this.listItemLayoutAlt = attributes.getResourceId(4, 0);
        this.showTitle = attributes.getBoolean(8, true);
        this.buttonPadding = attributes.getDimensionPixelSize(1, 0);
        attributes.recycle();
        arEvent.getDelegate().requestWindowFeature(1);
    }

    /**
     * Depth-first search that returns true as soon as the view or any descendant reports it can
     * act as a text editor; children are visited from last to first, and a non-group view ends its
     * branch.
     */
    public static boolean hasEditableText(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        while (childCount > 0) {
            childCount--;
            if (hasEditableText(viewGroup.getChildAt(childCount))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Centres the button horizontally (gravity 1) with weight 0.5 in its row; the cast assumes
     * LinearLayout params, and any other kind throws ClassCastException.
     */
    public static void centerButton(Button button) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.gravity = 1;
        layoutParams.weight = 0.5f;
        button.setLayoutParams(layoutParams);
    }

    /**
     * Shows the top indicator (view2) only while view can still scroll up and the bottom one
     * (view3) only while it can scroll down, using INVISIBLE (4) so layout does not shift; a null
     * indicator is skipped.
     */
    public static void updateScrollIndicators(View view, View view2, View view3) {
        int i = 0;
        if (view2 != null) {
            view2.setVisibility(view.canScrollVertically(-1) ? 0 : 4);
        }
        if (view3 != null) {
            if (!view.canScrollVertically(1)) {
                i = 4;
            }
            view3.setVisibility(i);
        }
    }

    /**
     * When the first view exists, the second is detached from its parent and the first is
     * returned, else the second is returned; either is inflated first if it is a ViewStub, and
     * with both null the result is null.
     */
    public static ViewGroup resolveViewStub(View view, View view2) {
        if (view != null) {
            if (view2 != null) {
                ViewParent parent = view2.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view2);
                }
            }
            return (ViewGroup) (view instanceof ViewStub ? ((ViewStub) view).inflate() : view);
        }
        return (ViewGroup) (view2 instanceof ViewStub ? ((ViewStub) view2).inflate() : view2);
    }

    /**
     * Caps the effective font scale at 1.3: for a pixel size i and fontScale f above 1.3 the size
     * becomes i / f * 1.3 px, e.g. 40 at scale 2.0 gives 26; at 1.3 or below the text is
     * untouched.
     */
    public final void scaleTextSize(TextView textView, int i) {
        float f = this.context.getResources().getConfiguration().fontScale;
        if (f > 1.3f) {
            textView.setTextSize(0, (i / f) * 1.3f);
        }
    }

    /**
     * Maps DialogInterface button ids to fields: -1 positive, -2 negative, -3 neutral; any other
     * id throws IllegalArgumentException. A null listener leaves no message, and setting a text
     * clears that button's icon.
     */
    public final void setButtonMessage(int i, CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        Message buttonMessage;
        if (onClickListener != null) {
            buttonMessage = this.dialogHandler.obtainMessage(i, onClickListener);
        } else {
            buttonMessage = null;
        }
        if (i != -3) {
            if (i != -2) {
                if (i == -1) {
                    this.positiveText = charSequence;
                    this.positiveMessage = buttonMessage;
                    this.positiveIcon = null;
                    return;
                }
                throw new IllegalArgumentException("Button does not exist");
            }
            this.negativeText = charSequence;
            this.negativeMessage = buttonMessage;
            this.negativeIcon = null;
            return;
        }
        this.neutralText = charSequence;
        this.neutralMessage = buttonMessage;
        this.neutralIcon = null;
    }
}
