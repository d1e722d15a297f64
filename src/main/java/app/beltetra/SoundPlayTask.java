/*
 * Plays a sound that SoundLoadTask has already loaded, reading its sound id from loadedFlags by
 * PenEffect ordinal, at the given volume on both channels. Animated effects play on the media
 * pool; other effects first get a situation type through SemCompat and then play on the effect
 * pool. The stream id from SoundPool.play, which is 0 on failure, goes into streamVolumes at the
 * same ordinal, and the play time is recorded on the SoundManager.
 */
package app.beltetra;

import android.media.SoundPool;
import android.util.Log;

import app.ar.drawing.PenEffect;
import com.samsung.android.sdk.SemCompat;

public final class SoundPlayTask implements Runnable {
    public final SoundManager soundManager;
    public final PenEffect soundType;
    public final float volume;
    /**
     * A SoundPool loop count of 0 plays the sound once with no repeats.
     */
    public final int loop = 0;

    public SoundPlayTask(SoundManager soundManager, PenEffect penEffect, float f) {
        this.soundManager = soundManager;
        this.soundType = penEffect;
        this.volume = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PenEffect penEffect = this.soundType;
        boolean animated = penEffect.getAnimated();
        SoundManager soundManager = this.soundManager;
        if (animated) {
            int[] streamVolumes = SoundManager.getStreamVolumes(soundManager);
            int ordinal = penEffect.ordinal();
            SoundPool mediaPool = SoundManager.getMediaPool(soundManager);
            int[] loadedFlags = SoundManager.getLoadedFlags(soundManager);
            streamVolumes[ordinal] = mediaPool.play(loadedFlags[penEffect.ordinal()], this.volume, this.volume, 0, this.loop, 1.0f);
        } else {
            String str = "stv_shutter";
            // Only stream type 5 changes the situation tag from the shutter default.
            if (SoundManager.getStreamType(penEffect) == 5) {
                str = "stv_camcording_start";
            }
            SemCompat.setSituationType(SoundManager.getEffectPool(soundManager), SoundManager.getLoadedFlags(soundManager)[penEffect.ordinal()], str);
            int[] streamVolumes2 = SoundManager.getStreamVolumes(soundManager);
            int ordinal3 = penEffect.ordinal();
            SoundPool effectPool = SoundManager.getEffectPool(soundManager);
            int[] loadedFlags2 = SoundManager.getLoadedFlags(soundManager);
            streamVolumes2[ordinal3] = effectPool.play(loadedFlags2[penEffect.ordinal()], this.volume, this.volume, 0, this.loop, 1.0f);
        }
        SoundManager.setLastPlayTime(soundManager, System.currentTimeMillis());
        Log.v("SoundManager", "SoundPool.play - streamId: " + SoundManager.getStreamVolumes(soundManager)[penEffect.ordinal()] + " Volume: " + this.volume);
    }
}
