/*
 * Runs one of two jobs against a shared SoundManager. Mode 0 calls SoundManager.initPools; any
 * other mode decides whether the shutter sound is forced and stores the answer in useLegacyStream.
 */
package app.beltetra;

import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.camera.util.SystemUtil;
import camera.feature.FeatureFlags;

import com.samsung.android.beltetra.main.BelteTraActivity;

public final class ShutterSoundCheckTask implements Runnable {
    public final int mode;
    public final SoundManager soundManager;

    public ShutterSoundCheckTask(SoundManager soundManager, int i) {
        this.mode = i;
        this.soundManager = soundManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z;
        int i = this.mode;
        SoundManager soundManager = this.soundManager;
        switch (i) {
            case 0:
                SoundManager.initPools(soundManager);
                return;
            default:
                BelteTraActivity belteTraActivity = (BelteTraActivity) soundManager.activity;
                String networkCountryIso = ((TelephonyManager) belteTraActivity.getApplicationContext().getSystemService("phone")).getNetworkCountryIso();
                // Any nonempty network country other than kr or jp sets focusLost. An empty code,
                // as with no network, leaves it unchanged, and this task never clears it.
                if (!networkCountryIso.equals("kr") && !networkCountryIso.equals("jp") && !networkCountryIso.equals("")) {
                    soundManager.focusLost = true;
                }
                // The owner user follows the system setting, where only the value 1 means forced;
                // other users fall back to the Japan or Korea feature flags. In either case a set
                // focusLost turns the result off, so country us gives false whatever the setting.
                if (SystemUtil.isOwnerUser()) {
                    if (Settings.System.getInt(belteTraActivity.getApplicationContext().getContentResolver(), "csc_pref_camera_forced_shuttersound_key", 0) == 1) {
                        z = true;
                    } else {
                        z = false;
                    }
                    soundManager.useLegacyStream = z;
                } else {
                    soundManager.useLegacyStream = FeatureFlags.isJapan || FeatureFlags.isKorea;
                }
                soundManager.useLegacyStream &= !soundManager.focusLost;
                Log.d("SoundManager", "checkForcedShutterSound : ForcedShutterSound = " + soundManager.useLegacyStream);
                return;
        }
    }
}
