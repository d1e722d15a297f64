/*
 * Robolectric tests for behaviour that only a fold phone has. A shadow of the device feature class
 * reports only the fold-type tag as true. Before each test, features() puts three camera feature
 * entries into CameraFeatureLoader's static map. Tests then add a cover display, change the hinge
 * state through ShadowFoldState, or change qualifiers and send a configuration change through
 * StartRun's controller. They check the presentation dialog, the menu guideline, the display
 * rotation or the recreated screen.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Presentation;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import app.camera.sensors.CameraOrientationManager;
import app.camera.util.SystemUtil;

import camera.feature.CameraFeatureLoader;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import standin.display.ShadowFoldState;

/** On a fold phone: the cover-screen preview and the flex (half-folded) layout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FoldPhoneTest.FoldPhone.class)
public class FoldPhoneTest {
    /** A fold phone's device feature table (its own sandbox: the app reads the table once a process). */
    @Implements(className = "com.samsung.android.feature.SemFloatingFeature", isInAndroidSdk = false)
    public static class FoldPhone {
        @Implementation
        public boolean getBoolean(String tag) {
            // Every other tag reads false.
            return tag.equals("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD");
        }
    }

    @Before
    public void cameraData() {
        features();
    }

    /** The fold phone's camera data file (cover-screen preview, capture view, flexible display), as the app has read it. */
    static void features() {
        // One map serves all three entries, each with "value" set to "true".
        Map<String, String> on = new HashMap<>();
        on.put("value", "true");
        CameraFeatureLoader.features.put("SUPPORT_SUB_SCREEN_PRESENTATION", on);
        CameraFeatureLoader.features.put("SUPPORT_CAPTURE_VIEW", on);
        CameraFeatureLoader.features.put("SUPPORT_FLEXIBLE_DISPLAY", on);
    }

    @Test
    public void theCoverScreenShowsThePreviewUntilThePause() throws Exception {
        // addDisplay returns the id of the new 260 by 512 dp display, which the presentation must
        // then use.
        int cover = ShadowDisplayManager.addDisplay("w260dp-h512dp");
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);

        activity.findViewById(R.id.button_cover_screen_preview).performClick();
        StartRun.run(500);

        Dialog shown = ShadowDialog.getLatestDialog();
        // The cover preview shows as a Presentation dialog.
        assertTrue(shown instanceof Presentation && shown.isShowing());
        assertEquals(cover, ((Presentation) shown).getDisplay().getDisplayId());
        assertNotNull("the preview copied onto it", ((ImageView) shown.findViewById(R.id.sub_preview_layout)).getDrawable());

        StartRun.blocking(StartRun.controller::pause);
        StartRun.run(100);
        // The pause dismisses the presentation.
        assertFalse(shown.isShowing());
    }

    @Test
    public void aRecordingWhileTheCoverScreenMirrorsShowsItsTimeThereAndSavesTheVideo() throws Exception {
        ShadowDisplayManager.addDisplay("w260dp-h512dp");
        // A new process of the app: its orientation manager (a process singleton) starts anew; a recording needs its angle.
        CameraOrientationManager.instance = null;
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // A recording needs a known angle, so this waits up to 10 s for the orientation to leave
        // -1.
        StartRun.runUntil(() -> activity.engine.orientation != -1, 10_000);
        activity.findViewById(R.id.button_cover_screen_preview).performClick();
        StartRun.run(500);
        Dialog cover = ShadowDialog.getLatestDialog();

        activity.findViewById(R.id.recording_start_bg_button).performClick();
        // The indicator must be shown and its time text must be non-empty, within 10 s.
        assertTrue("the cover's recording time", StartRun.runUntil(() -> cover.findViewById(R.id.sub_screen_recording_indicator).isShown()
                && ((TextView) cover.findViewById(R.id.sub_recording_indicator_time)).getText().length() > 0, 10_000));
        activity.findViewById(R.id.recording_stop_right_bg_button).performClick();
        assertTrue(StartRun.runUntil(() -> activity.findViewById(R.id.recording_start_bg_button).isShown(), 10_000));
        // Only finished entries (is_pending=0) are read, and _data gives each entry's file path.
        try (Cursor videos = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, "is_pending=0", null, null)) {
            assertTrue("the video saved", videos.moveToFirst() && new File(videos.getString(0)).length() > 0);
        }
    }

    @Test
    public void withoutACoverScreenNothingIsShown() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        activity.findViewById(R.id.button_cover_screen_preview).performClick();
        StartRun.run(500);
        // With no second display, no Presentation is among the shown dialogs.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Presentation.class::isInstance));
    }

    @Test
    public void halfFoldingMovesTheMenuByHalfTheScreenAndOpeningMovesItBack() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        ConstraintLayout.LayoutParams menu =
                (ConstraintLayout.LayoutParams) activity.findViewById(R.id.base_menu_left_guideline).getLayoutParams();

        // Hinge state 2 moves the left guideline to half the screen width; for example, 540 on a
        // screen 1080 px wide.
        ShadowFoldState.fold(2);
        StartRun.run(200);
        assertEquals("half the screen", SystemUtil.getScreenWidth(activity) / 2, menu.guideBegin);

        // Hinge state 3 puts the guideline back at 0.
        ShadowFoldState.fold(3);
        StartRun.run(200);
        assertEquals(0, menu.guideBegin);
    }

    @Test
    public void turningTheUnfoldedPhoneTurnsTheArScene() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // "+land" adds the landscape qualifier, and configurationChange delivers it to the running
        // screen.
        RuntimeEnvironment.setQualifiers("+land");
        StartRun.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        StartRun.run(200);
        assertEquals(Surface.ROTATION_90, activity.engine.arProcessor.displayRotation);
    }

    @Test
    public void foldingOntoTheCoverDisplayAndUnfoldingRecreateTheScreenWithItsPreview() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // The starting qualifiers are kept so that the second turn can return to them.
        String unfolded = RuntimeEnvironment.getQualifiers();

        // Each turn returns the recreated screen, and the next turn must be given that screen, not
        // the old one.
        activity = turnTo(0, "w260dp-h512dp", activity);
        activity = turnTo(3, unfolded, activity);
        // The new screen closes, so the next test starts on its own.
        StartRun.blocking(() -> StartRun.controller.pause().stop().destroy());
    }

    /** Folds the hinge to the state on the display of those qualifiers: the screen is recreated and its preview runs. */
    private static BelteTraActivity turnTo(int hinge, String display, BelteTraActivity activity) throws Exception {
        ShadowFoldState.fold(hinge);
        // The hinge's report reaches the app (its executor, then the main thread) before the display changes, as on a device.
        StartRun.run(100);
        RuntimeEnvironment.setQualifiers(display);
        StartRun.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The recreate waits for the next frame; the old screen's pause waits for its renderer.
        StartRun.blocking(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));

        // The screen that the recreate made, with its preview running.
        return StartRun.recreated(activity);
    }
}
