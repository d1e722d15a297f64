/*
 * A media scanner completion listener that forwards the scanned path and uri, in the order uri
 * first. Kind 0 sends them to the database helper's logging, and any other kind sends them to the
 * recovery manager.
 */
package com.samsung.android.camera.core2.processor;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
   public final int kind;

   public ScanCompletedListener(int kind) {
      this.kind = kind;
   }

   public final void onScanCompleted(String path, Uri uri) {
      switch (this.kind) {
         case 0 :
            PostProcessDBHelper.logScanResult(uri, path);
            return;
         default :
            RecoveryProcessManager.handleScanCompleted(uri, path);
      }
   }
}
