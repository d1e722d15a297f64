/*
 * Fixed table for keys 1, 2, 3, 4 and 6; key 4 maps to 0, the same as get() returns for a missing
 * key.
 */
package app.ar.engine;

import android.util.SparseIntArray;

public final class ShotModeMap extends SparseIntArray {
   public ShotModeMap() {
      this.put(1, 10);
      this.put(4, 0);
      this.put(3, 3);
      this.put(2, 2);
      this.put(6, 6);
   }
}
