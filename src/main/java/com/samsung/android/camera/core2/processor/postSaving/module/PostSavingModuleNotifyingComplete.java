/*
 * Reports completion to an external provider through ExternalProviderHelper. It passes the SecMp
 * id, the draft file path and the result file's absolute path, all taken from the container.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.processor.ExternalProviderHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Notifying external provider because PPP work is completed.
 *
 */
public class PostSavingModuleNotifyingComplete extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingModuleNotifyingComplete");

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleNotifyingComplete";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        Uri secMpUri = savingInfoContainer.getSecMpUri();
        // Without a SecMp uri there is no id to report, so the module returns without notifying.
        if (secMpUri == null) {
            PLog.w(TAG, "runModule - secMpUri is null, so skip");
            return;
        }
        // The id is the last path segment of the uri; for example, a uri ending in /42 gives 42.
        String secMpId = secMpUri.getLastPathSegment();

        // The draft file path must already be set, because toString is called on it directly.
        String draftFilePath = savingInfoContainer.getRealDraftImageFilePath().toString();
        String photoFilePath = savingInfoContainer.getResultFile().getAbsolutePath();

        PLog.i(TAG, "runModule - secMpId(%s), tempFilePath(%s)", secMpId, draftFilePath);
        ExternalProviderHelper.notifyPppCompleted(savingInfoContainer.getContext(), secMpId, draftFilePath, photoFilePath);
    }
}
