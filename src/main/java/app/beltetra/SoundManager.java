/*
 * Plays short pen and camera sounds through two SoundPools: effectPool for non-animated PenEffects
 * and mediaPool for animated ones. initPools must have run and an executor must be set before
 * playSound does anything. playSound checks these, picks a volume, then queues a load task if the
 * effect is not yet loaded, followed by a play task on the executor. The per-effect arrays are
 * indexed by PenEffect ordinal and exposed through static accessors. An AudioManager is fetched
 * lazily from the host activity's application context and reused.
 */
package app.beltetra;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.sdk.SemCompat;

import app.ar.drawing.PenEffect;
import app.ar.drawing.DrawingHost;

import java.util.concurrent.ThreadPoolExecutor;

public final class SoundManager {
    public AudioManager audioManager;
    public final DrawingHost activity;

    /**
     * Built once in the constructor with SoundFocusListener as its listener; abandonAudioFocus
     * passes this same object back to AudioManager.
     */
    public final AudioFocusRequest focusRequest;
    public boolean focusLost;
    public long lastPlayTime;
    /**
     * Indexed by PenEffect ordinal; a 0 entry makes playSound queue a SoundLoadTask before the
     * play task.
     */
    public final int[] loadedFlags;
    public SoundPool mediaPool;
    public SoundPool effectPool;
    public boolean useLegacyStream;
    public ThreadPoolExecutor executor;
    /**
     * Maps sound indices 0 through 20 to raw audio resources and is filled once in the static
     * initializer.
     */
    public static final SparseIntArray SOUND_RES_IDS;
    public final int[] streamVolumes;

