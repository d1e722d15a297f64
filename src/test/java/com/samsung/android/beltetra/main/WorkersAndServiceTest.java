package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.samsung.android.beltetra.start.StartRun;
import com.samsung.android.camera.core2.R;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The draft-recovery broadcast runs its workers; with the debug setting on, the post processor binds its overlay. */
@RunWith(RobolectricTestRunner.class)
public class WorkersAndServiceTest {
    private static final String RECOVERY = "com.samsung.android.camera.core2.processor.work.action.RECOVERY_DRAFT_IMAGE";

    private final Application app = RuntimeEnvironment.getApplication();

    private List<WorkInfo> recoveryWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("RECOVERY_DRAFT_IMAGE").get();
    }

    /** The windows shown over other apps. */
    private List<View> overlays() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        return views.stream().filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    private File tempFile(String name, long modified) throws Exception {
        File file = new File(app.getFilesDir(), "post_process_temp/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() && file.setLastModified(modified));
        return file;
    }

    /**
     * One test: WorkManager and the post processor are the app's process-wide singletons, which would outlive a test
     * (a process here) and keep its context.
     */
    @Test
    public void recoveryBroadcastRunsTheWorkersThatRemoveOldTempFilesWithTheDebugOverlayUpMeanwhile() throws Exception {
        ShadowSystemProperties.override("sec.camera.PPP_LOGGING", "T");
        long now = System.currentTimeMillis();
        File old = tempFile("old.jpg", now - 60_000);
        File fresh = tempFile("fresh.jpg", now + 60_000);
        StartRun.broadcast(new Intent(RECOVERY).setPackage(app.getPackageName()));

        // One main-looper task at a time, so the overlay service is seen between its bind and its unbind.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("CameraLogViewer_Service_Channel", shown.getChannelId());
        assertEquals(app.getString(R.string.logging_camera_ppp), shadowOf(shown).getContentText());
        assertEquals(1, overlays().size());
        assertNotNull(overlays().get(0).findViewById(R.id.txt_memory_available));

        for (int i = 0; i < 100 && !recoveryWork().get(0).getState().isFinished(); i++) {
            StartRun.run(100);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, recoveryWork().get(0).getState());
        assertFalse(old.exists());
        // A file newer than the run stays for a later one; the post processor's run has ended and unbound the overlay.
        assertTrue(fresh.exists());
        StartRun.run(500);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
