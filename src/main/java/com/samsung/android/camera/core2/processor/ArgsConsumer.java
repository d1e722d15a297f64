/*
 * Adapts one of four static helpers to the Consumer interface. The constructor captures two
 * arguments and a kind, and each accept call forwards both captured arguments plus the accepted
 * value to the helper that the kind selects. Kinds 0, 1 and 2 pick fixed helpers, and any other
 * kind falls through to the recovery-path handler.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.jsonData.PostProcessTempImageData;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

public final class ArgsConsumer implements Consumer {
   public final int kind;
   public final Object second;
   public final Object first;

   /**
    * The argument order is first, kind, second, which differs from the field order. Swapping first
    * and second compiles, but then the casts in accept throw ClassCastException.
    */
   public ArgsConsumer(Object first, int kind, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   /**
    * Each case casts the captured objects and the value to the types its helper takes, so a value
    * of the wrong type fails here with ClassCastException.
    */
   public final void accept(Object value) {
      switch (this.kind) {
         case 0 :
            RecoveryProcessManager.RecoveryProcessSequence.applyRecoveryImageInfo((PostProcessTempImageData) this.first, (Path) this.second, (ImageInfo) value);
            return;
         case 1 :
            PostProcessRequest.applySkipImageInfo((PostProcessRequest) this.first, (Size) this.second, (ImageInfo) value);
            return;
         case 2 :
            PostProcessRequest.markSuperNightIncompleteMerge((ProcessRequest) this.first, (ExtraBundle) this.second, (Integer) value);
            return;
         default :
            RecoveryProcessManager.processRecoveryPath((Context) this.first, (List) this.second, (Path) value);
      }
   }
}