    /**
     * The per-effect arrays are sized from PenEffect.values(), so they always have one slot per
     * effect.
     */
    public SoundManager(DrawingHost doodleActivity) {
        SoundFocusListener soundFocusListener = new SoundFocusListener(this);
        this.streamVolumes = new int[PenEffect.values().length];
        this.loadedFlags = new int[PenEffect.values().length];
        this.focusLost = false;
        this.useLegacyStream = false;
        this.lastPlayTime = 0L;
        this.focusRequest = new AudioFocusRequest.Builder(2).setOnAudioFocusChangeListener(soundFocusListener).setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(3).build()).build();
        this.activity = doodleActivity;
    }

    /**
     * Creates each pool only while it is still null, so a second call is harmless but never
     * rebuilds a pool. useLegacyStream must therefore be set before the first call, because it
     * decides the legacy stream type of effectPool. Both pools allow at most three simultaneous
     * streams.
     */
    public static void initPools(SoundManager soundManager) {
        if (soundManager.effectPool == null) {
            AudioAttributes.Builder semAddAudioTag = new AudioAttributes.Builder().setContentType(4).setUsage(5);
            if (soundManager.useLegacyStream) {
                semAddAudioTag.setLegacyStreamType(SemCompat.getStreamType(5));
            } else {
               semAddAudioTag.setLegacyStreamType(1);
            }
            SemCompat.addAudioTag(semAddAudioTag, "CAMERA");
            AudioAttributes build = semAddAudioTag.build();
            soundManager.effectPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(build).build();
        }
        if (soundManager.mediaPool == null) {
            AudioAttributes.Builder usage = new AudioAttributes.Builder().setContentType(2).setUsage(1);
            usage.setLegacyStreamType(3);
            AudioAttributes build2 = usage.build();
            soundManager.mediaPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(build2).build();
        }
    }

    /**
     * Ordinals 1 and 2 get stream type 5 and every other effect gets 3; for example, ordinal 0
     * gives 3.
     */
    public static int getStreamType(PenEffect penEffect) {
        int ordinal = penEffect.ordinal();
        return (ordinal == 1 || ordinal == 2) ? 5 : 3;
    }

    public final void abandonAudioFocus() {
        Log.v("SoundManager", "abandonAudioFocus");
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) ((BelteTraActivity) this.activity).getApplicationContext().getSystemService("audio");
        }
        this.audioManager.abandonAudioFocusRequest(this.focusRequest);
    }

    public final void playSound(PenEffect penEffect) {
        Log.v("SoundManager", "playSound - soundId:" + penEffect.ordinal() + ", loop:0");
        boolean z = penEffect.animated;
        boolean unavailable = true;
        // Non-animated effects are refused during a call (callStatus 1) unless useLegacyStream is
        // set, and they also need effectPool and an executor. Animated effects need only mediaPool
        // and the executor. Any failed check logs a reason and leaves unavailable true.
        if (!z) {
            if (((BelteTraActivity) this.activity).cameraSettings.callStatus == 1 && !this.useLegacyStream) {
                Log.v("SoundManager", "isPlaySoundAvailable : There is ongoing call.");
            } else if (this.effectPool == null) {
                Log.w("SoundManager", "isPlaySoundAvailable : SoundPool is null.");
            } else if (this.executor != null) {
                unavailable = false;
            } else {
                Log.w("SoundManager", "isPlaySoundAvailable : Queue is not running.");
            }
        } else if (this.mediaPool == null) {
            Log.w("SoundManager", "isPlaySoundAvailable - mMediaSoundPool is null");
        } else if (this.executor != null) {
            unavailable = false;
        } else {
            Log.w("SoundManager", "isPlaySoundAvailable : Queue is not running.");
        }
        if (unavailable) {
            Log.v("SoundManager", "playSound : play sound is not available. Return.");
            return;
        }
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) ((BelteTraActivity) this.activity).getApplicationContext().getSystemService("audio");
        }
        // Animated effects take the current volume of stream 3 from AudioManager; the others ask
        // SemCompat for a situation volume on the stream that getStreamType picks.
        float streamVolume = penEffect.getAnimated() ? this.audioManager.getStreamVolume(3) : SemCompat.getSituationVolume(this.audioManager, getStreamType(penEffect), 0);
        // The load task is queued ahead of the play task on the same executor.
        if (this.loadedFlags[penEffect.ordinal()] == 0) {
            this.executor.execute(new SoundLoadTask(this, penEffect));
        }
        this.executor.execute(new SoundPlayTask(this, penEffect, streamVolume));
    }

    public final void switchAudioChannelDirection(int i) {
        Log.v("SoundManager", "switchAudioChannelDirection : " + i);
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) ((BelteTraActivity) this.activity).getApplicationContext().getSystemService("audio");
        }
        // Only 90 and 180 set tx_inversion=1; 0, 270 or any other value sets tx_inversion=0.
        if (i == 90 || i == 180) {
            this.audioManager.setParameters("tx_inversion=1");
        } else {
            this.audioManager.setParameters("tx_inversion=0");
        }
    }

    /**
     * These static accessors expose the pools, arrays and last play time as plain field reads and
     * writes.
     */
    public static SoundPool getMediaPool(SoundManager soundManager) {
        return soundManager.mediaPool;
    }

    public static SoundPool getEffectPool(SoundManager soundManager) {
        return soundManager.effectPool;
    }

    public static int[] getLoadedFlags(SoundManager soundManager) {
        return soundManager.loadedFlags;
    }

    public static int[] getStreamVolumes(SoundManager soundManager) {
        return soundManager.streamVolumes;
    }

    public static void setLastPlayTime(SoundManager soundManager, long j) {
        soundManager.lastPlayTime = j;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        SOUND_RES_IDS = sparseIntArray;
        sparseIntArray.append(0, R.raw.shutter);
        sparseIntArray.append(1, R.raw.cam_start);
        sparseIntArray.append(2, R.raw.cam_stop);
        sparseIntArray.append(3, R.raw.water_touch);
        sparseIntArray.append(4, R.raw.water);
        sparseIntArray.append(5, R.raw.bubble_touch);
        sparseIntArray.append(6, R.raw.bubble);
        sparseIntArray.append(7, R.raw.mosaic_touch);
        sparseIntArray.append(8, R.raw.mosaic);
        sparseIntArray.append(9, R.raw.snack_touch);
        sparseIntArray.append(10, R.raw.snack);
        sparseIntArray.append(11, R.raw.candy_touch);
        sparseIntArray.append(12, R.raw.candy);
        sparseIntArray.append(13, R.raw.light_touch);
        sparseIntArray.append(14, R.raw.light);
        sparseIntArray.append(15, R.raw.coral_metal_touch);
        sparseIntArray.append(16, R.raw.coral_metal);
        sparseIntArray.append(17, R.raw.dynamic_gradient_touch);
        sparseIntArray.append(18, R.raw.dynamic_gradient);
        sparseIntArray.append(19, R.raw.fur_touch);
        sparseIntArray.append(20, R.raw.fur);
    }
}
