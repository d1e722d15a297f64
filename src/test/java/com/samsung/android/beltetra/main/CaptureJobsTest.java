/*
 * Drives the launched camera activity end to end under Robolectric. Each test opens the app and
 * waits until the preview runs. It then clicks views or dispatches keys and lets simulated time
 * pass until a condition holds. Results are read from the engine's state, the open camera devices,
 * the dialogs, toasts and intents shown, and the MediaStore rows. The helpers read the activity
 * field that open sets, so every test calls open before anything else.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import app.capture.CaptureItemViewHolder;

import app.ar.request.CameraHolder;
import app.camera.sensors.CameraOrientationManager;

import com.samsung.android.ardrawing.main.ui.widget.CaptureViewListBottomOverlayView;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;
import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;
import com.samsung.android.beltetra.start.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.camera2.ShadowBurstCaptureSession;

/** Recording (bottom panel and record key), a snapshot while recording, switching camera and the gallery thumbnail, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    private BelteTraActivity activity;

    private void open() throws Exception {
        // Each test is a new process of the app: its orientation manager (a process singleton) starts anew.
        CameraOrientationManager.instance = null;
        // Cast to BelteTraActivity because the tests reach its engine, camera settings, sound
        // manager and latest media directly.
        activity = (BelteTraActivity) StartRun.open(null);
        // The preview runs and the screen has settled (its lazy loading, the device orientation).
        StartRun.runUntil(() -> activity.engine.isPreviewing() && activity.engine.orientation != -1, 10_000);
        // The extra 500 ms lets work posted after the preview started settle before the first
        // click.
        StartRun.run(500);
        // Fails with this message if the preview is not running after the waits.
        assertTrue("the preview runs", activity.engine.isPreviewing());
    }

    /** Clicks the shown view, then lets time pass until the condition holds (at most 10 s). */
    private void click(int id, BooleanSupplier until) throws InterruptedException {
        // Only a shown view may be clicked; the message names it by its resource entry name, for
        // example recording_start_bg_button.
        assertTrue(activity.getResources().getResourceEntryName(id) + " is shown", activity.findViewById(id).isShown());
        // performClick runs the click listener directly, with no touch events.
        activity.findViewById(id).performClick();
        // The wait ends at the condition or after 10 s, and the 200 ms after it let follow-up work
        // from the click run.
        StartRun.runUntil(until, 10_000);
        StartRun.run(200);
    }

    /** Presses and releases the device key, then lets time pass until the condition holds (at most 10 s). */
    private void key(int keyCode, BooleanSupplier until) throws InterruptedException {
        // Both a down and an up event are sent, as a real key press makes them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        StartRun.runUntil(until, 10_000);
        StartRun.run(200);
    }

    /**
     * Recording states as the tests' messages name them: 1 idle, 3 recording, 4 paused.
     */
    private BooleanSupplier state(int recordingState) {
        return () -> activity.engine.recordingManager.state == recordingState;
    }

    /**
     * isShown is false when the view or any ancestor is not visible, so a button on a hidden panel
     * counts as not shown.
     */
    private BooleanSupplier shown(int id) {
        return () -> activity.findViewById(id).isShown();
    }

    /** The saved (not pending) entries of a MediaStore collection: their paths. */
    private String saved(Uri collection, String mimePrefix) {
        StringBuilder paths = new StringBuilder();
        // Only rows with is_pending=0 count, so an entry still being written is left out. The
        // columns read are the file path, the mime type and the folder under the shared storage.
        try (Cursor rows = activity.getContentResolver().query(collection, new String[] {"_data", "mime_type", "relative_path"},
                "is_pending=0", null, null)) {
            while (rows.moveToNext()) {
                // Each row must have the expected type, for example "video/mp4" for the prefix
                // "video/".
                assertTrue(rows.getString(1), rows.getString(1).startsWith(mimePrefix));
                assertEquals("DCIM/AR Doodle", rows.getString(2));
                // The file on disk must hold data, not just the MediaStore row.
                assertTrue(rows.getString(0), new File(rows.getString(0)).length() > 0);
                paths.append(rows.getString(0)).append('\n');
            }
        }
        return paths.toString();
    }

    private int count(String saved) {
        // Each path ends with a newline and split drops trailing empty strings, so "a\nb\n" gives
        // 2; an empty string gives 0.
        return saved.isEmpty() ? 0 : saved.split("\n").length;
    }

    @Test
    public void recordPauseResumeAndStopSavesOneThumbnailedMp4() throws Exception {
        open();
        // Recording has started once the pause/resume button appears.
        click(R.id.recording_start_bg_button, shown(R.id.recording_pause_resume_left_bg_button));
        assertEquals("recording", 3, activity.engine.recordingManager.state);
        // The same left button pauses (state 4) and, clicked again, resumes (state 3).
        click(R.id.recording_pause_resume_left_bg_button, state(4));
        assertEquals("paused", 4, activity.engine.recordingManager.state);
        click(R.id.recording_pause_resume_left_bg_button, state(3));
        assertEquals("resumed", 3, activity.engine.recordingManager.state);
        // The stop is awaited through the start button's return.
        click(R.id.recording_stop_right_bg_button, shown(R.id.recording_start_bg_button));

        String videos = saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/");
        assertEquals(videos, 1, count(videos));
        // Paths come in row order, so startsWith checks the first and only path lies in DCIM/AR
        // Doodle on the external storage.
        assertTrue(videos, videos.startsWith(new File(Environment.getExternalStorageDirectory(), "DCIM/AR Doodle").getPath()));
        // The gallery button holds a RoundedBitmapDrawable once the new video's thumbnail is on
        // it.
        assertTrue("the video's thumbnail on the gallery button",
                ((ImageView) activity.findViewById(R.id.gallery_button)).getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void theRecordKeyStartsAndStopsARecording() throws Exception {
        open();
        // Volume up acts as the record key: one press starts recording and the next stops it.
        key(KeyEvent.KEYCODE_VOLUME_UP, shown(R.id.recording_stop_right_bg_button));
        assertEquals("recording", 3, activity.engine.recordingManager.state);
        key(KeyEvent.KEYCODE_VOLUME_UP, shown(R.id.recording_start_bg_button));
        assertEquals(1, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));
        // A second recording in the same run is saved beside the first.
        key(KeyEvent.KEYCODE_VOLUME_UP, shown(R.id.recording_stop_right_bg_button));
        key(KeyEvent.KEYCODE_VOLUME_UP, shown(R.id.recording_start_bg_button));
        assertEquals(2, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));
    }

    @Test
    public void losingTheAudioFocusOfflineStopsAndSavesTheRecording() throws Exception {
        open();
        click(R.id.recording_start_bg_button, shown(R.id.recording_stop_right_bg_button));
        // With no network, another app takes the audio focus.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A capabilities object with nothing set makes the active network report no connectivity.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // The app's last audio focus request has its listener called directly with a permanent
        // loss, as if another app took the focus.
        shadowOf(activity.soundManager.audioManager).getLastAudioFocusRequest().audioFocusRequest
                .getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The focus loss alone must end the recording; the wait ends when the start button is
        // back.
        StartRun.runUntil(shown(R.id.recording_start_bg_button), 10_000);
        StartRun.run(200);
        assertEquals(1, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));
    }

    @Test
    public void switchCameraOpensTheOtherCamera() throws Exception {
        open();
        // The back camera, id 0, is open at launch.
        assertEquals(0, activity.cameraSettings.cameraId);
        // openDevices holds a device per camera id, null once that camera is closed, as the
        // assertions below read it.
        CameraHolder cameras = CameraHolder.getInstance(activity);
        // The front camera opens once the back camera's close is reported, or once the queue has waited 5 s for that report.
        click(R.id.switch_camera_button, () -> cameras.openDevices.get(1) != null && cameras.openDevices.get(0) == null);

        assertNotNull("the front camera is open", cameras.openDevices.get(1));
        assertNull("the back camera is closed", cameras.openDevices.get(0));
        assertEquals(1, activity.cameraSettings.cameraId);
        // Facing uses its own numbering: the front camera has facing 0 but id 1.
        assertEquals("front", 0, activity.cameraSettings.cameraFacing);
        // The front camera's preview runs: its frames flow.
        long frames = ShadowBurstCaptureSession.frames();
        // Waits up to 50 steps of 100 ms, 5 s in all, for the front preview to run.
        for (int i = 0; i < 50 && !activity.engine.isPreviewing(); i++) {
            StartRun.run(100);
        }
        StartRun.run(500);
        assertTrue("the front preview runs", activity.engine.isPreviewing());
        // More than 5 new frames in 500 ms show that frames flow, not just that the previewing
        // flag is set.
        assertTrue("front frames", ShadowBurstCaptureSession.frames() > frames + 5);

        // And back again: the back camera's preview runs anew.
        click(R.id.switch_camera_button, () -> cameras.openDevices.get(0) != null && activity.engine.isPreviewing());
        assertNull("the front camera is closed", cameras.openDevices.get(1));
        assertEquals(0, activity.cameraSettings.cameraId);
        // The frame count is taken again so only frames of the back preview count.
        frames = ShadowBurstCaptureSession.frames();
        StartRun.run(500);
        assertTrue("the back preview runs", activity.engine.isPreviewing());
        assertTrue("back frames", ShadowBurstCaptureSession.frames() > frames + 5);
    }

    @Test
    public void switchingWhileRecordingSavesTheVideoAtStop() throws Exception {
        open();
        CameraHolder cameras = CameraHolder.getInstance(activity);
        click(R.id.recording_start_bg_button, shown(R.id.recording_stop_right_bg_button));
        // The switch is awaited with state 3 still on, so the recording goes on across the camera
        // change.
        click(R.id.switch_camera_button, () -> cameras.openDevices.get(1) != null && state(3).getAsBoolean());
        assertEquals(1, activity.cameraSettings.cameraId);
        assertEquals("recording on", 3, activity.engine.recordingManager.state);
        click(R.id.recording_stop_right_bg_button, shown(R.id.recording_start_bg_button));
        assertEquals(1, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));
        // No is_pending=1 row may be left, so the video written across the switch was finished as
        // well.
        try (Cursor pending = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "is_pending=1", null, null)) {
            assertEquals("no pending video left", 0, pending.getCount());
        }
    }

    @Test
    public void snapshotWhileRecordingSavesAJpegEntry() throws Exception {
        open();
        // The snapshot button appears once recording has started.
        click(R.id.recording_start_bg_button, shown(R.id.snapshot_button));
        // Media kind 0 is awaited as the sign that the latest capture is the snapshot image.
        click(R.id.snapshot_button, () -> activity.latestMedia.getMediaKind() == 0);

        String image = saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        assertEquals(1, count(image));
        // trim drops the newline that saved appends, leaving the one path.
        byte[] jpeg = Files.readAllBytes(Paths.get(image.trim()));
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull("the snapshot decodes", picture);
        // The JPEG has the preview surface's size in pixels.
        assertEquals(activity.engine.previewSurface.surfaceSize, new Size(picture.getWidth(), picture.getHeight()));
        click(R.id.recording_stop_right_bg_button, shown(R.id.recording_start_bg_button));
        assertEquals(1, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));
    }

    @Test
    public void thumbnailClickStartsTheGalleryOnTheLatestCapture() throws Exception {
        open();
        // Nothing captured yet: the gallery button tells so instead.
        click(R.id.gallery_button, () -> true);
        // With no capture yet, a click shows the no-images toast.
        assertEquals(activity.getString(R.string.no_images_in_gallery), ShadowToast.getTextOfLatestToast());
        // With no capture yet, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.recording_start_bg_button, shown(R.id.recording_stop_right_bg_button));
        // The wait also needs latestMedia's content uri, so the next click has a capture to open.
        click(R.id.recording_stop_right_bg_button, () -> activity.findViewById(R.id.recording_start_bg_button).isShown()
                && activity.latestMedia.contentUri != null);
        StartRun.run(500);
        click(R.id.gallery_button, () -> true);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertNotNull(gallery);
        // The gallery is targeted by component class name and asked to view a video, the latest
        // capture.
        assertEquals("com.samsung.android.gallery.app.activity.external.GalleryExternalActivity", gallery.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("video/*", gallery.getType());
        assertEquals(1, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));
        // The intent's data uri must resolve to the same file path that the filepath extra
        // carries.
        try (Cursor row = activity.getContentResolver().query(gallery.getData(), new String[] {"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(row.getString(0), gallery.getStringExtra("filepath"));
        }
        // A bucket id here is the hashCode of the lower-cased folder path; the app's folder must
        // be among the buckets the gallery is asked to show.
        int doodleBucket = (Environment.getExternalStorageDirectory() + "/DCIM/AR Doodle").toLowerCase(Locale.US).hashCode();
        assertTrue(gallery.getIntegerArrayListExtra("viewbuckets").contains(doodleBucket));
    }

    /** With 4 MB left on the shared storage, under the 30 MB a recording needs, taps record; returns the dialog shown. */
    private Dialog recordOnLowStorage() throws InterruptedException {
        // ShadowStatFs uses 4096-byte blocks: 1 << 20 blocks make about 4 GB in all, and 1000
        // available blocks give 4,096,000 bytes, about 4 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1000, 1000);
        // The wait ends as soon as any dialog has been shown.
        click(R.id.recording_start_bg_button, () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordingIsRefusedWithItsMessageWhenStorageIsLow() throws Exception {
        open();
        Dialog dialog = recordOnLowStorage();
        assertNotNull("the storage dialog", dialog);
        assertTrue(dialog.isShowing());
        // State 1: the refused recording never started.
        assertEquals("idle", 1, activity.engine.recordingManager.state);
        assertTrue(activity.findViewById(R.id.recording_start_bg_button).isShown());
    }

    @Test
    public void theStorageDialogShownAgainInDarkModeKeepsTheCameraOpen() throws Exception {
        open();
        Dialog first = recordOnLowStorage();
        assertTrue("the storage dialog", first.isShowing());

        // The user turns dark mode on: the screen handles the change itself, and the dialog is shown again in its colours.
        RuntimeEnvironment.setQualifiers("+night");
        // The configuration passed on is read back from the application's resources after
        // setQualifiers added night mode.
        StartRun.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Waits until a dialog other than the first has been shown.
        StartRun.runUntil(() -> ShadowDialog.getLatestDialog() != first, 10_000);
        StartRun.run(500);

        // Handling the change must not finish the activity, so the camera screen stays up.
        assertFalse("the camera screen stays open", activity.isFinishing());
        assertFalse(first.isShowing());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue("the storage dialog again", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = FoldPhoneTest.FoldPhone.class)
    public void captureViewListsThreeCapturesAndDeletingOneLeavesTwo() throws Exception {
        // A fold phone: its action bar has the capture-view button.
        FoldPhoneTest.features();
        open();
        // Three captures: two snapshots while recording, and the recording.
        click(R.id.recording_start_bg_button, shown(R.id.snapshot_button));
        click(R.id.snapshot_button, () -> activity.latestMedia.getMediaKind() == 0);
        // The second snapshot is awaited by counting saved images, since the media kind is already
        // 0 after the first.
        click(R.id.snapshot_button, () -> count(saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/")) == 2);
        click(R.id.recording_stop_right_bg_button, shown(R.id.recording_start_bg_button));
        // Searching inside capture_view limits the lookup to that view's subtree.
        View pane = activity.findViewById(R.id.capture_view).findViewById(R.id.preview_container);
        click(R.id.button_capture_view, pane::isShown);
        assertTrue("the capture view", pane.isShown());

        RecyclerView list = ((CaptureViewListView) activity.findViewById(R.id.list)).getVerticalRecyclerView();
        // The RecyclerView lays out only the rows that fit, so two of the three items have child
        // views.
        assertEquals("two of the three captures shown", 2, list.getChildCount());
        assertEquals(3, list.getAdapter().getItemCount());
        // The video (listed first) scrolled out of the list and back plays to its end when tapped.
        list.scrollToPosition(2);
        StartRun.run(300);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        assertNull("the video scrolled out", list.findViewHolderForAdapterPosition(0));
        list.scrollToPosition(0);
        StartRun.run(300);
        // After scrolling back, child 0 is the video's row again, bound anew.
        SimpleVideoView video = list.getChildAt(0).findViewById(R.id.videoView);
        list.getChildAt(0).findViewById(R.id.control_layout).performClick();
        // Video state 4 is taken as the end of playback, as the assertion message names it.
        StartRun.runUntil(() -> video.getVideoState() == 4, 10_000);
        assertEquals("played to its end", 4, video.getVideoState());
        // A long press selects the image (the newest capture is the video, listed first); share sends it.
        Uri image = ((CaptureItemViewHolder) list.getChildViewHolder(list.getChildAt(1))).item.uri;
        list.getChildAt(1).findViewById(R.id.container_layout).performLongClick();
        StartRun.run(200);
        CaptureViewListBottomOverlayView overlay = activity.findViewById(R.id.list_bottom_overlay_view);
        assertTrue("the share and delete bar", overlay.isShown());
        overlay.getShareLayout().performClick();
        // The chooser is the activity started; the send intent it offers is carried in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete it: the dialog's positive button removes the entry from MediaStore and the list.
        overlay.getDeleteLayout().performClick();
        // The latest dialog is the delete confirmation that the delete tap opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the delete dialog", dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 50 steps of 100 ms for the adapter to drop to two items.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 2; i++) {
            StartRun.run(100);
        }
        assertEquals("two captures left", 2, list.getAdapter().getItemCount());
        // One of the two images is left and the video is untouched.
        assertEquals(1, count(saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/")));
        assertEquals(1, count(saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/")));

        // The button again closes the capture view, and the preview has the whole screen back.
        int screen = activity.getWindow().getDecorView().getWidth();
        // The wait also needs the preview rect to span the whole decor width, so the layout after
        // closing has been applied.
        click(R.id.button_capture_view, () -> !pane.isShown() && activity.previewLayoutManager.getCurrentRect().width() == screen);
        assertFalse(pane.isShown());
        assertEquals(screen, activity.previewLayoutManager.getCurrentRect().width());
    }
}
