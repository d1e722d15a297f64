/*
 * Builds the palette of text colors for the current text font type, keeps the chosen entry in sync
 * with the view and a per-type preference, and shows or hides the text editor as the text-mode
 * camera setting changes. loadTextColors must run before any color click, because it stores the
 * TextEditState that onClickTextColor writes the chosen colors into and reads the type from. Both
 * methods map type 3 and 5 to their own preference key and every other type to key 1, so a saved
 * position is always read back against the same list. onStart and onStop add and remove the
 * text-mode listener, and onDestroy takes input away from the editor.
 */
package app.presenter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ar.drawing.BaseListener;
import app.settings.ui.CameraSettings;
import app.ar.drawing.CaptureStrings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.SettingKey;
import app.ar.request.TaskWrapper;
import app.contract.TextEditorComponent;
import app.contract.TextEditorView;
import app.gif.TextColorItem;
import app.support.CommonUtils;
import app.text.TextEditState;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.TextEditor;

import java.util.ArrayList;
import java.util.List;

public final class TextEditorPresenter extends BaseDrawingPresenter implements TextEditorComponent, EventSink {
    /**
     * Shared zero-length result for getSelectedTextColors when nothing is selected, so callers get
     * an empty array rather than null.
     */
    public static final int[] EMPTY_COLORS = new int[0];

    public TaskWrapper textEditorHolder;
    /**
     * Set by loadTextColors; onClickTextColor dereferences it, so a click before the palette is
     * loaded would fail.
     */
    public TextEditState textState;
    /**
     * Starts as an empty immutable list and is replaced whole by loadTextColors; entries are read
     * back as TextColorItem.
     */
    public List textColors = List.of();
    /**
     * -1 means no selection; after loadTextColors it is always a valid index into textColors.
     */
    public int selectedColorPosition = -1;

    public TextEditorPresenter(DrawingHost drawingModeHost,
                               BaseListener settings,
                               TextEditorView view) {
        super(drawingModeHost, settings, view);
    }

