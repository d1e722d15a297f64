/*
 * Stand-in for the vendor's doodle contour library (com.zentetra ContourExtractor) image of
 * packed ARGB ints: the crop that its JNI returns from getCropImage, and the segmentation mask
 * ContourProcessor builds and hands back to it.
 */
package com.zentetra.vig.research.doodle.contourprocessor;

public class CustomImage {
    public int[] data;
    public int width;
    public int height;

    public CustomImage(int[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
