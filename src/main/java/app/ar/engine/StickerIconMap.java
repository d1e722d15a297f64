package app.ar.engine;

import android.graphics.Color;
import android.util.SparseArray;

import app.mode.ModeIconInfo;
import camera.feature.FeatureFlags;

/**
 * Key to ModeIconInfo. The two flag-dependent entries are fixed when the map is built. A missing
 * key returns null from get().
 */
public final class StickerIconMap extends SparseArray {
   public StickerIconMap() {
      this.put(1, new ModeIconInfo(FeatureFlags.glassLite ? 21 : 4, -1, -1));
      this.put(4, new ModeIconInfo(2, 6, Color.parseColor("#F562EE")));
      this.put(5, new ModeIconInfo(2, 7, -1));
      this.put(7, new ModeIconInfo(2, 1, -1));
      this.put(8, new ModeIconInfo(2, 2, -1));
      this.put(9, new ModeIconInfo(2, 5, Color.parseColor("#FF976E")));
      this.put(11, new ModeIconInfo(7, 7, -1));
      this.put(12, new ModeIconInfo(8, FeatureFlags.particleLite ? 9 : 4, -1));
      this.put(13, new ModeIconInfo(2, 9, -1));
      this.put(14, new ModeIconInfo(7, 0, -1));
      this.put(15, new ModeIconInfo(25, -1, -1));
      this.put(16, new ModeIconInfo(2, 20, Color.parseColor("#FF7276")));
      this.put(17, new ModeIconInfo(2, 21, Color.parseColor("#8A69D4")));
      this.put(18, new ModeIconInfo(24, 22, -1));
   }
}
