/*
 * Provides an on-screen text entry panel whose text is turned into 3D text in the AR scene. The
 * constructor inflates the layout, wires the click targets and sets up two horizontal pickers: a
 * style list and a paged color list. showEditText opens the panel, either reusing a TextEditState
 * loaded by selectText or creating an empty one, pulls colors from the presenter, shows the
 * keyboard and adds a layout listener that keeps the margins and menu in step with the keyboard. A
 * tap on the done button or outside the field copies the editor into that state, asks the AR
 * processor for a placement, builds a MetaData3DText, logs analytics and closes the panel through
 * hideEditText. setPresenter must run before any method that casts the presenter, because they all
 * read colors, engine and settings from it.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.PagerSnapHelper;
import app.text.TextEditState;

import app.presenter.BasePresenter;
import app.contract.TextEditorComponent;
import app.contract.TextEditorView;

import app.ui.listeners.DeferredActionRunnable;
import app.ui.listeners.PageIndicatorHolder;
import app.ui.listeners.SpacingItemDecoration;

import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;

import com.samsung.android.ardrawing.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.util.ColorPageIndicatorView;
import com.samsung.android.ardrawing.main.ui.widget.MultiColorView;
import com.samsung.android.ardrawing.main.ui.widget.RotatableConstraintLayout;
import com.samsung.android.beltetra.main.ui.widget.TextEditorEditText;
import com.samsung.android.arscene.metadata.MetaData3DText;
import com.samsung.android.sdk.SemCompat;

import app.ar.drawing.TextStyleListener;

import app.gif.TextColorItem;
import app.gif.TypefaceItem;

import app.ui.widget.VideoCallback;

import app.handler.UiHandler;

import app.camera.util.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import app.support.CommonUtils;

import app.presenter.EventType;
import app.presenter.TextEditorPresenter;

import app.stats.EventCounter;

import app.settings.ui.CameraSettings;

import app.capture.PenColorAdapter;
import app.capture.TextStyleAdapter;

import app.grid.PageChangeListener;

import app.ar.request.TaskWrapper;

import a6.SpanProperty;

import colors.ColorSelectionCallback;

import util.ViewAnimUtil;
import app.util.ViewAlphaUtils;
/**
 * Takes clicks from its own buttons, style callbacks from the adapters and orientation callbacks
 * from the rotatable base layout. The fields below carry the editor state between those callbacks.
 */
public class TextEditor extends RotatableConstraintLayout implements TextEditorView, TextStyleListener, View.OnClickListener, VideoCallback {
    public static final int ZERO = 0;
    public TextView doneButton;
    public RelativeLayout flexLayout;
    /**
     * Set only while hideEditText runs. It blocks a second hide from starting and makes
     * setTextDoneButtonEnabled ignore calls in the meantime.
     */
    public boolean hiding;
    public LinearLayout mConfigButtonsLayout;
    public RecyclerView mRecyclerView;
    /**
     * Uptime in milliseconds taken when showEditText opens the panel. The done handler compares
     * against it so the panel is not closed within 750 ms of opening.
     */
    public long mShowTime;
    public TextEditorComponent presenter;
    public int orientation = 0;
    public RelativeLayout popupMenuLayout;
    public RelativeLayout recyclerLayout;
    /**
     * Null whenever the panel is closed. selectText sets it to edit existing text, and
     * showEditText creates an empty one when it is still null.
     */
    public TextEditState textEditState;
    public TextEditorEditText editText;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public TextStyleAdapter textStyleAdapter;
    private static final String TAG = "TextEditor";
    public final UiHandler handler = new UiHandler(this, Looper.getMainLooper(), 6);
    public boolean isFaceSelected = false;
    public ImageView styleTextImage;
    public RelativeLayout styleLayoutButton;
    public RecyclerView mColorRecyclerView;
    public PenColorAdapter colorAdapter;
    public RelativeLayout colorLayoutButton;
    public ColorPageIndicatorView mColorsPageIndicator;
    public RelativeLayout alignmentLayoutButton;
    public ImageView alignmentImage;
    public MultiColorView colorButton;
    public RelativeLayout bgLayoutButton;
    public ImageView bgImage;
    /**
     * Position in textStyleAdapter.items, not the style id of the item. It is used both as a list
     * index and as the fontType that gets saved.
     */
    public int textStyleIndex;
    /**
     * Cached visibility of the menu groups, so setTextMenuVisibility only touches the views when
     * the value actually changes.
     */
    public boolean menuVisible = true;
    public boolean bgEnabled = false;
    /**
     * An android.view.Gravity value: 17 is CENTER, 21 is CENTER_VERTICAL|RIGHT and 19 is
     * CENTER_VERTICAL|LEFT. The alignment button cycles through these three.
     */
    public int alignment = 17;
    /**
     * True while the panel accepts edits. hideEditText clears it and showEditText sets it again,
     * and setTextTheme and the done handler refuse to act while it is false.
     */
    public boolean editMode = true;

