/*
 * The camera screen is opened through StartRun, the test waits for the preview, and toolbar
 * buttons then open the text editor or the GIF drawer. Results are read from the shadow VizAR
 * processor's scene nodes and from their native properties in NativeStore. The text tests choose
 * font, colour, alignment and background through the editor's own views and type through an input
 * connection. The GIF tests accept the privacy consent, switch the active network's internet
 * capability, search, and tap results that GifService answers. StartRun.run and runUntil advance
 * the clock so that posted work and the app's threads make progress.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ar.drawing.DialogType;
import app.gif.GifData;
import app.gif.GifItemView;

import com.samsung.android.ardrawing.main.ui.view.TextEditor;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.view.GifDrawer;
import com.samsung.android.beltetra.start.StartRun;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.gif.GifService;
import standin.vizar.NativeStore;
import standin.vizar.ShadowVizARProcessor;

/** 3D text and GIF stickers, from the launcher through the screen's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndGifJobsTest {
    /** The user leaves the app, so its activity stops answering the app's shared listeners. */
    @After
    public void leave() {
        // Pause comes before stop, matching the order in which an activity leaves the foreground.
        StartRun.controller.pause().stop();
    }

    @Test
    public void typedColouredTextReachesTheRenderer() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        TextEditor editor = openTextEditor(activity);
        editor.findViewById(R.id.style_layout_btn).performClick();
        StartRun.run(300);
        // After the style panel opens, the third visible font entry (index 2) is chosen; fontType
        // 2 is checked below.
        shown(editor.findViewById(R.id.stickers_font_picker_pallet_id), R.id.font_parent_layout).get(2).performClick();
        type(editor.findViewById(R.id.text_editor), "Hello");
        // Colour index 2 is expected to reach the renderer as #F09491, checked below.
        pickColour(editor, 2);
        // The alignment and background buttons are each clicked once; the checks below expect
        // textAlignment 21 and textMode 1 after those single clicks.
        editor.findViewById(R.id.alignment_layout_btn).performClick();
        editor.findViewById(R.id.bg_layout_btn).performClick();
        editor.findViewById(R.id.text_mode_done_button).performClick();
        StartRun.run(500);

        List<ShadowVizARProcessor.Node> nodes = scene(activity).getNodes();
        assertEquals(1, nodes.size());
        long text = nodes.get(0).handle;
        assertEquals("Hello", NativeStore.get(text, "text", ""));
        // getComponents gives RGBA floats in 0..1, so the comparison allows a tolerance of 0.001.
        assertArrayEquals(Color.valueOf(Color.parseColor("#F09491")).getComponents(), NativeStore.get(text, "colorList", new float[0]), 0.001f);
        assertEquals(2, (int) NativeStore.get(text, "fontType", -1));
        assertEquals(21, (int) NativeStore.get(text, "textAlignment", -1));
        assertEquals(1, (int) NativeStore.get(text, "textMode", -1));
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void blankTextAddsNothingAndTheChoicesAreKept() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        TextEditor editor = openTextEditor(activity);
        pickColour(editor, 4);
        editor.findViewById(R.id.alignment_layout_btn).performClick();
        type(editor.findViewById(R.id.text_editor), "   ");
        View done = editor.findViewById(R.id.text_mode_done_button);
        // Text made only of spaces leaves the done button disabled; the click below must add no
        // node and keep the editor open.
        assertFalse(done.isEnabled());
        done.performClick();
        StartRun.run(300);
        assertTrue(scene(activity).getNodes().isEmpty());
        assertEquals(View.VISIBLE, editor.getVisibility());

        type(editor.findViewById(R.id.text_editor), "Hi");
        done.performClick();
        StartRun.run(300);
        // commitText appends at the cursor, so "Hi" follows the three spaces already typed, and
        // the leading blanks are kept in the text.
        assertEquals("   Hi", NativeStore.get(scene(activity).getNodes().get(0).handle, "text", ""));
        // Reopening the editor must keep colour index 4 and the alignment chosen before the first
        // text was placed.
        openTextEditor(activity);
        assertEquals(4, editor.colorAdapter.getSelectedIndex());
        assertEquals(21, editor.alignment);
    }

    @Test
    public void gifSearchListsMatchesAndATapPlacesOne() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // The network is online before the drawer opens, so the drawer does not show its offline
        // warning.
        network(activity, true);
        GifDrawer drawer = openGifDrawer(activity);
        // Both words count: "gold" alone would also find the gold heart.
        search(drawer, "gold star");
        List<String> matches = List.of("tenor-gold-star", "giphy-gold-star");
        // The wait ends once both matches are listed and the first file is on disk; its result is
        // not checked here, and the assertion after it reports the failure.
        StartRun.runUntil(() -> ids(drawer).equals(matches) && new File(((GifData) drawer.gifAdapter.gifs.get(0)).filePath).exists(), 10_000);
        assertEquals(matches, ids(drawer));

        gifViews(drawer).get(0).performClick();
        StartRun.run(500);
        List<ShadowVizARProcessor.Node> nodes = scene(activity).getNodes();
        assertEquals(1, nodes.size());
        // The tap places a single node of type 14, whose sticker path is the downloaded file under
        // files/gifs, named by the GIF's id.
        assertEquals(14, nodes.get(0).type);
        File sticker = new File(NativeStore.get(nodes.get(0).handle, "stickerPath", ""));
        assertEquals(new File(activity.getFilesDir(), "gifs/tenor-gold-star.gif"), sticker);
        assertTrue(sticker.length() > 0);
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void withoutNetworkOrMatchesTheDrawerSaysSo() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        network(activity, false);
        GifDrawer drawer = openGifDrawer(activity);
        // Opened while offline, the drawer shows its warning and lists nothing.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.gif_data_warning_layout).getVisibility());
        assertTrue(drawer.gifAdapter.gifs.isEmpty());

        network(activity, true);
        search(drawer, "zebra");
        // After going online, a search with no matches shows the not-found text and leaves the
        // list empty.
        StartRun.runUntil(() -> drawer.findViewById(R.id.gif_not_found_text_view).getVisibility() == View.VISIBLE, 10_000);
        assertTrue(drawer.gifAdapter.gifs.isEmpty());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.gif_not_found_text_view).getVisibility());
    }

    @Test
    public void aFailedDownloadPlacesNothing() throws Exception {
        // The service at a new address, so no earlier download of its GIFs is in Glide's cache.
        GifService.stop();
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // Offline while the drawer opens, so the service's only answers are to the search.
        network(activity, false);
        GifDrawer drawer = openGifDrawer(activity);
        network(activity, true);
        search(drawer, "snowflake");
        // The service answers the search, then goes away before the GIFs are fetched.
        for (int i = 0; i < 100 && answers("Total giphy") + answers("Total tenor") < 2; i++) {
            Thread.sleep(50);
        }
        GifService.stop();
        List<String> matches = List.of("tenor-white-snowflake", "giphy-white-snowflake");
        StartRun.runUntil(() -> ids(drawer).equals(matches), 10_000);
        // The extra second lets the GIF fetches run against the stopped service and fail.
        StartRun.run(1000);
        assertEquals(matches, ids(drawer));

        gifViews(drawer).get(0).performClick();
        StartRun.run(300);
        assertTrue(scene(activity).getNodes().isEmpty());
        // The failed download leaves no file behind, places nothing, and keeps the drawer open.
        assertFalse(new File(((GifData) drawer.gifAdapter.gifs.get(0)).filePath).exists());
        assertEquals(View.VISIBLE, drawer.getVisibility());
    }

    /**
     * ShadowLog keeps the loader's log for the whole test, so this counts every line so far that
     * starts with the given text.
     */
    private static int answers(String parsed) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArPlugInGifStickerLoader")) {
            count += item.msg.startsWith(parsed) ? 1 : 0;
        }
        return count;
    }

    private static TextEditor openTextEditor(BelteTraActivity activity) throws InterruptedException {
        TextEditor editor = activity.findViewById(R.id.text_editor_layout);
        awaitPreview(activity);
        activity.findViewById(R.id.button_text).performClick();
        // The wait's result is ignored; the assertion after it is what fails when the editor never
        // appears.
        StartRun.runUntil(() -> editor.getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.VISIBLE, editor.getVisibility());
        return editor;
    }

    /** The toolbar acts once the preview runs, as the user sees it start. */
    private static void awaitPreview(BelteTraActivity activity) throws InterruptedException {
        StartRun.runUntil(activity.engine::isPreviewing, 10_000);
    }


    /** What the keyboard does: the typed text is committed into the field. */
    private static void type(View root, String text) {
        // The new input connection commits the text at the field's cursor, and 1 puts the cursor
        // after it, so repeated calls append.
        root.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /**
     * The colour panel gets 300 ms to show, then the index counts only visible colour buttons, in
     * the depth-first order that shown() collects them.
     */
    private static void pickColour(TextEditor editor, int index) throws InterruptedException {
        editor.findViewById(R.id.color_layout_btn).performClick();
        StartRun.run(300);
        shown(editor.findViewById(R.id.text_color_recycler_view), R.id.color_picker_button).get(index).performClick();
    }

    private static GifDrawer openGifDrawer(BelteTraActivity activity) throws InterruptedException {
        GifDrawer drawer = activity.findViewById(R.id.gif_drawer_layout);
        awaitPreview(activity);
        activity.findViewById(R.id.button_gif).performClick();
        // The consent dialog fragment is tagged with the ordinal of its DialogType.
        String consentTag = Integer.toString(DialogType.GIF_PRIVACY_POLICY_SETTING_DLG.ordinal());
        StartRun.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(consentTag) != null, 10_000);
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(consentTag);
        // The privacy consent's own accept control.
        ((AlertDialog) consent.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRun.runUntil(() -> drawer.getVisibility() == View.VISIBLE, 10_000);
        // The drawer gets another 1.5 s so its posted work runs before the visibility check.
        StartRun.run(1500);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        return drawer;
    }

    private static void search(GifDrawer drawer, String query) {
        // The search button is pressed before typing, and IME_ACTION_SEARCH then submits the query
        // as the keyboard's search key would.
        drawer.findViewById(R.id.search_button).performClick();
        EditText field = drawer.findViewById(R.id.gif_search_view);
        type(field, query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The device's network has internet or not (the start reports it online). */
    private static void network(BelteTraActivity activity, boolean internet) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Fresh capabilities carry no INTERNET capability, so passing false leaves the active
        // network without internet.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static List<String> ids(GifDrawer drawer) {
        List<String> ids = new ArrayList<>();
        // The adapter's list holds plain Objects, and each entry is cast to GifData to read its
        // id.
        for (Object gif : drawer.gifAdapter.gifs) {
            ids.add(((GifData) gif).id);
        }
        return ids;
    }

    private static List<View> gifViews(GifDrawer drawer) {
        List<View> views = new ArrayList<>();
        ViewGroup list = drawer.findViewById(R.id.gif_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only GifItemView children are kept, so other row types are skipped, and only rows
            // currently attached to the RecyclerView are seen.
            if (list.getChildAt(i) instanceof GifItemView) {
                views.add(list.getChildAt(i));
            }
        }
        return views;
    }

    private static ShadowVizARProcessor scene(BelteTraActivity activity) {
        // Shadow.extract returns the shadow that records the nodes added to the renderer's scene.
        return Shadow.extract(activity.engine.arProcessor.vizProcessor);
    }

    private static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // The root itself is checked first (pre-order), and isShown is true only when the view and
        // all its ancestors are visible and attached.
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
