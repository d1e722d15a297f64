/*
 * Robolectric tests that drive the camera screen's drawing tools with real clicks, touches and
 * looper time. Each test then reads the result from the renderer shadow's node list, from values
 * kept per node in NativeStore, from shared preferences and from widget states. Every test begins
 * in start(), which opens the screen, waits until the preview's pen is set up with no guide
 * showing, and keeps the renderer shadow. Tests reach views by id or by content description. Each
 * tap advances time so that animations and posted work finish before the asserts run.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import app.beltetra.SoundManager;
import app.camera.CameraManager2;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.vizar.NativeStore;
import standin.vizar.ShadowVizARProcessor;

/** The drawing toolbar, the pen drawer, drawing on the preview, undo, redo and discard. */
@RunWith(RobolectricTestRunner.class)
public class DrawingJobsTest {
    /**
     * The screen opened in start(); each test gets a new one.
     */
    private BelteTraActivity activity;
    /**
     * Shadow of the screen's scene processor; getNodes() lists the drawn strokes in order, and
     * most asserts compare against it.
     */
    private ShadowVizARProcessor renderer;

    /** The launcher start; the user waits for the preview and taps its first-run guides away. */
    @Before
    public void start() throws Exception {
        // Each test is a new start of the app's process: its pen repository is made anew.
        CameraManager2.instance = null;
        activity = (BelteTraActivity) StartRun.open(null);
        View guide = activity.findViewById(R.id.scan_guide_background);
        View tips = activity.findViewById(R.id.object_picker_tips);
        // The preview has started once its pen is set up; the guides it may show go with a tap each.
        int quiet = 0;
        // The loop runs at most 300 steps of 100 ms, so 30 s. It ends once 10 steps in a row (1 s)
        // pass with no guide shown and a non-zero stroke size. Each guide tap resets the count to
        // 0, so a guide that appears late is still tapped away.
        for (int i = 0; i < 300 && quiet < 10; i++) {
            StartRun.run(100);
            if (guide.isShown() || tips.isShown()) {
                // A stroke whose start and end are the same point, (150, 200), acts as a tap.
                StartRun.stroke(activity, 150, 200, 150, 200);
                quiet = 0;
            } else if (activity.engine.arProcessor.drawSettings.strokeSize != 0) {
                quiet++;
            }
        }
        // If all 300 steps ran out, quiet is below 10 and the test stops here instead of drawing
        // on a half-started screen.
        assertEquals("the preview starts", 10, quiet);
        renderer = Shadow.extract(activity.engine.arProcessor.vizProcessor);
    }

    @Test
    public void eraserAndPenButtonsSwitchTheDrawingMode() throws Exception {
        click(R.id.button_eraser);
        assertTrue(view(R.id.button_eraser).isSelected());
        assertFalse(view(R.id.button_pen).isSelected());
        // The processor's private eraser flag is read by reflection, because the button's selected
        // state does not show the scene's own mode.
        assertEquals(true, ReflectionHelpers.getField(activity.engine.arProcessor.vizProcessor, "mIsEraserMode"));
        StartRun.stroke(activity, 100, 100, 150, 160);
        assertTrue("the eraser draws nothing", renderer.getNodes().isEmpty());

        // The first pen tap after the eraser only switches the mode back; the drawer opens only on
        // a tap while the pen is already selected.
        click(R.id.button_pen);
        assertTrue(view(R.id.button_pen).isSelected());
        assertFalse(view(R.id.button_eraser).isSelected());
        assertFalse(view(R.id.pen_menu).isShown());
        click(R.id.button_pen);
        assertTrue("a second tap opens the pen drawer", view(R.id.pen_menu).isShown());
    }