    /**
     * The context must be an Activity, because the display metrics further down are read through a
     * cast to Activity.
     */
    public TextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.text_editor_layout, this);
        this.doneButton = (TextView) view.findViewById(R.id.text_mode_done_button);
        SemCompat.setButtonShapeEnabled(this.doneButton, true);
        this.doneButton.setOnClickListener(this);
        this.doneButton.setContentDescription(((Object) this.doneButton.getText()) + ", " + getResources().getString(R.string.button));
        this.popupMenuLayout = (RelativeLayout) view.findViewById(R.id.text_editor_popup_menu);
        this.recyclerLayout = (RelativeLayout) view.findViewById(R.id.text_recycler_layout);
        ((RelativeLayout) view.findViewById(R.id.text_main_layout)).setOnClickListener(this);
        this.flexLayout = (RelativeLayout) view.findViewById(R.id.text_flex_layout);
        this.flexLayout.setOnClickListener(this);
        this.editText = (TextEditorEditText) view.findViewById(R.id.text_editor);
        this.mConfigButtonsLayout = (LinearLayout) view.findViewById(R.id.config_buttons_layout);
        this.editText.setOnClickListener(this);
        this.styleTextImage = (ImageView) view.findViewById(R.id.style_text_btn_image);
        this.styleLayoutButton = (RelativeLayout) view.findViewById(R.id.style_layout_btn);
        this.styleLayoutButton.setOnClickListener(this);
        this.colorLayoutButton = (RelativeLayout) view.findViewById(R.id.color_layout_btn);
        this.colorLayoutButton.setOnClickListener(this);
        this.alignmentLayoutButton = (RelativeLayout) view.findViewById(R.id.alignment_layout_btn);
        this.alignmentLayoutButton.setOnClickListener(this);
        this.alignmentImage = (ImageView) view.findViewById(R.id.alignment_btn);
        this.colorButton = (MultiColorView) view.findViewById(R.id.color_btn);
        this.bgLayoutButton = (RelativeLayout) view.findViewById(R.id.bg_layout_btn);
        this.bgLayoutButton.setOnClickListener(this);
        this.bgImage = (ImageView) view.findViewById(R.id.bg_btn);
        // The field keeps a back reference to this editor. Every other control is also registered
        // with this class as its click listener, and onClick tells them apart by view id.
        this.editText.setTextEditor(this);
        this.textStyleAdapter = new TextStyleAdapter(getContext(), this);
        // textStyleIndex is still 0 here, so item 0 is selected first. The default position chosen
        // a few lines below then replaces it.
        setTextStyle(this.textStyleIndex);
        this.mColorRecyclerView = (RecyclerView) view.findViewById(R.id.text_color_recycler_view);
        this.mColorsPageIndicator = (ColorPageIndicatorView) view.findViewById(R.id.text_color_page_indicator);
        Resources resources = getResources();
        ColorSelectionCallback colorSelectionCallback = new ColorSelectionCallback(11, this);
        this.colorAdapter = new PenColorAdapter(resources, colorSelectionCallback);
        this.mColorRecyclerView.setAdapter(this.colorAdapter);
        // The orientation argument 0 is LinearLayoutManager.HORIZONTAL. Together with
        // PagerSnapHelper, the color list scrolls and snaps one page at a time.
        this.mColorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        new PagerSnapHelper().attachToRecyclerView(this.mColorRecyclerView);
        this.mColorRecyclerView.addItemDecoration(new PageChangeListener(new PageIndicatorHolder(this.mColorsPageIndicator, 1)));
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.stickers_font_picker_pallet_id);
        this.mRecyclerView.setAdapter(this.textStyleAdapter);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        int side = getResources().getDimensionPixelSize(R.dimen.font_styles_text_side_margin);
        this.mRecyclerView.addItemDecoration(new SpacingItemDecoration(side, false));
        // Stores the default index, marks that item selected, applies its typeface to the field
        // and sets whether the background button is enabled.
        setTextStyleAdapter(this.textStyleAdapter.findDefaultPosition());
        Log.d(TAG, "updateTextEditorParams");
        // The field is given a square size limit: the smaller of the usable height and the screen
        // width, each minus the side margin on both sides. For example, with a height of 2000, a
        // width of 1080 and a margin of 40, the limit is min(1920, 1000) = 1000 pixels in both
        // directions.
        int textEditorHeight = SystemUtil.getUsableHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.text_editor_area_side_margin) * 2;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int textEditorWidth = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.text_editor_area_side_margin) * 2;
        int textEditorField = Math.min(textEditorHeight, textEditorWidth);
        this.editText.setMaxWidth(textEditorField);
        this.editText.setMaxHeight(textEditorField);
    }

    @Override
    public void setPresenter(BasePresenter basePresenter) {
        // Delegates to the typed overload. A presenter that is not a TextEditorComponent fails the
        // cast here.
        setPresenter((TextEditorComponent) basePresenter);
    }

    /**
     * Stores the presenter and hands it the shared TaskWrapper, creating that singleton on first
     * use. The presenter must be a TextEditorPresenter, because the holder is assigned through
     * that cast.
     */
    public void setPresenter(TextEditorComponent textEditorComponent) {
        this.presenter = textEditorComponent;
        if (TaskWrapper.instance == null) {
            TaskWrapper.instance = new TaskWrapper(1);
        }
        TaskWrapper taskWrapper = TaskWrapper.instance;
        ((TextEditorPresenter) textEditorComponent).textEditorHolder = taskWrapper;
    }

    /**
     * Records the gravity and mirrors it in the field's padding, the icon and the accessibility
     * text. Any value other than 17 or 21 takes the left branch, including 19. For right alignment
     * the start side gets the larger padding and the end side the smaller one, which pushes the
     * text toward the end edge; left alignment swaps the two. Top and bottom padding are the same
     * for every case.
     */
    private void setAlignmentButtonRes(int gravity) {
        Log.v(TAG, "setAlignmentButtonRes : " + gravity);
        this.alignment = gravity;
        int start;
        int top = getResources().getDimensionPixelSize(R.dimen.text_editor_default_top_padding);
        int end;
        int bottom = getResources().getDimensionPixelSize(R.dimen.text_editor_default_bottom_padding);
        switch (gravity) {
            case 17:
                start = getResources().getDimensionPixelSize(R.dimen.text_editor_default_side_padding);
                end = getResources().getDimensionPixelSize(R.dimen.text_editor_default_side_padding);
                this.alignmentImage.setImageResource(R.drawable.ic_align_center);
                break;
            case 21:
                start = getResources().getDimensionPixelSize(R.dimen.text_editor_default_max_padding);
                end = getResources().getDimensionPixelSize(R.dimen.text_editor_default_min_padding);
                this.alignmentImage.setImageResource(R.drawable.ic_align_right);
                break;
            default:
                start = getResources().getDimensionPixelSize(R.dimen.text_editor_default_min_padding);
                end = getResources().getDimensionPixelSize(R.dimen.text_editor_default_max_padding);
                this.alignmentImage.setImageResource(R.drawable.ic_align_left);
                break;
        }
        this.editText.setPadding(start, top, end, bottom);
        this.editText.setGravity(gravity);
        setAlignmentContentDescription(gravity);
    }

    /**
     * Builds a content description of the form "<alignment>, <value>, <button>" and a separate
     * hover text. An unknown gravity is described as left, in the same way as
     * setAlignmentButtonRes.
     */
    private void setAlignmentContentDescription(int gravity) {
        String str;
        String alignStr;
        switch (gravity) {
            case 17:
                alignStr = getResources().getString(R.string.va_center);
                str = getResources().getString(R.string.penhover_center);
                break;
            case 21:
                alignStr = getResources().getString(R.string.va_right);
                str = getResources().getString(R.string.penhover_right);
                break;
            default:
                alignStr = getResources().getString(R.string.va_left);
                str = getResources().getString(R.string.penhover_left);
                break;
        }
        this.alignmentLayoutButton.setContentDescription(getResources().getString(R.string.alignment) + ", " + alignStr + ", " + getResources().getString(R.string.button));
        SemCompat.setHoverPopupType(this.alignmentLayoutButton, 0);
        ViewAnimUtil.setHoverText(this.alignmentLayoutButton, str);
    }

    /**
     * Same pattern for the background toggle: opaque when true, otherwise transparent.
     */
    private void setBgContentDescription(boolean opaque) {
        String str;
        String bgStr;
        if (opaque) {
            bgStr = getResources().getString(R.string.va_opaque);
            str = getResources().getString(R.string.penhover_opaque);
        }
         else {
            bgStr = getResources().getString(R.string.va_transparent);
            str = getResources().getString(R.string.penhover_none);
        }
        this.bgLayoutButton.setContentDescription(getResources().getString(R.string.text_editor_background) + ", " + bgStr + ", " + getResources().getString(R.string.button));
        SemCompat.setHoverPopupType(this.bgLayoutButton, 0);
        ViewAnimUtil.setHoverText(this.bgLayoutButton, str);
    }

    /**
     * Changes only the flag and the icon. The caller has to run setEditTextBackground afterwards,
     * because that method reads bgEnabled to repaint the field.
     */
    private void setBgButtonResources(boolean enabled) {
        this.bgEnabled = enabled;
        if (enabled) {
            this.bgImage.setImageResource(R.drawable.ic_bg_text);
        }
         else {
            this.bgImage.setImageResource(R.drawable.ic_text_only);
        }
    }

    /**
     * A disabled button is dimmed to 40% opacity. bgEnabled itself is left as it was.
     */
    private void setBgButtonEnabled(boolean enabled) {
        this.bgLayoutButton.setEnabled(enabled);
        this.bgImage.setAlpha(enabled ? 1.0F : 0.4F);
    }

    /**
     * Repaints the field from bgEnabled and the style id of the current text style. With the
     * background on, a color is forced to alpha 255; for example, 0x80FF0000 becomes 0xFFFF0000.
     * With the background off, the color becomes 0, which is fully transparent. Style 3 gets no
     * background drawable at all. Every style then takes its text color from getTextColor for the
     * given color and flag.
     */
    private void setEditTextBackground(int color) {
        TextEditorEditText editText = this.editText;
        boolean withBackground = this.bgEnabled;
        int styleId = editText.textStyle.id;
        if (styleId == 5) {
            // Multi-color style: every base color gets its own background and text color
            for (int index = 0; index < editText.colorArray.length; index++) {
                editText.bgColorArray[index] = withBackground ? androidx.core.graphics.ColorUtils.setAlphaComponent(editText.colorArray[index], 255) : 0;
                int[] baseColors = editText.colorArray;
                // Each temp entry is worked out from the last base color, not from the color at
                // the current index.
                editText.tempColorArray[index] = editText.getTextColor(baseColors[baseColors.length - 1], withBackground);
            }
            editText.gradientBackground.setColors(editText.bgColorArray);
            editText.setBackground(editText.gradientBackground);
        } else if (styleId == 3) {
            editText.setBackground(null);
        } else {
            editText.defaultBackground.setColor(withBackground ? androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255) : 0);
            editText.setBackground(editText.defaultBackground);
        }
        editText.setTextColor(editText.getTextColor(color, withBackground));
        editText.invalidate();
    }

    /**
     * Invisible (4) is used rather than gone, so the hidden groups keep their space and the field
     * does not jump. The layout listener calls this on every pass, and the early exit keeps those
     * calls cheap.
     */
    private void setTextMenuVisibility(boolean visible) {
        if (this.menuVisible != visible) {
            int visibility = visible ? 0 : 4;
            this.menuVisible = visible;
            this.mConfigButtonsLayout.setVisibility(visibility);
            this.recyclerLayout.setVisibility(visibility);
            this.popupMenuLayout.setVisibility(visibility);
        }
    }

    /**
     * Clears the selected flag on every item, marks the one at position, and redraws the whole
     * list. The field's typeface and the style button icon are then updated. position must be a
     * valid index into items, otherwise the get call throws.
     */
    private void setTextStyle(int position) {
        TextStyleAdapter adapter = this.textStyleAdapter;
        ArrayList items = adapter.items;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ((TypefaceItem) iterator.next()).selected = false;
        }
        ((TypefaceItem) items.get(position)).selected = true;
        adapter.notifyDataSetChanged();
        TypefaceItem typefaceItem = (TypefaceItem) this.textStyleAdapter.items.get(position);
        this.editText.setTextStyle(typefaceItem);
        this.styleTextImage.setImageResource(typefaceItem.style);
    }

    /**
     * Order matters here: the index is stored first, then the item is selected and applied.
     * Adapter position 3 disables the background button but leaves bgEnabled unchanged.
     */
    private void setTextStyleAdapter(int position) {
        setTextStylePos(position);
        setTextStyle(position);
        setBgButtonEnabled(position != 3);
    }

    private void setTextThemeContentDescription(int position) {
        // getStyleType returns a string resource id, which is resolved into the name used in both
        // texts.
        String fontStr = getResources().getString(this.textStyleAdapter.getStyleType(position));
        String contentDescription = getResources().getString(R.string.font_style) + ", " + fontStr + ", " + getResources().getString(R.string.button);
        String hoverText = getResources().getString(R.string.font_style) + " (" + fontStr + ")";
        this.styleLayoutButton.setContentDescription(contentDescription);
        SemCompat.setHoverPopupType(this.styleLayoutButton, 0);
        ViewAnimUtil.setHoverText(this.styleLayoutButton, hoverText);
    }

    @Override
    public void setSelectedTextColorPosition(int position) {
        // Only the adapter's highlight changes. The content description is refreshed later, by
        // updateColorDescription.
        this.colorAdapter.setSelectedIndex(position);
    }

    @Override
    public void setFaceSelected(boolean faceSelected) {
        this.isFaceSelected = faceSelected;
    }

    @Override
    public void setTextDoneButtonEnabled(boolean enabled) {
        // Calls that arrive while hideEditText runs are ignored, so the button keeps its current
        // state.
        if (!this.hiding) {
            this.doneButton.setEnabled(enabled);
            this.doneButton.setAlpha(enabled ? 1.0F : 0.4F);
        }
    }

    /**
     * Colors are loaded into the presenter before getSelectedTextColors is read. The first entry
     * of that array is used as the base color, so the array must not be empty.
     */
    @Override
    public void setTextTheme(int position) {
        if (!this.editMode) {
            Log.e(TAG, "Attempted to set text theme(position=" + position + ") while it is not in edit mode");
            return;
        }
        this.textStyleIndex = position;
        ((TextEditorPresenter) this.presenter).loadTextColors(getContext(), this.textEditState, position);
        this.editText.setColorArray(((TextEditorPresenter) this.presenter).getSelectedTextColors());
        setTextStyleAdapter(position);
        setEditTextBackground(((TextEditorPresenter) this.presenter).getSelectedTextColors()[0]);
        setTextThemeContentDescription(position);
        this.colorButton.setColorList(((TextEditorPresenter) this.presenter).getSelectedTextColors());
        updateColorDescription();
        this.colorButton.invalidate();
    }

    /**
     * Switches the lower area between the paged color list and the style list. The hidden one is
     * set to gone (8). All four accessibility descriptions are refreshed on each switch.
     */
    public final void setColorPickerMode(boolean colorMode) {
        this.styleLayoutButton.setSelected(!colorMode);
        this.styleTextImage.setSelected(false);
        this.colorButton.setSelected(colorMode);
        setTextThemeContentDescription(this.textStyleIndex);
        setAlignmentContentDescription(this.alignment);
        setBgContentDescription(this.bgEnabled);
        updateColorDescription();
        if (colorMode) {
            this.mColorRecyclerView.setVisibility(0);
            this.mColorsPageIndicator.setVisibility(0);
            PenColorAdapter colorAdapter = this.colorAdapter;
            int selectedIndex = colorAdapter.getSelectedIndex();
            // Scroll to the page that holds the selected color, -1 when nothing is selected
            this.mColorRecyclerView.scrollToPosition(selectedIndex != -1 ? selectedIndex / colorAdapter.itemsPerPage : -1);
            this.mColorRecyclerView.startLayoutAnimation();
            this.mRecyclerView.setVisibility(8);
            return;
        }
        this.mColorRecyclerView.setVisibility(8);
        this.mColorsPageIndicator.setVisibility(8);
        this.mRecyclerView.setVisibility(0);
    }

    /**
     * Opens the panel. The margins are fixed before the view becomes visible, so the first frame
     * is already clear of the keyboard. Rotation follows the device only on non-phone layouts; a
     * phone layout passes a null rotate action.
     */
    public final void showEditText() {
        updateBottomMargin();
        setRotateAction(SystemUtil.isPhoneLayout(getContext()) ? null : this);
        requestLayout();
        ((TextEditorPresenter) this.presenter).setRotationAnimationEnabled(true);
        setVisibility(0);
        // Added again on each call to showEditText. It runs on every layout pass of the tree.
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight = -1;

            @Override
            public void onGlobalLayout() {
                // The keyboard shows or hides: the visible frame changes and the margins follow.
                // Checking the height first keeps the margin update from relaying out every frame.
                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);
                if (frame.height() != visibleHeight) {
                    visibleHeight = frame.height();
                    updateBottomMargin();
                }
                // The menu makes room while the text reaches down to the config buttons.
                showTextMenu(TextEditor.this, !isEditorAboveKeyboard());
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        Log.d(TAG, "showTextEditView");
        this.mShowTime = SystemClock.uptimeMillis();
        // A state set by selectText is kept, so existing text can be edited. Otherwise a fresh
        // state starts from the current style, the current alignment and background, and empty
        // text.
        if (this.textEditState == null) {
            int i = this.textStyleIndex;
            SpannableString spannableString = new SpannableString("");
            TextStyleAdapter textStyleAdapter = this.textStyleAdapter;
            int i2 = this.textStyleIndex;
            this.textEditState = new TextEditState(i, spannableString, ((TypefaceItem) textStyleAdapter.items.get(i2)).typeface, this.alignment, this.bgEnabled);
        }
        ((TextEditorPresenter) this.presenter).loadTextColors(getContext(), this.textEditState, this.textStyleIndex);
        // The freshly loaded colors are also written back into the state, so the state and the
        // field share one color array from here on.
        this.textEditState.colors = ((TextEditorPresenter) this.presenter).getSelectedTextColors();
        this.editText.setColorArray(this.textEditState.colors);
        setEditTextBackground(this.textEditState.colors[0]);
        this.colorButton.setColorList(this.textEditState.colors);
        setTextThemeContentDescription(this.textStyleIndex);
        setAlignmentContentDescription(this.alignment);
        setBgContentDescription(this.bgEnabled);
        updateColorDescription();
        this.editText.setEnabled(true);
        // The text is set before the alignment and the style from the state are applied, so the
        // restored padding and typeface act on the restored text.
        this.editText.setText((SpannableString) this.textEditState.text);
        this.editMode = true;
        setAlignmentButtonRes(this.textEditState.alignment);
        // Restores the saved style position. That also updates textStyleIndex and the enabled
        // state of the background button.
        setTextStyleAdapter(this.textEditState.fontType);
        this.editText.setFocusableInTouchMode(true);
        this.editText.setFocusable(true);
        Log.i(TAG, "showKeyboard");
        if (this.editText != null) {
            this.editText.isKeyboardOff = false;
            // Clearing focus first makes requestFocus a real focus change even if the field
            // already had focus. The soft keyboard is then requested explicitly.
            this.editText.clearFocus();
            this.editText.requestFocus();
            this.editText.setSelectAllOnFocus(false);
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService("input_method");
            manager.showSoftInput(this.editText, 0);
        }
        this.editText.setCursorVisible(true);
        Editable editable = this.editText.getText();
        // Puts the cursor after the last character; for example, with "Hello" the selection is set
        // to 5.
        Selection.setSelection(editable, editable.length());
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
        updateLayoutForOrientation(getResources().getConfiguration().orientation == 2);
    }

    /**
     * Relies on the color adapter having a selected index. The item at that index must be a
     * TextColorItem, and its name is used in both the description and the hover text.
     */
    public final void updateColorDescription() {
        Object colorSet = this.colorAdapter.getItem(this.colorAdapter.getSelectedIndex());
        String currentColor = ((TextColorItem) colorSet).getColorName();
        String contentDescription = getResources().getString(R.string.pen_color) + ", " + currentColor + ", " + getResources().getString(R.string.button);
        String hoverText = getResources().getString(R.string.pen_color) + " (" + currentColor + ")";
        this.colorLayoutButton.setContentDescription(contentDescription);
        SemCompat.setHoverPopupType(this.colorLayoutButton, 0);
        ViewAnimUtil.setHoverText(this.colorLayoutButton, hoverText);
    }

    /**
     * Runs only once per open panel: the hiding and editMode checks skip nested calls and repeat
     * calls. Focus and focusability are dropped only when there is text to protect.
     */
    public final void hideEditText() {
        if (!this.hiding && this.editMode) {
            this.hiding = true;
            if (this.editText != null) {
                this.editText.setCursorVisible(false);
                this.editText.clearComposingText();
                if (this.editText.getText() != null && this.editText.getText().toString().length() > 0) {
                    this.editText.clearFocus();
                    this.editText.setFocusable(false);
                }
                TextEditorEditText editText = this.editText;
                Editable editable = editText.getEditableText();
                editable.clear();
                editText.absoluteSizeController.removeAllSpans(0, editable.length());
                editText.backgroundColorController.removeAllSpans(0, editable.length());
                editText.foregroundColorController.removeAllSpans(0, editable.length());
            }
            // Dropping the state means the next showEditText starts from an empty state unless
            // selectText runs first.
            this.textEditState = null;
            this.editMode = false;
        }
        // Reset outside the if, so the flag is always cleared when the method returns.
        this.hiding = false;
    }

    /**
     * The field's flag is set even when the keyboard is not showing. The hide request itself is
     * only sent when an input method is actually shown.
     */
    public final void hideKeyboard() {
        Log.i(TAG, "hideKeyboard");
        if (this.editText != null) {
            this.editText.isKeyboardOff = true;
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService("input_method");
            if (SystemUtil.isInputMethodShown(getContext())) {
                manager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * The keyboard height is taken as the root view height minus the visible frame height. For
     * example, with a root of 2400 and a frame of 0 to 1500, that gives 900. On a phone layout the
     * bottom margin becomes the larger of that value and the navigation margin. On larger layouts
     * in landscape, the keyboard height goes to the left margin (or to the right margin in reverse
     * landscape) and the bottom margin keeps only the navigation margin.
     */
    public final void updateBottomMargin() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int viewportHeight = r.bottom - r.top;
        int keypadHeight = getRootView().getHeight() - viewportHeight;
        int bottomNavigationHeight = getResources().getDimensionPixelSize(R.dimen.navigation_guideline_bottom_margin);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (SystemUtil.isPhoneLayout(getContext())) {
            int height = Math.max(keypadHeight, bottomNavigationHeight);
            layoutParams.bottomMargin = height;
        }
         else {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            if (SystemUtil.isLandscape(getContext())) {
                if (!SystemUtil.isReverseLandscape(getContext())) {
                    layoutParams.leftMargin = keypadHeight;
                }
                 else {
                    layoutParams.rightMargin = keypadHeight;
                }
                layoutParams.bottomMargin = bottomNavigationHeight;
            }
             else {
                int height2 = Math.max(keypadHeight, bottomNavigationHeight);
                layoutParams.bottomMargin = height2;
            }
            boolean inputMethodShown = SystemUtil.isInputMethodShown(getContext());
            ((TextEditorPresenter) this.presenter).setRotationAnimationEnabled(inputMethodShown);
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Stores the flex mode read by updateLayoutForOrientation. The layout is redone now only when
     * the panel is visible; otherwise showEditText applies it later.
     */
    @Override
    public final void onFlexModeChanged(int mode) {
        this.orientation = mode;
        if (getVisibility() == 0) {
            boolean isLandscape = getResources().getConfiguration().orientation == 2;
            updateLayoutForOrientation(isLandscape);
        }
    }

    /**
     * The playback callbacks of VideoCallback have empty bodies here.
     */
    @Override
    public final void onProgressChanged(float value) {
    }

    @Override
    public final void setPlaying(boolean playing) {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (getVisibility() == 0) {
            boolean isLandscape = orientation == 2;
            updateLayoutForOrientation(isLandscape);
        }
    }

    /**
     * Only a phone layout changes the parameters; other layouts set the same objects back
     * unchanged. With flex mode (orientation not 0), flexLayout is fitted to the camera preview
     * rectangle. In landscape with mode 1 it is raised by the flex top margin; in portrait it also
     * gets flex side margins. Without flex mode it fills the height (-1 is MATCH_PARENT) and takes
     * the normal side margins.
     */
    public final void updateLayoutForOrientation(boolean landscape) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.flexLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) this.doneButton.getLayoutParams();
        int scaledSideMargin = getResources().getDimensionPixelOffset(R.dimen.text_editor_area_side_margin);
        if (SystemUtil.isPhoneLayout(getContext())) {
            if (this.orientation != 0) {
                int flexSideMargin = 0;
                TextEditorPresenter presenter = (TextEditorPresenter) this.presenter;
                // The presenter's activity must be a BelteTraActivity. The preview rectangle
                // depends on the current preview type in the settings.
                Rect previewLayoutRect = ((BelteTraActivity) presenter.activity).previewLayoutManager.getPreviewRect(((CameraSettings) presenter.settings).getPreviewType());
                if (landscape) {
                    if (this.orientation == 1) {
                        layoutParams.topMargin = previewLayoutRect.top - getResources().getDimensionPixelOffset(R.dimen.text_actionbar_top_margin_flex);
                    }
                     else {
                        layoutParams.topMargin = previewLayoutRect.top;
                    }
                }
                 else {
                    flexSideMargin = getResources().getDimensionPixelOffset(R.dimen.text_editor_area_side_margin_flex);
                    layoutParams.topMargin = previewLayoutRect.top - getResources().getDimensionPixelOffset(R.dimen.text_actionbar_top_margin_flex);
                }
                layoutParams.leftMargin = flexSideMargin;
                layoutParams.rightMargin = flexSideMargin;
                layoutParams.height = previewLayoutRect.height();
                int scaledButtonEndMargin = getResources().getDimensionPixelOffset(R.dimen.text_actionbar_button_end_margin_flex);
                buttonParams.setMarginEnd(scaledButtonEndMargin);
            }
             else {
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = scaledSideMargin;
                layoutParams.rightMargin = scaledSideMargin;
                layoutParams.height = -1;
                int scaledButtonEndMargin2 = getResources().getDimensionPixelOffset(R.dimen.text_actionbar_button_end_margin);
                buttonParams.setMarginEnd(scaledButtonEndMargin2);
            }
        }
        this.flexLayout.setLayoutParams(layoutParams);
        this.doneButton.setLayoutParams(buttonParams);
    }

    /**
     * Static entry point that the anonymous layout listener uses to reach the private setter.
     */
    public static void showTextMenu(TextEditor editor, boolean visible) {
        editor.setTextMenuVisibility(visible);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_layout_btn:
                // The order matters: the description and the flag change first, then
                // setEditTextBackground repaints using the new bgEnabled.
                boolean newBgEnabled = !this.bgEnabled;
                Log.d(TAG, "toggleTextBackground : " + this.bgEnabled + " -> " + newBgEnabled);
                setBgContentDescription(newBgEnabled);
                setBgButtonResources(newBgEnabled);
                setEditTextBackground(((TextEditorPresenter) this.presenter).getSelectedTextColors()[0]);
                return;
            case R.id.alignment_layout_btn:
                // Cycles center (17) to right (21) to left (19) and back to center. Any unexpected
                // value goes to center.
                int newByComingAlignment = this.alignment;
                switch (newByComingAlignment) {
                    case 17:
                        newByComingAlignment = 21;
                        break;
                    case 21:
                        newByComingAlignment = 19;
                        break;
                    default:
                        newByComingAlignment = 17;
                        break;
                }
                Log.d(TAG, "toggleTextAlignment : " + this.alignment + " -> " + newByComingAlignment);
                setAlignmentButtonRes(newByComingAlignment);
                return;
            case R.id.color_layout_btn:
                setColorPickerMode(true);
                return;
            case R.id.text_mode_done_button:
            case R.id.text_flex_layout:
            case R.id.text_main_layout: {
                // A tap outside the field commits only when the panel is in edit mode and the done
                // button is enabled.
                if (!this.editMode || !this.doneButton.isEnabled()) {
                    return;
                }
                // Without a selected face, a toast guide event is posted and the panel stays open
                // with its text.
                if (!this.isFaceSelected) {
                    CommonUtils.postEvent(EventType.EVENT_SHOW_FIND_FACE_TOAST_GUIDE);
                    return;
                }
                setRotateAction(null);
                // The committed state is a snapshot: the text, the span list and the color array
                // are copied out of the field.
                this.textEditState.text = new SpannableString(this.editText.getEditableText());
                this.textEditState.typeface = ((TypefaceItem) this.textStyleAdapter.items.get(this.textStyleIndex)).typeface;
                this.textEditState.fontType = this.textStyleIndex;
                this.textEditState.alignment = this.alignment;
                List editorSpans = this.editText.getSpanProperties();
                this.textEditState.spanProperties = new ArrayList<>(editorSpans);
                this.textEditState.colors = this.editText.getColorArray();
                this.textEditState.background = this.bgEnabled;
                hideKeyboard();
                TextEditorPresenter presenter = (TextEditorPresenter) this.presenter;
                TextEditState state = this.textEditState;
                // fontType 3 gives mode 6 regardless of the background setting. Otherwise the mode
                // is 1 with the background on and 0 with it off.
                int textMode = state.fontType == 3 ? 6 : state.background ? 1 : 0;
                CommonEngine engine = (CommonEngine) presenter.engine;
                String text = ((SpannableString) state.text).toString();
                int[] colors = state.colors;
                int fontType = state.fontType;
                int textAlignment = state.alignment;
                List spanProperties = state.spanProperties;
                int size = spanProperties.size();
                // Each span is packed as four ints (value, start, end, as MetaData3DText reads
                // them), the last one is always 17
                int[] spans = new int[size * 4];
                // Worked example: spans (0,3,a) and (3,7,b) pack into [a,0,3,17, b,3,7,17], so the
                // array length is 8.
                for (int index = 0; index < size; index++) {
                    int offset = index * 4;
                    spans[offset] = ((SpanProperty) spanProperties.get(index)).value;
                    spans[offset + 1] = ((SpanProperty) spanProperties.get(index)).start;
                    spans[offset + 2] = ((SpanProperty) spanProperties.get(index)).end;
                    spans[offset + 3] = 17;
                }
                PointF screenPosition = new PointF();
                Vector3f facePosition = new Vector3f(0.0F, 0.0F, 0.0F);
                StringBuilder faceId = new StringBuilder();
                StringBuilder faceInfo = new StringBuilder();
                // When no placement is found, no 3D text is added and dragActive keeps its
                // value, but the analytics events below are still logged.
                if (engine.arProcessor.drawStroke(screenPosition, facePosition, faceId, faceInfo)) {
                    MetaData3DText.Builder builder = new MetaData3DText.Builder();
                    CameraSettings cameraSettings = engine.cameraSettings;
                    // cameraFacing 1 maps to camera type 0, and any other value maps to 1.
                    MetaData3DText.Builder textBuilder = builder.setCameraType(cameraSettings.cameraFacing == 1 ? 0 : 1).setFontType(fontType)
                            .setText(text, textAlignment, spans).setTextColor(colors).setTextMode(textMode);
                    if (engine.arProcessor.dragActive) {
                        textBuilder.setAnchorType(0).setAnchorFaceInfo(faceId.toString(), faceInfo.toString())
                                .setFaceAnchorFirstPosition(facePosition);
                    } else {
                        textBuilder.setAnchorType(1);
                    }
                    // The text is only added when anchoring to a face or when cameraFacing is not 0.
                    // selectedFaceId and the dragActive reset still happen either way.
                    if (engine.arProcessor.dragActive || cameraSettings.cameraFacing != 0) {
                        engine.arProcessor.vizProcessor.add3DText(textBuilder.build(), new Vector2f(screenPosition.x, screenPosition.y));
                    }
                    engine.arProcessor.selectedFaceId = faceId.toString();
                    engine.arProcessor.dragActive = false;
                }
                // The logged color index is shifted by style: style 5 adds 35 and style 3 adds 51.
                // For example, color 4 with style 5 is logged as 39.
                int colorIndex = presenter.selectedColorPosition;
                int style = state.fontType;
                if (style == 5) {
                    colorIndex += 35;
                } else if (style == 3) {
                    colorIndex += 51;
                }
                EventCounter eventCounter = ((BelteTraActivity) presenter.activity).displayMonitor;
                int logAlignment = state.alignment;
                boolean background = state.background;
                eventCounter.colorCount++;
                // Maps 17 to "0", 19 to "1" and 21 to "2". Any other gravity logs null.
                String alignmentValue = logAlignment != 17 ? logAlignment != 19 ? logAlignment != 21 ? null : "2" : "1" : "0";
                ViewAlphaUtils.logEvent("0233", String.valueOf(style));
                ViewAlphaUtils.logEvent("0235", String.valueOf(colorIndex));
                ViewAlphaUtils.logEvent("0234", alignmentValue);
                ViewAlphaUtils.logEvent("0236", !background ? "0" : "1");
                TextEditor editorView = (TextEditor) presenter.view;
                // Closes only when at least 750 ms have passed since showEditText, or when the
                // panel has already left edit mode. A field that can scroll in either direction is
                // closed after a 400 ms delay instead of right away.
                if (SystemClock.uptimeMillis() - editorView.mShowTime >= 750L || !editorView.editMode) {
                    editorView.hideKeyboard();
                    if (!editorView.editText.canScrollVertically(1) && !editorView.editText.canScrollVertically(-1)) {
                        editorView.hideEditText();
                    } else {
                        new Handler().postDelayed(new DeferredActionRunnable(5, editorView), 400L);
                    }
                }
                ((CameraSettings) presenter.settings).setTextMode(0);
                return;
            }
            case R.id.style_layout_btn:
                setColorPickerMode(false);
                return;
            case R.id.text_editor:
                // A tap in the field marks the keyboard as on again after hideKeyboard had turned
                // the flag off.
                this.editText.isKeyboardOff = false;
                return;
            default:
                return;
        }
    }

    /**
     * Compares the bottom of the field's text area (its screen top plus height, minus bottom
     * padding) with the screen top of the config buttons. For example, a top of 300, a height of
     * 800 and padding of 40 give 1060; buttons at 1000 return true, and the layout listener then
     * hides the menu.
     */
    public final boolean isEditorAboveKeyboard() {
        int[] textEditorPos = new int[2];
        this.editText.getLocationOnScreen(textEditorPos);
        int textEditorBottom = (textEditorPos[1] + this.editText.getHeight()) - this.editText.getPaddingBottom();
        int[] keyboardPos = new int[2];
        this.mConfigButtonsLayout.getLocationOnScreen(keyboardPos);
        return keyboardPos[1] < textEditorBottom;
    }

    /**
     * Consumes every touch so that touches on empty areas of the panel do not reach the views
     * beneath it.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Loads an existing text for editing. The state is kept, so the next showEditText reuses its
     * text, style and alignment. Only the colors are applied here, and the first color must exist
     * because it is the background base.
     */
    public final void selectText(TextEditState textEditState) {
        this.textEditState = textEditState;
        int[] colorArray = textEditState.colors;
        Log.d(TAG, "selectText id : " + textEditState.fontType + " color_size : " + colorArray.length);
        this.editText.setColorArray(colorArray);
        setEditTextBackground(colorArray[0]);
        this.colorButton.setColorList(colorArray);
        updateColorDescription();
        this.colorButton.invalidate();
    }

    /**
     * Stores the index only. Selecting the item and applying it is left to setTextStyle.
     */
    private void setTextStylePos(int position) {
        this.textStyleIndex = position;
    }
    
}
