/*
 * Pairs a Surface with an int usage type so both travel together as one value. Equality and
 * hashing cover both fields, so two instances match only when they hold equal surfaces with the
 * same usage type.
 */
package com.samsung.android.camera.core2.container;

import android.view.Surface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class SurfaceData implements Cloneable {
    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceUsageType {

    }

    private final Surface surface;
    /**
     * The annotation has SOURCE retention, so nothing checks the int at runtime and any value is
     * stored as given.
     */
    private final @SurfaceUsageType int surfaceUsageType;

    public SurfaceData(Surface surface) {
        // Usage type 0 is the default when only a surface is supplied.
        this(surface, 0);
    }

    public SurfaceData(Surface surface, int surfaceUsageType) {
        this.surface = surface;
        this.surfaceUsageType = surfaceUsageType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly, so the clone refers to the same Surface
        // object.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SurfaceData that = (SurfaceData) o;
        // Both fields must match, for example the same surface with types 0 and 1 gives false.
        return this.surfaceUsageType == that.surfaceUsageType &&
                this.surface.equals(that.surface);
    }

    public Surface getSurface() {
        return surface;
    }

    public @SurfaceUsageType
    int getSurfaceUsageType() {
        return surfaceUsageType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        return Objects.hash(surface, surfaceUsageType);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SurfaceData{");
        // Prints the surface's identity hash in hex rather than its own toString, which identifies
        // the object in logs.
        builder.append("Surface=").append(Integer.toHexString(System.identityHashCode(surface))).append(", ");
        builder.append("usageType=").append(surfaceUsageType);
        builder.append("}");
        return builder.toString();
    }


}
