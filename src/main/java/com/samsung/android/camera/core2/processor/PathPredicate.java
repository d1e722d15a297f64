/*
 * A stateless Predicate whose kind selects one of eight static checks, most of which classify a
 * Path for the recovery code. Kind 1 tests a PostProcessRequest instead, and any kind above 6
 * falls to the draft-path check.
 */
package com.samsung.android.camera.core2.processor;

import java.nio.file.Path;
import java.util.function.Predicate;

public final class PathPredicate implements Predicate {
   public final int kind;

   public PathPredicate(int kind) {
      this.kind = kind;
   }

   public final boolean test(Object value) {
      switch (this.kind) {
         case 0 :
            return RecoveryProcessManager.RecoveryProcessSequence.isValidSequencePath((Path) value);
         case 1 :
            // This is the only case that takes a PostProcessRequest. Passing a Path here, or a
            // request to any other kind, throws ClassCastException.
            return PostProcessThread.isNotPendingDsRequest((PostProcessRequest) value);
         case 2 :
            return RecoveryProcessManager.isImageDataPath((Path) value);
         case 3 :
            return RecoveryProcessManager.isJsonPath((Path) value);
         case 4 :
            return RecoveryProcessManager.isTempPath((Path) value);
         case 5 :
            return RecoveryProcessManager.isSequenceFile((Path) value);
         case 6 :
            return RecoveryProcessManager.isDsFilePath((Path) value);
         default :
            return RecoveryProcessManager.isDraftPath((Path) value);
      }
   }
}
