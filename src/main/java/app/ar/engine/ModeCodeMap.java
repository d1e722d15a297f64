/*
 * Fixed table from keys 1 to 8 to other ints; get() returns 0 for any other key.
 */
package app.ar.engine;

import android.util.SparseIntArray;

public final class ModeCodeMap extends SparseIntArray {
   public ModeCodeMap() {
      this.put(1, 13);
      this.put(2, 8);
      this.put(3, 34);
      this.put(4, 10);
      this.put(5, 35);
      this.put(6, 12);
      this.put(7, 38);
      this.put(8, 28);
   }
}
