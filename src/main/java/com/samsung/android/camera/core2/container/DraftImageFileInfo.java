/*
 * Immutable bundle of one Uri and three file paths (real draft, fake draft and result image), each
 * set once by the constructor and read through public final fields.
 */
package com.samsung.android.camera.core2.container;

import android.net.Uri;

import java.nio.file.Path;

public class DraftImageFileInfo {
    public final Uri secMpUri;
    public final Path realDraftImageFilePath;
    public final Path fakeDraftImageFilePath;
    public final Path resultImageFilePath;

    public DraftImageFileInfo(Uri secMpUri, Path realDraftImageFilePath, Path fakeDraftImageFilePath, Path
            resultImageFilePath) {
        this.secMpUri = secMpUri;
        this.realDraftImageFilePath = realDraftImageFilePath;
        this.fakeDraftImageFilePath = fakeDraftImageFilePath;
        this.resultImageFilePath = resultImageFilePath;
    }
}
