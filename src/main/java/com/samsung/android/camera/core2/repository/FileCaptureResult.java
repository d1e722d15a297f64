package com.samsung.android.camera.core2.repository;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.jsonData.PostProcessTempImageData;
import com.samsung.android.camera.core2.jsonData.component.CaptureResultMetaData;
import com.samsung.android.camera.core2.util.JsonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The capture result values that PostProcessRequest saved with a temp image, read back from that
 * image's .json file (PostProcessTempImageData) on the first use. Only the saved values exist:
 * there is no CaptureResult and no sequence id.
 */
public class FileCaptureResult extends CaptureResultRepository {
    private final Path mPath;
    private CaptureResultMetaData mMetaData;

    public FileCaptureResult(Path path) {
        mPath = path;
    }

    @Override
    public CaptureResult getCaptureResult() {
        return null;
    }

    @Override
    public int getSequenceId() {
        return -1;
    }

    @Override
    public <T> T getValue(CaptureResult.Key<T> key) {
        CaptureResultMetaData metaData = getMetaData();
        return metaData != null ? metaData.get(key) : null;
    }

    private synchronized CaptureResultMetaData getMetaData() {
        if (mMetaData == null) {
            try {
                String json = new String(Files.readAllBytes(mPath), StandardCharsets.UTF_8);
                mMetaData = JsonUtils.createDataClassWithoutExclusion(PostProcessTempImageData.class, json)
                        .getCaptureResultMetaData();
            } catch (IOException e) {
                throw new InvalidOperationException("can't read capture result from " + mPath, e);
            }
        }
        return mMetaData;
    }

    @Override
    public String toString() {
        return "FileCaptureResult(" + mPath + ")";
    }
}
