package app.ar.engine;

import android.graphics.Color;
import android.util.SparseArray;

import kotlin.Triple;
import camera.feature.FeatureFlags;

/**
 * Pattern pen texture to its brush type, texture id and colour (-1 when the texture has its own).
 * The two flag-dependent entries are fixed when the map is built. A missing key returns null from
 * get().
 */
public final class StickerIconMap extends SparseArray<Triple<Integer, Integer, Integer>> {
   public StickerIconMap() {
      this.put(1, new Triple<>(FeatureFlags.glassLite ? 21 : 4, -1, -1));
      this.put(4, new Triple<>(2, 6, Color.parseColor("#F562EE")));
      this.put(5, new Triple<>(2, 7, -1));
      this.put(7, new Triple<>(2, 1, -1));
      this.put(8, new Triple<>(2, 2, -1));
      this.put(9, new Triple<>(2, 5, Color.parseColor("#FF976E")));
      this.put(11, new Triple<>(7, 7, -1));
      this.put(12, new Triple<>(8, FeatureFlags.particleLite ? 9 : 4, -1));
      this.put(13, new Triple<>(2, 9, -1));
      this.put(14, new Triple<>(7, 0, -1));
      this.put(15, new Triple<>(25, -1, -1));
      this.put(16, new Triple<>(2, 20, Color.parseColor("#FF7276")));
      this.put(17, new Triple<>(2, 21, Color.parseColor("#8A69D4")));
      this.put(18, new Triple<>(24, 22, -1));
   }
}