    @Test
    public void anEraserStrokeRemovesOnlyTheStrokeItCrosses() throws Exception {
        StartRun.stroke(activity, 100, 100, 150, 160);
        StartRun.stroke(activity, 220, 100, 270, 160);
        // The two strokes span x 100 to 150 and x 220 to 270, both at y 100 to 160; this snapshot
        // is compared by equality later.
        List<ShadowVizARProcessor.Node> drawn = renderer.getNodes();
        click(R.id.button_eraser);

        // A tap on empty space selects nothing: the grow feedback does not start, nothing goes.
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A 100 ms press at (185, 250) lies between the two strokes and below them, so it lands on
        // neither.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 185, 250, 0));
        StartRun.run(100);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 185, 250, 0));
        Object scene = activity.engine.arProcessor.vizProcessor;
        // An empty selected-object name means the press hit no object.
        assertEquals("", ReflectionHelpers.getField(scene, "mCurSelectObjName"));
        assertEquals(false, ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(scene, "mRunnableScaleUpVI"), "isRunning"));
        // This horizontal eraser stroke at y 250 to 260 passes below both strokes, so nothing is
        // removed.
        StartRun.stroke(activity, 100, 250, 270, 260);
        assertEquals("an eraser stroke on empty space", drawn, renderer.getNodes());

        // This diagonal runs from (100, 160) to (150, 100) across the first stroke's box, so only
        // the first stroke is crossed.
        StartRun.stroke(activity, 100, 160, 150, 100);
        assertEquals("the crossed stroke goes, the other stays", List.of(drawn.get(1)), renderer.getNodes());
        // Erasing counts as an undoable step while a stroke remains.
        assertTrue(view(R.id.button_undo).isEnabled());
        StartRun.stroke(activity, 270, 100, 220, 160);
        assertTrue(renderer.getNodes().isEmpty());
        // After the second stroke is also erased the scene is empty, and undo turns off.
        assertFalse("nothing left to undo", view(R.id.button_undo).isEnabled());
    }

    @Test
    public void theNextStrokeCarriesTheChosenPenColourAndWidth() throws Exception {
        assertFalse(view(R.id.button_undo).isEnabled());
        StartRun.stroke(activity, 100, 100, 150, 160);
        assertTrue(view(R.id.button_undo).isEnabled());

        click(R.id.button_pen);
        // The pen type is chosen by clicking the first child of the described entry, not the entry
        // itself.
        click(((ViewGroup) described("Neon pen")).getChildAt(0));
        click(described("Color, Vibrant orange"));
        SeekBar width = activity.findViewById(R.id.seekbar);
        long t = SystemClock.uptimeMillis();
        // Pressing at 80% of the seek bar's width sets its progress; y = 1 keeps the touch inside
        // the bar.
        width.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width.getWidth() * 0.8f, 1, 0));
        width.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width.getWidth() * 0.8f, 1, 0));
        // A pen tap closes the drawer again before drawing.
        click(R.id.button_pen);
        StartRun.stroke(activity, 100, 100, 150, 160);

        List<ShadowVizARProcessor.Node> nodes = renderer.getNodes();
        assertEquals(2, nodes.size());
        // Each node's handle keys the values that NativeStore holds for that stroke.
        long before = nodes.get(0).handle;
        long after = nodes.get(1).handle;
        assertEquals("the neon brush", 3, (int) NativeStore.get(after, "penType", -1));
        assertNotEquals(NativeStore.get(before, "penType", -1), NativeStore.get(after, "penType", -1));
        // The chosen colour is read back from type 3's sub-item preference. It is compared as red,
        // green and blue floats with alpha 1, within 0.001.
        int colour = PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_pen_sub_item_3", 0);
        Color chosen = Color.valueOf(colour);
        assertArrayEquals(new float[] {chosen.red(), chosen.green(), chosen.blue(), 1f}, NativeStore.get(after, "penColor", null), 0.001f);
        assertTrue(described("Color, Vibrant orange").isSelected());
        // The wider setting gives the second stroke a larger pen size than the first.
        assertTrue(NativeStore.get(after, "penSize", 0f) > NativeStore.get(before, "penSize", 0f));
        assertEquals(width.getProgress(), PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_pen_stroke_3", 0));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_pen_type", 0));
        assertEquals("down, four moves and up", 6, NativeStore.get(after, "points", List.of()).size());
    }

    @Test
    public void aChosenStampMarksTheNextStroke() throws Exception {
        click(R.id.button_pen);
        // Choosing Stamp and closing the drawer makes the first stroke a stamp with the stamp
        // image that is selected at first.
        click(((ViewGroup) described("Stamp")).getChildAt(0));
        click(R.id.button_pen);
        StartRun.stroke(activity, 100, 100, 150, 160);
        click(R.id.button_pen);
        // Picking Stars changes only the image; the type stays 6, and the selection moves off
        // Clouds.
        click(described("Stars"));
        assertTrue(described("Stars").isSelected());
        assertFalse(described("Clouds").isSelected());
        click(R.id.button_pen);
        StartRun.stroke(activity, 100, 100, 150, 160);

        List<ShadowVizARProcessor.Node> nodes = renderer.getNodes();
        assertEquals(2, nodes.size());
        assertEquals("stamps", 6, (int) NativeStore.get(nodes.get(0).handle, "penType", -1));
        assertEquals(6, (int) NativeStore.get(nodes.get(1).handle, "penType", -1));
        assertNotEquals("the stars image", NativeStore.get(nodes.get(0).handle, "penSubType", -1),
                NativeStore.get(nodes.get(1).handle, "penSubType", -1));
        // Choosing a stamp image stores it under type 6's sub-item key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("pref_pen_sub_item_6"));
    }

    @Test
    public void undoRedoAndUndoAllTakeStrokesAwayAndBringThemBack() throws Exception {
        StartRun.stroke(activity, 100, 100, 150, 160);
        StartRun.stroke(activity, 200, 100, 250, 160);
        assertEquals(2, renderer.getNodes().size());

        click(R.id.button_undo);
        assertEquals(1, renderer.getNodes().size());
        assertTrue(view(R.id.button_redo).isEnabled());
        click(R.id.button_redo);
        assertEquals(2, renderer.getNodes().size());
        assertFalse(view(R.id.button_redo).isEnabled());

        // A long press on undo takes away every stroke; the 500 ms run lets that work finish.
        view(R.id.button_undo).performLongClick();
        StartRun.run(500);
        assertTrue(renderer.getNodes().isEmpty());
        assertFalse(view(R.id.button_undo).isEnabled());
        // With nothing drawn, discard turns off too.
        assertFalse(view(R.id.button_discard).isEnabled());
    }

    @Test
    public void discardClearsTheDrawingAfterItsDialog() throws Exception {
        StartRun.stroke(activity, 100, 100, 150, 160);
        click(R.id.button_discard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("nothing goes before the answer", 1, renderer.getNodes().size());
        // button1 is the dialog's positive button.
        click(dialog.findViewById(android.R.id.button1));
        assertTrue(renderer.getNodes().isEmpty());
        assertFalse(view(R.id.button_discard).isEnabled());
        assertFalse(view(R.id.button_undo).isEnabled());
    }

    @Test
    public void gifDrawerOpensOnlyAfterThePrivacyConsent() throws Exception {
        click(R.id.button_gif);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Back closes the consent without an answer, so the drawer stays shut and the consent
        // setting stays 0.
        consent.onBackPressed();
        StartRun.run(500);
        assertFalse(view(R.id.gif_drawer_layout).isShown());
        assertEquals(0, activity.cameraSettings.gifMode);
        assertEquals(0, activity.cameraSettings.getGifPrivacyPolicySetting());

        click(R.id.button_gif);
        consent = ShadowDialog.getLatestDialog();
        // Accepting stores consent 1, opens the drawer and turns on GIF mode.
        click(consent.findViewById(android.R.id.button1));
        assertEquals(1, activity.cameraSettings.getGifPrivacyPolicySetting());
        assertTrue(view(R.id.gif_drawer_layout).isShown());
        assertEquals(1, activity.cameraSettings.gifMode);
    }

    @Test
    public void textButtonOpensTheEditorInPlaceOfThePen() throws Exception {
        click(R.id.button_text);
        assertEquals(1, activity.cameraSettings.textMode);
        assertTrue(view(R.id.text_editor_layout).isShown());
        assertFalse(view(R.id.button_pen).isSelected());
        assertFalse("the toolbar steps aside", view(R.id.drawing_toolbar_layout).isShown());
    }

    @Test
    public void scanButtonStartsObjectPickingInPlaceOfThePen() throws Exception {
        click(R.id.button_scan);
        assertEquals(1, activity.cameraSettings.pickingMode);
        // Object picking turns pen mode off, so the pen button loses its selection.
        assertEquals(0, activity.cameraSettings.penMode);
        assertFalse(view(R.id.button_pen).isSelected());
        assertFalse("the toolbar steps aside", view(R.id.drawing_toolbar_layout).isShown());
    }

    @Test
    public void noStrokeWhileTheRendererReportsTheDoodleLimit() throws Exception {
        // The renderer's message 18: the scene holds as many doodles as it can (1), or room again (2).
        activity.engine.arProcessor.frameListener.onInfo(18, 1, "");
        // The run lets the message reach the screen before the next stroke.
        StartRun.run(100);
        StartRun.stroke(activity, 100, 100, 150, 160);
        assertTrue(renderer.getNodes().isEmpty());
        assertEquals(activity.getString(R.string.doodle_limit_reached_toast), ShadowToast.getTextOfLatestToast());

        // Value 2 clears the limit, so the next stroke is drawn again.
        activity.engine.arProcessor.frameListener.onInfo(18, 2, "");
        StartRun.run(100);
        StartRun.stroke(activity, 100, 100, 150, 160);
        assertEquals(1, renderer.getNodes().size());
    }

    @Test
    public void penPressAndReleasePlayTheirSoundsUnlessMuted() throws Exception {
        StartRun.stroke(activity, 100, 100, 150, 160);
        StartRun.run(2500);
        // Every sound that SOUND_RES_IDS lists is checked, so the plain pen plays none of them.
        for (int i = 0; i < SoundManager.SOUND_RES_IDS.size(); i++) {
            assertEquals("the plain pen has no sound", 0, played(SoundManager.SOUND_RES_IDS.valueAt(i)));
        }
        click(R.id.button_pen);
        // The pattern pen is chosen through the first child of its drawer entry.
        click(((ViewGroup) described("Pattern pen")).getChildAt(0));
        click(R.id.button_pen);
        StartRun.stroke(activity, 100, 100, 150, 160);
        // Each sound loads first (the pool's load listener is given up to a second).
        StartRun.run(2500);
        assertEquals(1, played(R.raw.dynamic_gradient_touch));
        assertEquals(1, played(R.raw.dynamic_gradient));

        click(R.id.button_pen);
        // The drawer's sound button mutes the pen sounds.
        click(R.id.pen_menu_sound_button);
        click(R.id.button_pen);
        StartRun.stroke(activity, 100, 100, 150, 160);
        StartRun.run(2500);
        // The third stroke is still drawn; muting removes only its sounds, so both counts stay at
        // 1.
        assertEquals(3, renderer.getNodes().size());
        assertEquals("muted", 1, played(R.raw.dynamic_gradient_touch));
        assertEquals("muted", 1, played(R.raw.dynamic_gradient));

        // Starting a recording plays its own start sound once, which the pen mute does not
        // silence.
        click(R.id.recording_start_bg_button);
        StartRun.run(2000);
        assertEquals("the pen mute leaves the recording sound", 1, played(R.raw.cam_start));
    }

    @Test
    public void soundPoolsAreReleasedOnStopAndMadeAgainOnResume() throws Exception {
        assertTrue(activity.soundManager.effectPool != null && activity.soundManager.mediaPool != null);
        // Pause and then stop release both pools.
        StartRun.controller.pause().stop();
        assertTrue(activity.soundManager.effectPool == null && activity.soundManager.mediaPool == null);
        // Restart and resume make them again, and 500 ms lets that happen.
        StartRun.controller.restart().resume();
        StartRun.run(500);
        assertTrue(activity.soundManager.effectPool != null && activity.soundManager.mediaPool != null);
    }

    /** How often the raw sound was played, in either of the sound manager's pools. */
    private int played(int sound) {
        // Playbacks are counted in both pools and summed, so a sound counts whichever pool plays
        // it.
        return shadowOf(activity.soundManager.effectPool).getResourcePlaybacks(sound).size()
                + shadowOf(activity.soundManager.mediaPool).getResourcePlaybacks(sound).size();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) throws InterruptedException {
        click(view(id));
    }

    /** A tap on the view, then the time its press animation and the app's answer take. */
    private void click(View view) throws InterruptedException {
        // performClick runs the view's click handling directly, with no touch events.
        view.performClick();
        StartRun.run(500);
    }

    /** The view the screen describes so (content description), as a screen reader finds it once shown. */
    private View described(String description) throws InterruptedException {
        // The search is tried once at once, then up to 50 more times at 100 ms each (5 s in all).
        // It returns null if the view never appears.
        View found = find(activity.getWindow().getDecorView(), description);
        for (int i = 0; i < 50 && found == null; i++) {
            StartRun.run(100);
            found = find(activity.getWindow().getDecorView(), description);
        }
        return found;
    }

    private static View find(View view, String description) {
        // A view with no description compares as the text "null" through String.valueOf.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // The search is depth first: a view is checked before its children, and children in index
        // order, so the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}



