/*
 * Scan-completed callback that routes the result by mode: mode 0 goes to
 * PostSavingModuleRecovery's logger, and any other value goes to RecoveryDraftImageLegacyWorker's
 * logger.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.samsung.android.camera.core2.processor.work.worker.RecoveryDraftImageLegacyWorker;

public final class RecoveryScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final int mode;

    public RecoveryScanCompletedListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // Both loggers take the uri first and the scanned path second, the reverse of this
        // callback's argument order.
        switch (this.mode) {
            case 0:
                PostSavingModuleRecovery.logMediaScanned(uri, str);
                return;
            default:
                RecoveryDraftImageLegacyWorker.Logic.logScanResult(uri, str);
                return;
        }
    }
}
