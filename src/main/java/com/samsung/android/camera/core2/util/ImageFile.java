/*
 * A File whose path is paired with an ImageInfo describing the image stored there, so image
 * details travel with the path to and from ImageBuffer's get and put helpers. Each constructor
 * passes its path arguments to File and, when format is non-null, fills the info from it.
 * Otherwise the info stays as ImageInfo.create() left it.
 */
package com.samsung.android.camera.core2.util;

import java.io.File;
import java.net.URI;
import java.util.Locale;

public class ImageFile extends File {
    private final ImageInfo mImageInfo = ImageInfo.create();

    // wrap mode on with File
    public static ImageFile wrap(File wrapFile, ImageInfo format) {
        ConditionChecker.checkNotNull(wrapFile, "file");
        return new ImageFile(wrapFile, format);
    }

    public ImageFile(String pathName, ImageInfo format) {
        super(pathName);
        if (format != null) {
            mImageInfo.copyFrom(format);
        }
    }

    public ImageFile(String parent, String child, ImageInfo format) {
        super(parent, child);
        if (format != null) {
            mImageInfo.copyFrom(format);
        }
    }

    public ImageFile(File parent, String child, ImageInfo format) {
        super(parent, child);
        if (format != null) {
            mImageInfo.copyFrom(format);
        }
    }

    public ImageFile(URI uri, ImageInfo format) {
        super(uri);
        if (format != null) {
            mImageInfo.copyFrom(format);
        }
    }

    public ImageFile(File wrapFile, ImageInfo format) {
        // Only the absolute path is kept, not the given File object.
        super(wrapFile.getAbsolutePath());
        if (format != null) {
            mImageInfo.copyFrom(format);
        }
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    /**
     * The info object is never replaced: null clears it and any other value is applied through
     * copyFrom, and getImageInfo returns this same instance.
     */
    public void setImageInfo(ImageInfo format) {
        if (format == null) {
            mImageInfo.clear();
        } else {
            mImageInfo.copyFrom(format);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "ImageFile - path(%s), size(%s), format(%s), timestamp(%d)",
                super.toString(),
                mImageInfo.getSize(),
                mImageInfo.getFormat(),
                mImageInfo.getTimestamp());
    }
}
