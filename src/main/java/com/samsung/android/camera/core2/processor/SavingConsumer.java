/*
 * A Consumer that carries one payload, where the kind decides how the payload and the accepted
 * value are combined. Kind 0 fills image file data from an ImageInfo, and kind 1 passes an Integer
 * to putSefFileType along with ContentValues. Kind 2 fills a temp-image builder from a request,
 * and kind 3 ends a request's sequence on a PostProcessThread. Any kind above 3 stores a Path as
 * the recovery watermark bitmap path.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ContentValues;

import com.samsung.android.camera.core2.jsonData.PostProcessTempImageData;
import com.samsung.android.camera.core2.jsonData.component.ImageFileData;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.nio.file.Path;
import java.util.function.Consumer;

public final class SavingConsumer implements Consumer {
   public final int kind;
   public final Object payload;

   /**
    * The payload's type must match the kind, for example ContentValues for kind 1 or a
    * PostProcessThread for kind 3. A mismatch only throws ClassCastException at the first accept,
    * not here.
    */
   public SavingConsumer(int kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   public final void accept(Object value) {
      switch (this.kind) {
         case 0 :
            RecoveryProcessManager.RecoveryProcessSequence.fillImageFileData((ImageFileData) this.payload, (ImageInfo) value);
            return;
         case 1 :
            PostProcessDBHelper.putSefFileType((ContentValues) this.payload, (Integer) value);
            return;
         case 2 :
            PostProcessRequest.fillTempImageBuilder((PostProcessRequest) this.payload, (PostProcessTempImageData.Builder) value);
            return;
         case 3 :
            PostProcessThread.endSequenceOfRequest((PostProcessThread) this.payload, (PostProcessRequest) value);
            return;
         default :
            ((SavingInfoContainer) this.payload).setRecoveryWatermarkBitmapFilePath((Path) value);
      }
   }
}
