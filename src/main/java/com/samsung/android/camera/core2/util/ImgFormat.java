/*
 * Maps Android image format ids to constants and records the usages (preview, thumbnail, picture)
 * each format allows. valueOf(int) returns UNKNOWN for an unmatched id. getBufferSize uses stride
 * geometry when a stride is given, and otherwise uses the platform's bits per pixel. YUV_420_888
 * overrides it to size the luma and chroma planes itself.
 */
package com.samsung.android.camera.core2.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ImgFormat {
    UNKNOWN(0),
    DEPTH16(0x44363159),
    DEPTH_JPEG(0x69656963),
    DEPTH_POINT_CLOUD(0x101),
    FLEX_RGB_888(0x29),
    FLEX_RGBA_8888(0x2A, List.of(ImgFormat.Usage.PREVIEW, ImgFormat.Usage.THUMBNAIL, ImgFormat.Usage.PICTURE)),
    JPEG(0x100, List.of(ImgFormat.Usage.PREVIEW, ImgFormat.Usage.THUMBNAIL, ImgFormat.Usage.PICTURE)),
    // JPEG with a gain map (ImageFormat.JPEG_R)
    JPEG_R(0x1005, List.of(ImgFormat.Usage.PICTURE)),
    NV16(0x10),
    NV21(0x11),
    PRIVATE(0x22),
    RAW10(0x25, List.of(ImgFormat.Usage.PICTURE)),
    RAW12(0x26),
    RAW_PRIVATE(0x24),
    RAW_SENSOR(0x20, List.of(ImgFormat.Usage.PREVIEW, ImgFormat.Usage.PICTURE)),
    RGB_565(0x4),
    YCBCR_P010(0x36),
    YUV_420_888(0x23, List.of(ImgFormat.Usage.PREVIEW, ImgFormat.Usage.THUMBNAIL, ImgFormat.Usage.PICTURE)) {
        @Override
        public int getBufferSize(android.util.Size size, StrideInfo stride) {
            // Packed or unknown layout is 1.5 bytes per pixel, e.g. 1920x1080 gives 3110400.
            if (stride == null || stride.isPackedFormat()) {
                return size.getWidth() * size.getHeight() * 3 / 2;
            } else {
                // Luma covers rowStride by heightSlice rows and chroma adds half of rowStride by
                // height, e.g. stride 2048, slice 1088, height 1080 gives 2228224 + 1105920 =
                // 3334144.
                return (stride.getRowStride() * stride.getHeightSlice())
                        + ((stride.getRowStride() * size.getHeight())) / 2;
            }
        }
    },
    YUV_422_888(0x27),
    YUV_444_888(0x28),
    YUY2(0x14),
    YV12(0x32315659),
    HEIC(0x48454946, List.of(ImgFormat.Usage.PREVIEW, ImgFormat.Usage.THUMBNAIL, ImgFormat.Usage.PICTURE)),
    // HEIC with a gain map (ImageFormat.HEIC_ULTRAHDR)
    HEIC_R(0x1006, List.of(ImgFormat.Usage.PICTURE)),
    Y8(0x20203859),
    Y16(0x20363159);

    private final int id;
    private final List<Usage> usages;

    public int getBufferSize(android.util.Size size, StrideInfo stride) {
        if (stride != null) {
            // Any stride is trusted over the format's pixel depth.
            return stride.getRowStride() * stride.getHeightSlice();
        }
        int bitsPerPixel = android.graphics.ImageFormat.getBitsPerPixel(id);
        // Formats without a platform bit depth yield 0, e.g. NV21 at 12 bits and 640x480 gives
        // 460800.
        return bitsPerPixel > 0 ? size.getWidth() * size.getHeight() * bitsPerPixel / 8 : 0;
    }

    /**
     * No usages, so isNotSupportedUsage is true for every usage of these formats.
     */
    ImgFormat(int id) {
        this.id = id;
        this.usages = Collections.emptyList();
    }

    ImgFormat(int id, List<Usage> usages) {
        this.id = id;
        this.usages = usages;
    }

    public static ImgFormat valueOf(int id) {
        return Arrays.stream(values())
                .filter(imgFormat -> imgFormat.getId() == id)
                .findAny()
                .orElse(UNKNOWN);
    }

    public int getId() {
        return id;
    }

    /**
     * MIME type of a file holding this format; null for formats that are not saved as files.
     */
    public String getMimeType() {
        switch (this) {
            case JPEG:
            case JPEG_R:
                return "image/jpeg";
            case HEIC:
            case HEIC_R:
                return "image/heic";
            case RAW_SENSOR:
            case FLEX_RGB_888:
                return "image/x-adobe-dng";
            default:
                return null;
        }
    }

    public static boolean isCompressedFormat(ImgFormat format) {
        return format == JPEG || format == JPEG_R || format == HEIC || format == HEIC_R;
    }

    public static boolean isRawFormat(ImgFormat format) {
        return format == RAW_SENSOR || format == RAW10 || format == RAW12 || format == RAW_PRIVATE;
    }

    public static boolean matchesFormat(int id, ImgFormat format) {
        return format.getId() == id;
    }

    /**
     * Checks the list given at construction, so only constants built with a usage list can support
     * anything.
     */
    public boolean isNotSupportedUsage(Usage usage) {
        return !usages.contains(usage);
    }

    public enum Usage {
        PREVIEW,
        THUMBNAIL,
        PICTURE
    }

}
