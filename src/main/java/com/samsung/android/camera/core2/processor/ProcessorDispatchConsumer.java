/*
 * A stateless Consumer whose kind selects the target. Kind 0 aborts a super night picture on the
 * given NodeChain, and kind 1 and every other value pass an ImageInfo to one of two
 * PostProcessRequest ignore helpers.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

public final class ProcessorDispatchConsumer implements Consumer {
   public final int kind;

   public ProcessorDispatchConsumer(int kind) {
      this.kind = kind;
   }

   public final void accept(Object value) {
      switch (this.kind) {
         case 0 :
            // Only this kind accepts a NodeChain. The other kinds cast the value to ImageInfo.
            ImmediateProcessor.abortSuperNightPicture((NodeChain) value);
            return;
         case 1 :
            PostProcessRequest.ignoreImageInfoCopy((ImageInfo) value);
            return;
         default :
            PostProcessRequest.ignoreImageInfo((ImageInfo) value);
      }
   }
}
