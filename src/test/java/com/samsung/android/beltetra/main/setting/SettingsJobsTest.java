package com.samsung.android.beltetra.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.start.StartRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18 quick settings, J20 settings screen, J21 location tag, J22 update check, from the launcher's main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private BelteTraActivity main;

    @Test
    public void ratioButtonLaysThePreviewOutAgainAtTheNewRatio() throws Exception {
        main = (BelteTraActivity) StartRun.open(null);
        View preview = main.findViewById(R.id.camera_preview);
        assertEquals(320, preview.getWidth());
        assertEquals(470, preview.getHeight());

        // The ratio bar's 1:1 button (the bar is shown on fold and flip devices; the host is a phone).
        main.findViewById(R.id.button_ratio_1v1).performClick();
        for (int i = 0; i < 100 && preview.getHeight() != 320; i++) {
            StartRun.run(100);
        }

        assertEquals(320, preview.getHeight());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("back_preview_ratio", -1));
    }

    @Test
    public void settingsSwitchIsWrittenAndReadByTheMainScreen() throws Exception {
        CameraSettingActivity settings = openSettings();
        assertEquals(0, main.cameraSettings.getCaptureViewMode());

        row(settings, R.string.actionbar_capture_view).performClick();
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(settings.isFinishing());
        assertEquals(1, main.cameraSettings.getCaptureViewMode());
    }

    private CameraSettingActivity openSettings() throws Exception {
        main = (BelteTraActivity) StartRun.open(null);
        main.findViewById(R.id.button_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), intent.getComponent().getClassName());
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        StartRun.run(200);
        assertFalse(settings.isFinishing());
        return settings;
    }

    /** The settings list's row with the given title. */
    private static View row(CameraSettingActivity settings, int title) {
        RecyclerView list = settings.settingsFragment.getListView();
        StringBuilder listed = new StringBuilder(list.getWidth() + "x" + list.getHeight() + " items " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()) + " shown " + list.isShown() + " ");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && settings.getString(title).contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
            listed.append(text == null ? null : text.getText()).append("; ");
        }
        throw new AssertionError(settings.getString(title) + " is not listed: " + listed);
    }
}
