/*
 * Loads one PenEffect's sound resource, looked up in SoundManager.SOUND_RES_IDS by ordinal, into
 * the media pool when the effect is animated and into the effect pool otherwise. The returned
 * sound id is stored in loadedFlags at that ordinal. run registers this object as the pool's load
 * listener and then blocks its thread for up to one second until onLoadComplete releases the
 * latch.
 */
package app.beltetra;

import android.media.SoundPool;
import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;

import app.ar.drawing.PenEffect;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SoundLoadTask implements Runnable, SoundPool.OnLoadCompleteListener {
    public final SoundManager soundManager;
    public final PenEffect soundType;
    public CountDownLatch loadLatch = new CountDownLatch(1);

    public SoundLoadTask(SoundManager soundManager, PenEffect penEffect) {
        this.soundManager = soundManager;
        this.soundType = penEffect;
    }

    @Override // android.media.SoundPool.OnLoadCompleteListener
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Counts down on any completion from the pool, whatever the sample id or status, so a
        // failed load also ends the wait.
        this.loadLatch.countDown();
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A fresh latch on each run lets the task be run again. It is created before load starts,
        // so a completion that arrives early is not lost.
        this.loadLatch = new CountDownLatch(1);
        PenEffect penEffect = this.soundType;
        boolean animated = penEffect.animated;
        SoundManager soundManager = this.soundManager;
        if (animated) {
            soundManager.mediaPool.setOnLoadCompleteListener(this);
            int[] loadedFlags = soundManager.loadedFlags;
            int ordinal = penEffect.ordinal();
            SoundPool soundPool = soundManager.mediaPool;
            BelteTraActivity belteTraActivity = (BelteTraActivity) soundManager.activity;
            loadedFlags[ordinal] = soundPool.load(belteTraActivity.getApplicationContext(), SoundManager.SOUND_RES_IDS.get(penEffect.ordinal()), 0);
        } else {
            soundManager.effectPool.setOnLoadCompleteListener(this);
            int[] loadedFlags2 = soundManager.loadedFlags;
            int ordinal2 = penEffect.ordinal();
            SoundPool soundPool2 = soundManager.effectPool;
            BelteTraActivity belteTraActivity2 = (BelteTraActivity) soundManager.activity;
            loadedFlags2[ordinal2] = soundPool2.load(belteTraActivity2.getApplicationContext(), SoundManager.SOUND_RES_IDS.get(penEffect.ordinal()), 0);
        }
        try {
            // The timeout result is ignored: after one second run returns whether or not the sound
            // has finished loading.
            this.loadLatch.await(1L, TimeUnit.SECONDS);
        } catch (InterruptedException unused) {
            Log.e("SoundManager", "InterruptedException is occurred while loading sound.");
        }
    }
}