    /**
     * The mode becomes the state's font type, which picks the palette: 5 gives two-color gradient
     * entries, 3 gives two-color outline entries, and any other value gives single-color entries.
     * The saved position for that mode is restored and clamped, then both the list and the
     * position are handed to the editor's color adapter.
     */
    public final void loadTextColors(Context context, TextEditState state, int mode) {
        this.textState = state;
        this.textState.fontType = mode;

        // Filled in display order; the adapter position and the stored preference value both index
        // into this list.
        ArrayList result = new ArrayList<>();

        int prefKey;
        // Each add call stores the named entry in the list and returns the name of the next entry
        if (mode == 5) {
            String name = context.getString(R.string.text_gradient_purple_to_green);
            // Each call pairs the name in hand with this color pair, so the first entry gets the
            // name fetched just above and the last call's return value is used by the final entry
            // below.
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#AF93F6"), Color.parseColor("#31ADA3")}, result, context, R.string.text_gradient_light_green_to_pink);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#A0FCE4"), Color.parseColor("#FF9595")}, result, context, R.string.text_gradient_green_to_light_green);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#CBEA92"), Color.parseColor("#7DE9D9")}, result, context, R.string.text_gradient_yellow_to_dark_pink);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#EDBF5A"), Color.parseColor("#E65593")}, result, context, R.string.text_gradient_pink_to_light_blue);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#F698F1"), Color.parseColor("#80C9EA")}, result, context, R.string.text_gradient_light_pink_to_dark_blue);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#ECC8C8"), Color.parseColor("#4068AE")}, result, context, R.string.text_gradient_purple_to_orange);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#A465EB"), Color.parseColor("#F3947D")}, result, context, R.string.text_gradient_pink_to_brown);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#EFCBCB"), Color.parseColor("#733C2B")}, result, context, R.string.text_gradient_blue_to_green);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#4192E6"), Color.parseColor("#33D3AF")}, result, context, R.string.text_gradient_purple_to_yellow);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#8A69D4"), Color.parseColor("#FFF36D")}, result, context, R.string.text_gradient_red_to_brown);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#FF4D58"), Color.parseColor("#E1825D")}, result, context, R.string.text_gradient_dark_pink_to_light_pink);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#FF30BF"), Color.parseColor("#E986E7")}, result, context, R.string.text_gradient_blue_to_light_green);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#267ED9"), Color.parseColor("#A8DBBD")}, result, context, R.string.text_gradient_white_to_black);
            int[] lastColors = {Color.parseColor("#FFFFFF"), Color.parseColor("#3D3D3D")};
            // The last name returned by the chain is added directly, giving 14 gradient entries in
            // all.
            result.add(new TextColorItem(name, lastColors, true));
            prefKey = CommonUtils.getPrefInt(0, context, "pref_text_color_5");
        } else if (mode == 3) {
            String name = context.getString(R.string.text_outline_light_purple_with_dark_purple);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#A987FF"), Color.parseColor("#342263")}, result, context, R.string.text_outline_light_green_with_pink);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#A0FCE4"), Color.parseColor("#FF9595")}, result, context, R.string.text_outline_light_green_with_dark_green);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#CBEA92"), Color.parseColor("#02957F")}, result, context, R.string.text_outline_yellow_with_dark_purple);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#EDBF5A"), Color.parseColor("#4600BC")}, result, context, R.string.text_outline_pink_with_navy_blue);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#F698F1"), Color.parseColor("#107BAB")}, result, context, R.string.text_outline_light_pink_with_dark_blue);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#ECC8C8"), Color.parseColor("#4068AE")}, result, context, R.string.text_outline_orange_with_purple);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#F3947D"), Color.parseColor("#A465EB")}, result, context, R.string.text_outline_pink_with_dark_blue);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#EFCBCB"), Color.parseColor("#372B73")}, result, context, R.string.text_outline_lime_green_with_green);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#5FFFB0"), Color.parseColor("#33D3AF")}, result, context, R.string.text_outline_yellow_with_purple);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#FFF36D"), Color.parseColor("#8A69D4")}, result, context, R.string.text_outline_light_orange_with_red);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#FFA17C"), Color.parseColor("#FF4D58")}, result, context, R.string.text_outline_light_pink_with_dark_pink);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#E986E7"), Color.parseColor("#FF30BF")}, result, context, R.string.text_outline_light_green_with_blue);
            name = CaptureStrings.addColorsItem(name, new int[]{Color.parseColor("#A8DBBD"), Color.parseColor("#267ED9")}, result, context, R.string.text_outline_white_with_black);
            int[] lastColors = {Color.parseColor("#FFFFFF"), Color.parseColor("#3D3D3D")};
            // Same chaining as the gradient list, again ending with 14 entries.
            result.add(new TextColorItem(name, lastColors, true));
            prefKey = CommonUtils.getPrefInt(0, context, "pref_text_color_3");
        } else {
            // The single-color list is built in two runs: 30 chained calls plus the entry at the
            // end of this run, then 4 entries in the second run, 35 in total.
            String colorData = context.getString(R.string.pen_color_red);
            colorData = CaptureStrings.addColorItem("#F9423A", colorData, result, context, R.string.pen_color_madder_lake);
            colorData = CaptureStrings.addColorItem("#FF585D", colorData, result, context, R.string.pen_color_coral_pink);
            colorData = CaptureStrings.addColorItem("#F09491", colorData, result, context, R.string.pen_color_copper);
            colorData = CaptureStrings.addColorItem("#FF5C39", colorData, result, context, R.string.pen_color_vibrant_orange);
            colorData = CaptureStrings.addColorItem("#FF8200", colorData, result, context, R.string.pen_color_flame_orange);
            colorData = CaptureStrings.addColorItem("#FFBF3F", colorData, result, context, R.string.pen_color_spectra_yellow);
            colorData = CaptureStrings.addColorItem("#FFE603", colorData, result, context, R.string.pen_color_yellow);
            colorData = CaptureStrings.addColorItem("#F6EB61", colorData, result, context, R.string.pen_color_green);
            colorData = CaptureStrings.addColorItem("#BABC16", colorData, result, context, R.string.pen_color_acid_green);
            colorData = CaptureStrings.addColorItem("#79C000", colorData, result, context, R.string.pen_color_forest_green);
            colorData = CaptureStrings.addColorItem("#00A82D", colorData, result, context, R.string.pen_color_spring_bouquet_green);
            colorData = CaptureStrings.addColorItem("#2CEF54", colorData, result, context, R.string.pen_color_spring_green);
            colorData = CaptureStrings.addColorItem("#00C389", colorData, result, context, R.string.pen_color_cyan_turquoise);
            colorData = CaptureStrings.addColorItem("#00957A", colorData, result, context, R.string.pen_color_turquoise);
            colorData = CaptureStrings.addColorItem("#2AD2C9", colorData, result, context, R.string.pen_color_baby_blue);
            colorData = CaptureStrings.addColorItem("#A4DBE8", colorData, result, context, R.string.pen_color_little_boy_blue);
            colorData = CaptureStrings.addColorItem("#00A3E1", colorData, result, context, R.string.pen_color_blue_curacao);
            colorData = CaptureStrings.addColorItem("#077CAB", colorData, result, context, R.string.pen_color_brilliant_blue);
            colorData = CaptureStrings.addColorItem("#307FE2", colorData, result, context, R.string.pen_color_caribbean_blue);
            colorData = CaptureStrings.addColorItem("#0957C3", colorData, result, context, R.string.pen_color_royal_blue);
            colorData = CaptureStrings.addColorItem("#002677", colorData, result, context, R.string.pen_color_electric_cyan);
            colorData = CaptureStrings.addColorItem("#2F2A95", colorData, result, context, R.string.pen_color_ultraviolet);
            colorData = CaptureStrings.addColorItem("#5461C8", colorData, result, context, R.string.pen_color_blue_violet);
            colorData = CaptureStrings.addColorItem("#6244BB", colorData, result, context, R.string.pen_color_deep_lavender);
            colorData = CaptureStrings.addColorItem("#A05EB5", colorData, result, context, R.string.pen_color_electric_purple);
            colorData = CaptureStrings.addColorItem("#BB29BB", colorData, result, context, R.string.pen_color_sweet_lavender);
            colorData = CaptureStrings.addColorItem("#D28DD3", colorData, result, context, R.string.pen_color_mauvelous);
            colorData = CaptureStrings.addColorItem("#F04E98", colorData, result, context, R.string.pen_color_ferrari_red);
            colorData = CaptureStrings.addColorItem("#E40046", colorData, result, context, R.string.pen_color_chestnut);
            colorData = CaptureStrings.addColorItem("#C2366F", colorData, result, context, R.string.pen_color_white);
            int[] whiteColors = {Color.parseColor("#FFFFFF")};
            // Closes the first run with the name returned by the last chained call, marked true.
            result.add(new TextColorItem(colorData, whiteColors, true));
            // The second run starts a fresh name chain and ends with an entry marked false, unlike
            // every other closing entry.
            String grayData = context.getString(R.string.pen_color_dove_gray);
            grayData = CaptureStrings.addColorItem("#B1B1B1", grayData, result, context, R.string.pen_color_steel_gray);
            grayData = CaptureStrings.addColorItem("#54585A", grayData, result, context, R.string.pen_color_black_olive);
            grayData = CaptureStrings.addColorItem("#25282A", grayData, result, context, R.string.pen_color_jet_black);
            result.add(new TextColorItem(grayData, new int[]{Color.parseColor("#000000")}, false));
            prefKey = CommonUtils.getPrefInt(0, context, "pref_text_color_1");
        }

        // Guards against a saved position that does not fit the list just built, such as a
        // negative value or 14 or more in a 14-entry gradient list; both fall back to the first
        // entry.
        if (prefKey < 0 || result.size() <= prefKey) {
            prefKey = 0;
        }

        this.textColors = result;
        this.selectedColorPosition = prefKey;

        ((TextEditor) this.view).colorAdapter.setItems(result, prefKey);
    }

