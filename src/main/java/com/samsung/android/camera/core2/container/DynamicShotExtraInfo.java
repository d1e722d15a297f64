/*
 * Names single-bit flags of a dynamic-shot info mask and turns an int mask back into the list of
 * flags it contains. NONE has id 0, so it never matches a bit and stands only for an empty mask.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public enum DynamicShotExtraInfo {
    NONE(0x00000000),
    NEED_PREVIEW_TARGET(0x00000001),
    NEED_LTM(0x00000002),
    NEED_FACE_RESTORATION(0x00000020),
    NEED_SINGLE_UDC(0x00000040),
    FORMAT_MISMATCH(0x00000080),
    DUAL_BOKEH(0x00010000),
    SINGLE_BOKEH(0x00020000),
    STAR_EFFECT(0x00040000),
    UW_DISTORTION(0x00080000),
    FILTER(0x00100000),
    EXTRA_POST_PROCESS(0x00200000),
    WIDE_DISTORTION(0x00400000);

    private final int id;

    DynamicShotExtraInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    private static boolean hasExtraInfo(int info, DynamicShotExtraInfo value) {
        return (info & value.getId()) != 0;
    }

    /**
     * Filters values() in declaration order, keeping each constant whose bit is set; for example
     * 0x00010003 gives NEED_PREVIEW_TARGET, NEED_LTM and DUAL_BOKEH. Zero returns the immutable
     * singleton [NONE]; bits that match no constant are ignored, so 0x4 gives an empty list.
     */
    public static List<DynamicShotExtraInfo> getDsExtraInfoList(int extraInfo) {
        if (extraInfo == 0) {
            return Collections.singletonList(NONE);
        }
        return Arrays.stream(values())
                .filter(info -> hasExtraInfo(extraInfo, info))
                .collect(Collectors.toList());
    }
}
