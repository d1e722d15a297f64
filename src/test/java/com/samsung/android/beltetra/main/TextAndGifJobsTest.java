package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.samsung.android.ardrawing.main.ui.view.TextEditor;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import standin.vizar.NativeStore;
import standin.vizar.ShadowVizARProcessor;

/** J08 (3D text) and J09 (GIF stickers), from the launcher through the screen's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndGifJobsTest {
    @Test
    public void typedColouredTextReachesTheRenderer() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        TextEditor editor = openTextEditor(activity);
        editor.findViewById(R.id.style_layout_btn).performClick();
        StartRun.run(300);
        shown(editor.findViewById(R.id.stickers_font_picker_pallet_id), R.id.font_parent_layout).get(2).performClick();
        type(editor, "Hello");
        editor.findViewById(R.id.color_layout_btn).performClick();
        StartRun.run(300);
        shown(editor.findViewById(R.id.text_color_recycler_view), R.id.color_picker_button).get(2).performClick();
        editor.findViewById(R.id.alignment_layout_btn).performClick();
        editor.findViewById(R.id.bg_layout_btn).performClick();
        editor.findViewById(R.id.text_mode_done_button).performClick();
        StartRun.run(500);

        List<ShadowVizARProcessor.Node> nodes = scene(activity).getNodes();
        assertEquals(1, nodes.size());
        long text = nodes.get(0).handle;
        assertEquals("Hello", NativeStore.get(text, "text", ""));
        assertArrayEquals(Color.valueOf(Color.parseColor("#F09491")).getComponents(), NativeStore.get(text, "colorList", new float[0]), 0.001f);
        assertEquals(2, (int) NativeStore.get(text, "fontType", -1));
        assertEquals(21, (int) NativeStore.get(text, "textAlignment", -1));
        assertEquals(1, (int) NativeStore.get(text, "textMode", -1));
        assertEquals(View.GONE, editor.getVisibility());
    }

    private static TextEditor openTextEditor(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.button_text).performClick();
        StartRun.run(500);
        TextEditor editor = activity.findViewById(R.id.text_editor_layout);
        assertEquals(View.VISIBLE, editor.getVisibility());
        return editor;
    }

    /** What the keyboard does: the typed text is committed into the editor's field. */
    private static void type(TextEditor editor, String text) {
        editor.findViewById(R.id.text_editor).onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    private static ShadowVizARProcessor scene(BelteTraActivity activity) {
        return Shadow.extract(activity.engine.faceController.vizProcessor);
    }

    private static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
