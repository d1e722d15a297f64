/*
 * Holds the buffers and placement of one character mesh. Array setters store copies and ignore
 * null, except setTransformCenter, which keeps the caller's array. setOffsets fills both the base
 * offsets and the public draw offsets; the base ones stay fixed, so alignment can be recomputed
 * from them.
 */
package com.zentetra.vig.research.doodle.textengine;

import java.util.Arrays;

public class MeshAttributes {
    public float[] colorBuffer;
    public float[] normals;
    public float[] uvCoords;
    public float[] vertices;
    public float[] tangents;
    public int[] indexOrder;
    public int lineID;
    public float meshOffsetX;   // Offset used for drawing, including the alignment shift.
    public float meshOffsetY;

    /**
     * Base offsets from the native engine; only setOffsets writes them.
     */
    private float offsetX;
    private float offsetY;
    private float[] tfmCenter;

    public float[] getTransformCenter() {
        return tfmCenter;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * A null argument leaves the field unchanged rather than clearing it.
     */
    public void setColorBuffer(float[] data) {
        if (data != null) {
            colorBuffer = Arrays.copyOf(data, data.length);
        }
    }

    public void setIndexOrder(int[] data) {
        if (data != null) {
            indexOrder = Arrays.copyOf(data, data.length);
        }
    }

    /**
     * Only -1 is rejected; other negative values are accepted.
     */
    public void setLineID(int ID) throws Exception {
        if (ID == -1) {
            throw new Exception("Line index cannot be -1");
        }
        lineID = ID;
    }

    public void setNormals(float[] data) {
        if (data != null) {
            normals = Arrays.copyOf(data, data.length);
        }
    }

    /**
     * Exactly two values (x, y) are required; a null array throws NullPointerException at the
     * length check.
     */
    public void setOffsets(float[] data) throws Exception {
        if (data.length != 2) {
            throw new Exception("Offsets array length should be 2");
        }
        offsetX = data[0];
        offsetY = data[1];
        meshOffsetX = data[0];
        meshOffsetY = data[1];

    }

    public void setTangents(float[] data) {
        if (data != null) {
            tangents = Arrays.copyOf(data, data.length);
        }
    }

    /**
     * Stores the reference, so meshes built together share one array and see any change made to
     * it.
     */
    public void setTransformCenter(float[] data) {
        tfmCenter = data;
    }

    public void setUVCoords(float[] data) {
        if (data != null) {
            uvCoords = Arrays.copyOf(data, data.length);
        }
    }

    public void setVertices(float[] data) {
        if (data != null) {
            vertices = Arrays.copyOf(data, data.length);
        }
    }

}
