/*
 * Appends a description of one item to a caller-supplied StringBuilder, with the append routine
 * chosen by an integer kind fixed at construction. Each accept call casts the item to the type its
 * kind expects and passes it, with the builder, to a static append method on another class. Kinds
 * 0 to 13 have their own cases, and every other number falls to the file-type appender. Because
 * the builder is held by reference, passing one builder to several instances makes them write into
 * one string, in the order accept is called.
 */
package com.samsung.android.camera.core2;

import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PreviewCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SurfaceData;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import java.util.function.Consumer;

public final class DeviceInfoAppender implements Consumer {
    /**
     * Selects the append routine, and with it the type accept casts to; the mapping exists only in
     * the switch, so a new kind needs its own case placed before the default.
     */
    public final int kind;
    /**
     * Held by reference and written on every accept; the caller reads the finished text from its
     * own builder.
     */
    public final StringBuilder builder;

    public DeviceInfoAppender(StringBuilder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void accept(Object item) {
        // Each cast below throws ClassCastException when the item does not fit the kind, for
        // example kind 5 given a Surface instead of a Size.
        StringBuilder deviceInfoAppender = this.builder;
        switch (this.kind) {
            case 0:
                CamDeviceRequestOptions.appendPictureTypeTo(deviceInfoAppender, (CamDeviceRequestOptions.PictureRequestType) item);
                return;
            case 1:
                DeviceConfiguration.appendMainPreviewSurfaceData(deviceInfoAppender, (SurfaceData) item);
                return;
            case 2:
                DeviceConfiguration.appendSecondPicCbImgSizeConfig(deviceInfoAppender, (PicCbImgSizeConfig) item);
                return;
            case 3:
                DeviceConfiguration.appendThirdPicCbImgSizeConfig(deviceInfoAppender, (PicCbImgSizeConfig) item);
                return;
            case 4:
                DeviceConfiguration.appendParameters(deviceInfoAppender, (DeviceConfiguration.Parameters) item);
                return;
            case 5:
                DeviceConfiguration.appendMainPreviewSurfaceSize(deviceInfoAppender, (Size) item);
                return;
            case 6:
                DeviceConfiguration.appendMainPreviewSurfaceSource(deviceInfoAppender, (Class) item);
                return;
            case 7:
                DeviceConfiguration.appendFirstRecorderSurface(deviceInfoAppender, (Surface) item);
                return;
            case 8:
                DeviceConfiguration.appendSecondRecorderSurface(deviceInfoAppender, (Surface) item);
                return;
            case 9:
                DeviceConfiguration.appendFirstExtraPreviewSurface(deviceInfoAppender, (Surface) item);
                return;
            case 10:
                DeviceConfiguration.appendSecondExtraPreviewSurface(deviceInfoAppender, (Surface) item);
                return;
            case 11:
                DeviceConfiguration.appendMainPreviewCbImgSizeConfig(deviceInfoAppender, (PreviewCbImgSizeConfig) item);
                return;
            case 12:
                DeviceConfiguration.appendSubPreviewCbImgSizeConfig(deviceInfoAppender, (PreviewCbImgSizeConfig) item);
                return;
            case 13:
                DeviceConfiguration.appendFirstPicCbImgSizeConfig(deviceInfoAppender, (PicCbImgSizeConfig) item);
                return;
            // Reached for any kind outside 0 to 13, including negatives, and expects an Integer; a
            // null item passes the cast and goes to the appender as is.
            default: {
                SavingInfoContainer.appendFileType(deviceInfoAppender, (Integer) item);
                return;
            }
        }
    }
}
