package app.stats;

import android.util.Log;

import app.ar.drawing.SettingKey;

import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Usage counters of the drawing session that the usage logs report: what was drawn, with which
 * tools and pen sizes, and the objects added, kept per recording and reset when it stops.
 */
public final class EventCounter {
    private static final String TAG = "EventCounter";

    /**
     * The settings whose values are stored once for the status logs.
     */
    public static final SettingKey[] settingKeys = SettingKey.values();

    public final BelteTraActivity activity;
    public int drawCount;
    public int colorCount;
    /**
     * Bit 0 for a stroke in face mode, bit 1 in space mode.
     */
    public int shapeCount;
    /**
     * The same bits as shapeCount, for strokes drawn while recording.
     */
    public int stickerCount;
    public int undoCount;
    /**
     * One bit per pen category used.
     */
    public int toolBits;
    /**
     * 1 while every category kept its first pen size, 2 once a size changed.
     */
    public int selectedIndex = 1;
    /**
     * Per pen type, whether its colour was changed.
     */
    public final boolean[] flags = new boolean[5];
    /**
     * Per pen category, the first pen size used; Integer.MAX_VALUE until then.
     */
    public final int[] minValues = new int[5];
    /**
     * The category of each scene object by its id: 1 GIF sticker, 2 text, 3 picked object.
     */
    public final HashMap<String, Integer> categories = new HashMap<>();

    public EventCounter(BelteTraActivity activity) {
        this.activity = activity;
        Arrays.fill(minValues, Integer.MAX_VALUE);
    }

    /**
     * Returns 0 for an object whose category is unknown.
     */
    public int getCategory(String objectId) {
        Integer category = categories.get(objectId);
        return category == null ? 0 : category;
    }

    public void recordingFinished(long durationMs, boolean isFront) {
        Log.i(TAG, "recordingFinished : duration = " + durationMs + ", front = " + isFront);
    }
}
