/*
 * Stand-in for the vendor's doodle contour library (com.zentetra ContourExtractor) image buffer:
 * the bytes of a frame or texture with its rows (height), cols (width) and colour format.
 */
package com.zentetra.vig.research.doodle.contourprocessor;

public class ImageBuffer {
    public byte[] buffer;
    public int rows;
    public int cols;
    public ColorFormat imgColorFormat;

    public ImageBuffer(byte[] buffer, int rows, int cols, ColorFormat imgColorFormat) {
        this.buffer = buffer;
        this.rows = rows;
        this.cols = cols;
        this.imgColorFormat = imgColorFormat;
    }

    /**
     * getVal is the format code handed to ContourExtractor.processImage: the same codes that
     * MeshManager.addPickingMesh takes (0 ARGB8888, 1 RGB888, 2 NV21).
     */
    public enum ColorFormat {
        ARGB8888(0),
        RGB888(1),
        YUVNV21(2);

        private final int val;

        ColorFormat(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }
}
