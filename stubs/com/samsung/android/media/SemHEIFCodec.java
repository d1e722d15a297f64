/*
 * Stand-in for the phone maker's HEIF codec helper (com.samsung.android.media, a system-image
 * SDK). The platform decodes HEIF itself, so the thumbnail is the platform's decode of the stream.
 */
package com.samsung.android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class SemHEIFCodec {
    private SemHEIFCodec() {
    }

    public static Bitmap getThumbnail(InputStream stream, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(stream, null, options);
    }
}
