/*
 * Holds capture-result values in a map keyed by each CaptureResult.Key's name string. Each value
 * is wrapped in a TypeObject so Gson can write the map and read it back, and put and get translate
 * between typed keys and those names.
 */
package com.samsung.android.camera.core2.jsonData.component;

import android.hardware.camera2.CaptureResult;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.camera.core2.container.TypeObject;
import com.samsung.android.camera.core2.util.CLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

@Keep
public class CaptureResultMetaData {
    private static final CLog.Tag TAG = new CLog.Tag("CaptureResultMetaData");

    @SerializedName("metaDataMap")
    private final Map<String, TypeObject<?>> metaDataMap = new HashMap<>();

    public void clear() {
        CLog.i(TAG, "clear - clear all the data that metaDataMap contains(size : %d).", metaDataMap.size());
        metaDataMap.clear();
    }

    /**
     * Returns null both when the name is absent and when the stored TypeObject holds null. The
     * unchecked cast depends on the entry for this name having been stored as a TypeObject of the
     * key's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(CaptureResult.Key<T> key) {
        return (T) Optional.ofNullable(metaDataMap.get(key.getName()))
                .map(TypeObject::getValue)
                .orElse(null);
    }

    public <T> void put(CaptureResult.Key<T> key, TypeObject<T> value) {
        metaDataMap.put(key.getName(), value);
    }

    @Override
    public boolean equals(Object other) {
        // super.equals is Object identity here, so the same instance returns true before the two
        // maps are compared entry by entry.
        if (super.equals(other)) {
            return true;
        }
        return other instanceof CaptureResultMetaData
                && Objects.equals(metaDataMap, ((CaptureResultMetaData) other).metaDataMap);
    }


    @Override
    public int hashCode() {
        return Objects.hash(metaDataMap);
    }
}
