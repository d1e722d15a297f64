/*
 * A Predicate over one captured target. Kind 0 tests whether an Integer is in a Set, and any other
 * kind asks RecoveryProcessManager whether a Path is in a Map.
 */
package com.samsung.android.camera.core2.processor;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class KeyedPredicate implements Predicate {
   public final int kind;
   public final Object target;

   public KeyedPredicate(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   public final boolean test(Object value) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0 :
            // The value is cast to Integer before the lookup, so a Long or another numeric type
            // throws ClassCastException instead of returning false.
            return ((Set) target).contains((Integer) value);
         default :
            return RecoveryProcessManager.isPathInMap((Map) target, (Path) value);
      }
   }
}