    /**
     * Switches the activity window between crossfade and seamless rotation animation; the host
     * must be that activity or the cast fails. Hiding the editor calls this with false.
     */
    public final void setRotationAnimationEnabled(boolean enabled) {
        Window window = ((BelteTraActivity) this.host).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        if (enabled) {
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        } else {
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
        }

        window.setAttributes(params);
    }

    @Override
    public final boolean onBackPressed() {
        CameraSettings cameraSettings = this.settings;

        if (((CameraSettings) cameraSettings).textMode
                != 0) {
            ((CameraSettings) cameraSettings).setTextMode(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onCameraSettingChanged(SettingKey key, int value) {
        if (SettingKey.TEXT_MODE == key) {
            Log.d("TextEditorPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + value);

            CameraSettings cameraSettings = this.settings;
            TextEditorView contract = (TextEditorView) this.view;
            if (value == 0) {
                TextEditor textEditor = (TextEditor) contract;
                Log.d("TextEditor", "hideView");

                ((TextEditorPresenter) textEditor.presenter).setRotationAnimationEnabled(false);
                textEditor.setVisibility(View.GONE);

                // The listener is removed from the view tree and then set to null, so a later hide
                // or finish does not try to remove it again.
                if (textEditor.layoutListener != null) {
                    textEditor.getViewTreeObserver().removeOnGlobalLayoutListener(textEditor.layoutListener);
                    textEditor.layoutListener = null;
                }
            } else if (value == 1) {
                // Face selection is turned on here only when the camera facing setting is 1;
                // otherwise the selection is left as it was.
                if (((CameraSettings) cameraSettings).cameraFacing
                        == 1) {
                    contract.setFaceSelected(true);
                }

                ((TextEditor) contract).showEditText();
            }
        }
    }

    @Override
    public final void onMessageEvent(EventType type) {
        CameraSettings cameraSettings = this.settings;

        if (((CameraSettings) cameraSettings).textMode
                != 0 && ((CameraSettings) cameraSettings).cameraFacing == 0) {
            switch (type.ordinal()) {
                case 3 -> ((TextEditorView) this.view).setFaceSelected(true);
                case 4 -> ((TextEditorView) this.view).setFaceSelected(false);
                default -> {
                }
            }
        }
    }

    @Override
    public final void onClickTextColor(int position, TextColorItem item) {
        Log.d("TextEditorPresenter", "onClickTextColor position : " + position);
        if (position == -1) {
            Log.w("TextEditorPresenter", "onClickTextColor : Return, unselected position");
            return;
        }

        this.selectedColorPosition = position;

        TextEditorView contract = (TextEditorView) this.view;

        contract.setSelectedTextColorPosition(position);

        TextEditState state = this.textState;
        state.colors = item.colors;

        int mode = state.fontType;
        int prefIdx;
        // Mirrors the branch choice in loadTextColors: for example, font type 5 saves to
        // "pref_text_color_5", while type 2 saves to "pref_text_color_1".
        if (mode == 3) {
            prefIdx = 3;
        } else if (mode == 5) {
            prefIdx = 5;
        } else {
            prefIdx = 1;
        }

        String keyString = CaptureStrings.concatWithInt("pref_text_color_", prefIdx);
        CommonUtils.putPrefInt(position, this.context, keyString);

        TextEditState currentState = this.textState;

        ((TextEditor) contract).selectText(currentState);
    }

    @Override
    public final void onStop() {
        CameraSettings cameraSettings = this.settings;

        // The mode is reset while this presenter is still listening, so the reset can still reach
        // onCameraSettingChanged before the listener is dropped below.
        if (((CameraSettings) cameraSettings).textMode
                != 0) {
            ((CameraSettings) cameraSettings).setTextMode(0);
        }

        ((CameraSettings) cameraSettings).removeListener(SettingKey.TEXT_MODE, (EventSink) this);
    }

    @Override
    public final void onStart() {
        // Registers for TEXT_MODE only, which is the one key onCameraSettingChanged reacts to;
        // onStop removes it.
        CameraSettings cameraSettings = this.settings;
        ((CameraSettings) cameraSettings).addListener(SettingKey.TEXT_MODE, (EventSink) this);
    }

    /**
     * Drops the keyboard layout listener and disables input. The keyboard is hidden only in edit
     * mode, and the flag is cleared so a second finish skips it.
     */
    @Override
    public final void onDestroy() {
        // The base cleanup runs before the editor's own teardown.
        super.onDestroy();

        TextEditor textEditor = (TextEditor) this.view;
        Log.d("TextEditor", "finish");

        textEditor.layoutListener = null;
        textEditor.editText.setEnabled(false);

        if (textEditor.editMode) {
            textEditor.hideKeyboard();
            textEditor.editMode = false;
        }

    }

    /**
     * Looks up the colors of the selected entry in textColors. With no selection it returns the
     * shared empty array.
     */
    public final int[] getSelectedTextColors() {
        int position = this.selectedColorPosition;
        if (position == -1) {
            return EMPTY_COLORS;
        }
        return ((TextColorItem) this.textColors.get(position)).colors;
    }
}
