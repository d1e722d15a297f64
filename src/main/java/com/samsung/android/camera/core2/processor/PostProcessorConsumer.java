/*
 * Binds a PostProcessor to a Consumer so that callers can hand it recovery sequences or
 * saving-info containers. The kind picks the static helper, and each helper receives the bound
 * processor first and the accepted value second.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import java.util.function.Consumer;

public final class PostProcessorConsumer implements Consumer {
   public final int kind;
   public final PostProcessor processor;

   public PostProcessorConsumer(PostProcessor processor, int kind) {
      this.kind = kind;
      this.processor = processor;
   }

   public final void accept(Object value) {
      int kind = this.kind;
      PostProcessor processor = this.processor;
      switch (kind) {
         case 0 :
            // Kind 0 is the only kind that expects a RecoveryProcessSequence. Kinds 1, 2 and every
            // other value expect a SavingInfoContainer.
            PostProcessor.processRecoverySequence(processor, (RecoveryProcessManager.RecoveryProcessSequence) value);
            return;
         case 1 :
            PostProcessor$1.saveInfo(processor, (SavingInfoContainer) value);
            return;
         case 2 :
            PostProcessor.SavingDraftImageTask.saveDraftImage(processor, (SavingInfoContainer) value);
            return;
         default :
            PostProcessor.SavingDraftImageTask.finishDraftImage(processor, (SavingInfoContainer) value);
      }
   }
}
