/*
 * Immutable value describing a camera filter: its mode, a name and package pair, and an intensity.
 * equals and hashCode cover all four fields, so instances can serve as map keys or set members.
 */
package com.samsung.android.camera.core2.container;

import android.util.Pair;

import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Objects;

public class FilterInfo {
    private final PrivateMetadata.FilterMode filterMode;
    private final String filterName;
    private final String filterPackage;

    private final int filterIntensity;

    /**
     * filterMode, the pair and its first element go to ConditionChecker.checkNotNull; the second
     * element is not checked, so filterPackage may be null.
     */
    public FilterInfo(PrivateMetadata.FilterMode filterMode, Pair<String, String> filterId, int filterIntensity) {
        ConditionChecker.checkNotNull(filterMode, "filterMode");
        ConditionChecker.checkNotNull(filterId, "filterId");
        ConditionChecker.checkNotNull(filterId.first, "filterName");

        this.filterMode = filterMode;
        this.filterName = filterId.first;
        this.filterPackage = filterId.second;
        this.filterIntensity = filterIntensity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared with getClass(), a subclass instance never equals a
        // FilterInfo, even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FilterInfo that = (FilterInfo) o;
        // Objects.equals lets a null filterPackage compare equal to another null.
        if (this.filterIntensity != that.filterIntensity || this.filterMode != that.filterMode || !Objects.equals(this.filterName, that.filterName) || !Objects.equals(this.filterPackage, that.filterPackage)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh Pair from the stored name and package on every call; Pair compares by
     * contents, so two calls give equal but distinct objects.
     */
    public Pair<String, String> getFilterId() {
        return new Pair<>(this.filterName, this.filterPackage);
    }

    public int getFilterIntensity() {
        return this.filterIntensity;
    }

    public PrivateMetadata.FilterMode getFilterMode() {
        return this.filterMode;
    }

    public String getFilterName() {
        return this.filterName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.filterMode, this.filterName, this.filterPackage, Integer.valueOf(this.filterIntensity)});
    }

    @Override
    public String toString() {
        return "FilterInfo{filterMode=" + this.filterMode + ", filterName='" + this.filterName + '\'' + ", filterPackage='" + this.filterPackage + '\'' + ", filterIntensity=" + this.filterIntensity + '}';
    }
}
