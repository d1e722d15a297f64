/*
 * Holds everything one post-saving sequence needs across state changes: the target file, the image
 * buffer and extra bundle, media content values and URI, draft image info, recovery file paths and
 * id, status flags and a set of SEF file types. The image buffer is owned here, so replacing or
 * clearing it releases the previous buffer. Only the context and ppSequenceId are fixed at
 * construction; every other field starts null, false or 0 until a setter runs.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;

public class SavingInfoContainer {
    private static final CLog.Tag TAG = new CLog.Tag(SavingInfoContainer.class.getSimpleName());

    private final Context context;
    private final int ppSequenceId;
    /**
     * Not final, so the output file can be changed after construction through setResultFile.
     */
    private File resultFile;
    /**
     * Owned buffer; it is released only through setImageBuffer or clearImageBuffer.
     */
    private ImageBuffer imageBuffer;
    private ExtraBundle extraBundle;
    private ContentValues contentValues;
    private ImageInfo draftImageInfo;
    private boolean isSecMpUpdated;
    private boolean isRunCompleteCalled;
    private Uri secMpUri;
    private int recoveryDataId;
    private Path realDraftImageFilePath;
    private Path recoveryWatermarkBitmapFilePath;
    private Path recoveryDataFilePath;
    private boolean isSkipSefInsert = false;
    /**
     * Distinct SEF file types; the set ignores duplicate adds, and removing an absent type does
     * nothing.
     */
    private final HashSet<Integer> sefFileTypeSet = new HashSet<>();

    public SavingInfoContainer(Context context, int ppSequenceId, File resultFile) {
        this.context = context;
        this.ppSequenceId = ppSequenceId;
        this.resultFile = resultFile;
    }

    public Context getContext() {
        return context;
    }

    public int getPpSequenceId() {
        return ppSequenceId;
    }

    public File getResultFile() {
        return resultFile;
    }

    public void setResultFile(File resultFile) {
        this.resultFile = resultFile;
    }

    public ImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public void setImageBuffer(ImageBuffer imageBuffer) {
        // The identity check keeps a re-set of the current buffer from being released by the clear
        // below and then stored while released.
        if (this.imageBuffer == imageBuffer) {
            return;
        }
        // Releases the old buffer before taking the new one, so the caller must not keep using a
        // buffer it has replaced.
        clearImageBuffer();
        PLog.i(TAG, "setImageBuffer");
        this.imageBuffer = imageBuffer;
    }

    /**
     * Repeated calls do nothing after the first, because the field is nulled after release.
     */
    public void clearImageBuffer() {
        if (imageBuffer != null) {
            PLog.i(TAG, "clearImageBuffer");
            imageBuffer.release();
            imageBuffer = null;
        }
    }

    public ExtraBundle getExtraBundle() {
        return extraBundle;
    }

    public void setExtraBundle(ExtraBundle extraBundle) {
        this.extraBundle = extraBundle;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public ImageInfo getDraftImageInfo() {
        return draftImageInfo;
    }

    public void setDraftImageInfo(ImageInfo draftImageInfo) {
        this.draftImageInfo = draftImageInfo;
    }

    public boolean isSecMpUpdated() {
        return isSecMpUpdated;
    }

    public void setSecMpUpdated(boolean secMpUpdated) {
        isSecMpUpdated = secMpUpdated;
    }

    public boolean isRunCompleteCalled() {
        return isRunCompleteCalled;
    }

    public void setRunCompleteCalled(boolean runCompleteCalled) {
        isRunCompleteCalled = runCompleteCalled;
    }

    public Uri getSecMpUri() {
        return secMpUri;
    }

    public void setSecMpUri(Uri secMpUri) {
        this.secMpUri = secMpUri;
    }

    public int getRecoveryDataId() {
        return recoveryDataId;
    }

    public void setRecoveryDataId(int recoveryDataId) {
        this.recoveryDataId = recoveryDataId;
    }

    public Path getRealDraftImageFilePath() {
        return realDraftImageFilePath;
    }

    public void setRealDraftImageFilePath(Path realDraftImageFilePath) {
        this.realDraftImageFilePath = realDraftImageFilePath;
    }

    public Path getRecoveryWatermarkBitmapFilePath() {
        return recoveryWatermarkBitmapFilePath;
    }

    public void setRecoveryWatermarkBitmapFilePath(Path recoveryWatermarkBitmapFilePath) {
        this.recoveryWatermarkBitmapFilePath = recoveryWatermarkBitmapFilePath;
    }

    public Path getRecoveryDataFilePath() {
        return recoveryDataFilePath;
    }

    public void setRecoveryDataFilePath(Path recoveryDataFilePath) {
        this.recoveryDataFilePath = recoveryDataFilePath;
    }

    public void addSefFileType(int sefFileType) {
        sefFileTypeSet.add(sefFileType);
    }

    public void removeSefFileType(int sefFileType) {
        sefFileTypeSet.remove(sefFileType);
    }

    public void clearSefFileTypes() {
        sefFileTypeSet.clear();
    }

    /**
     * Builds a comma-wrapped list: types {3, 7} give ",3,7," in the set's iteration order, and an
     * empty set gives ",".
     */
    public String getSefFileTypes() {
        StringBuilder sefFileTypeString = new StringBuilder(",");
        sefFileTypeSet.forEach(fileType -> appendFileType(sefFileTypeString, fileType));
        return sefFileTypeString.toString();
    }

    /**
     * Appends the value and a trailing comma, so together with the leading comma every entry is
     * enclosed by commas.
     */
    public static void appendFileType(StringBuilder sb, Integer sefFileType) {
        sb.append(sefFileType);
        sb.append(",");
    }

    public void setIsSkipSefInsert(boolean isUniquePool) {
        isSkipSefInsert = isUniquePool;
    }

    public boolean isSkipSefInsert() {
        return isSkipSefInsert;
    }

    /**
     * Shows the id, URI and flags only; buffers, paths and content values are left out.
     */
    @Override
    public String toString() {
        return "SavingInfoContainer{" +
                "ppSequenceId=" + ppSequenceId +
                ", secMpUri=" + secMpUri +
                ", isSecMpUpdated=" + isSecMpUpdated +
                ", isRunCompleteCalled=" + isRunCompleteCalled +
                ", isSkipSefInsert=" + isSkipSefInsert +
                '}';
    }
}
