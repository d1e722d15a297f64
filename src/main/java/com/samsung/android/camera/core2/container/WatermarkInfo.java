/*
 * Holds what is needed to place a watermark: a bitmap, an anchor position, and margins. Alignment
 * maps the corner and edge positions to fixed int ids and resolves an id back to its constant. The
 * bitmap is taken through Bitmap.createBitmap in the constructor. recycleBitmapImage frees it,
 * after which the info no longer holds a usable image.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Locale;

public class WatermarkInfo {

    public enum Alignment {
        UNKNOWN(0),
        BOTTOM_LEFT(1),
        BOTTOM_CENTER(2),
        BOTTOM_RIGHT(3),
        TOP_LEFT(4),
        TOP_CENTER(5),
        TOP_RIGHT(6);

        private final int id;

        /**
         * Scans all constants in turn, so find(3) returns BOTTOM_RIGHT and find(7) throws
         * IllegalArgumentException; UNKNOWN is reached only by id 0.
         */
        public static Alignment find(int id) {
            return Arrays.stream(values())
                    .filter(o -> o.id == id)
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("not supported id " + id));
        }

        Alignment(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Holds two margin values, one for the horizontal sides and one for the vertical sides; no
     * unit or sign is enforced.
     */
    public static class Margin {
        private final int leftRight;
        private final int topBottom;

        public Margin(int leftRight, int topBottom) {
            this.leftRight = leftRight;
            this.topBottom = topBottom;
        }

        public int getLeftRight() {
            return leftRight;
        }

        public int getTopBottom() {
            return topBottom;
        }

        @Override
        public String toString() {
            return "leftRight : " + leftRight + ", topBottom : " + topBottom;
        }
    }

    public WatermarkInfo(Bitmap bitmapImage, Alignment alignment, Margin margin) {
        // The bitmap argument must be non-null, since it is handed straight to createBitmap.
        mBitmapImage = Bitmap.createBitmap(bitmapImage);
        mAlignment = alignment;
        mMargin = margin;
    }

    private final Bitmap mBitmapImage;
    private final Alignment mAlignment;
    private final Margin mMargin;

    public Alignment getAlignment() {
        return mAlignment;
    }

    public Bitmap getBitmapImage() {
        return mBitmapImage;
    }

    public Margin getMargin() {
        return mMargin;
    }

    public void recycleBitmapImage() {
        // The isRecycled check makes repeated calls harmless, because later calls skip the
        // recycle.
        if (mBitmapImage.isRecycled() == false) {
            mBitmapImage.recycle();
        }
    }

    public String toString() {
        // A fixed locale keeps the number formatting the same whatever the device locale is.
        return String.format(Locale.UK, "Bitmap(%d,%d), Alignment : %s, Margin(%s)",
                             mBitmapImage.getWidth(), mBitmapImage.getHeight(), mAlignment.name(), mMargin.toString());
    }
}
