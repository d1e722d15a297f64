/*
 * Binds JPEG metadata and a camera capability into a Consumer that forwards each accepted value to
 * one JpegUtils helper. The constructor used fixes the helper, because the constructors differ
 * only in argument order.
 */
package com.samsung.android.camera.core2.util;

import java.util.function.Consumer;

public final class JpegCapabilityConsumer implements Consumer {
    public final int selector;
    public final JpegUtils.JpegCamCapability capability;
    public final JpegUtils.JpegMetadata metadata;

    /**
     * Putting the metadata first sets selector 0, so accept expects an Integer and calls
     * applyIccProfile.
     */
    public JpegCapabilityConsumer(JpegUtils.JpegMetadata metadata, JpegUtils.JpegCamCapability capability) {
        selector = 0;
        this.metadata = metadata;
        this.capability = capability;
    }

    /**
     * Putting the capability first sets selector 1, so accept expects a Float and calls
     * applyDigitalZoom. Swapping the argument order silently switches the helper.
     */
    public JpegCapabilityConsumer(JpegUtils.JpegCamCapability capability, JpegUtils.JpegMetadata metadata) {
        selector = 1;
        this.capability = capability;
        this.metadata = metadata;
    }

    @Override
    public final void accept(final Object param) {
        switch (selector) {
            case 0:
                JpegUtils.applyIccProfile(metadata, capability, (Integer) param);
                break;
            default:
                JpegUtils.applyDigitalZoom(capability, metadata, (Float) param);
                break;
        }
    }
}
