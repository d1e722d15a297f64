/*
 * Stand-in for the phone maker's HEIF encoder job (com.samsung.android.media.heif, a system-image
 * SDK): the main image, its thumbnail and the EXIF block.
 */
package com.samsung.android.media.heif;

import java.util.Arrays;

public class SemHeifConfig {
    public final SemInputImage image;
    public SemInputImage thumbnailImage;
    public byte[] exifData;

    public SemHeifConfig(SemInputImage image) {
        this.image = image;
    }

    public void setThumbnailImage(SemInputImage thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public void setExifData(byte[] data, int offset, int length) {
        this.exifData = Arrays.copyOfRange(data, offset, offset + length);
    }
}
