/*
 * Turns audio focus changes into local broadcasts sent from the SoundManager activity's context.
 * Full or transient loss (-1, -2) sends camera.action.AUDIOFOCUS_LOSS, and full or transient gain
 * (1, 2) sends camera.action.AUDIOFOCUS_GAIN.
 */
package app.beltetra;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;


import com.samsung.android.beltetra.main.BelteTraActivity;

public final class SoundFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final SoundManager soundManager;

    public SoundFocusListener(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int i) {
        Log.v("SoundManager", "onAudioFocusChange : " + i);
        SoundManager soundManager = this.soundManager;
        switch (i) {
            case -2:
            case -1:
                LocalBroadcastManager.getInstance(((BelteTraActivity) soundManager.activity).getApplicationContext()).sendBroadcast(new Intent("camera.action.AUDIOFOCUS_LOSS"));
                return;
            // Other codes, such as -3 for a duckable transient loss, are only logged, and nothing
            // is broadcast.
            default:
                Log.w("SoundManager", "Unknown audio focus change code," + i);
                return;
            case 1:
            case 2:
                LocalBroadcastManager.getInstance(((BelteTraActivity) soundManager.activity).getApplicationContext()).sendBroadcast(new Intent("camera.action.AUDIOFOCUS_GAIN"));
                return;
        }
    }
}
