/*
 * Adds XMP data to an already written image file by issuing the horizontal or vertical native
 * command chosen by the configured image type. setXMPConfiguration must be called before
 * processPicture, or processPicture fails. A missing configuration, a nonzero native status, an
 * unknown type or an InvalidOperationException each lead to onError on the callback and a null
 * return. On success the same ImageFile object is returned. Both public methods are synchronized,
 * so the configuration cannot change during an injection.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageFile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * This node is a wrapper of native layer to inject XMP data into an image file.
 */
public class XMPInjectorNode extends Node {
    private static final CLog.Tag XMP_INJECTOR_TAG = new CLog.Tag("XMPInjectorNode");

    /**
     * Takes the file path, the cropped Size and the full size int, and returns an Integer status
     * in which 0 means success.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INJECT_XMP_FOR_HORIZONTAL_IMAGE_TO_FILE =
            new NativeNode.Command<Integer>(0, String.class, Size.class, int.class) {};

    /**
     * Has the same argument types as the horizontal command and differs only in its first
     * constructor argument, 1.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INJECT_XMP_FOR_VERTICAL_IMAGE_TO_FILE =
            new NativeNode.Command<Integer>(1, String.class, Size.class, int.class) {};

    /**
     * A callback interface for this node instance to pass to the owner of this instance
     */
    public interface NodeCallback {
        void onError();
    }

    /**
     * The constructor requires it non-null, so every failure path calls onError without a null
     * check.
     */
    private final NodeCallback mNodeCallback;

    /**
     * Null until setXMPConfiguration runs, and replaced whole on each call rather than modified.
     */
    private XMPConfiguration mXMPConfiguration;

    public static class XMPConfiguration {
        /**
         * SOURCE retention keeps the annotation out of the runtime, so it only marks int
         * parameters for tools. The constructor does not reject values other than 0 and 1; those
         * fail later in processPicture's default case.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ImageType {}
        public static final int HORIZONTAL_IMAGE_TYPE = 0;
        public static final int VERTICAL_IMAGE_TYPE   = 1;

        public final Size croppedSize;

        /**
         * A single int, unlike croppedSize, passed unchanged as the last native argument.
         */
        public final int fullSize;

        /**
         * Cropped image type.
         * One of the value in {@link XMPConfiguration.ImageType}
         *     {@link XMPConfiguration#HORIZONTAL_IMAGE_TYPE}: horizontal image.
         *     {@link XMPConfiguration#VERTICAL_IMAGE_TYPE}: vertical image.
         */
        @ImageType
        public final int imageType;

        public XMPConfiguration(Size croppedSize, int fullSize, @ImageType int imageType) {
            this.croppedSize = croppedSize;
            this.fullSize = fullSize;
            this.imageType = imageType;
        }

        @Override
        public String toString() {
            // Fixing the locale keeps the number formatting in this log string the same on every
            // device setting.
            return String.format(Locale.UK,
                    "%s - croppedSize(%s), fullSize(%d), imageType(%d)",
                    getClass().getName(), croppedSize, fullSize, imageType);
        }
    }

    /**
     * Constructor
     *
     * @param callback a callback interface instance to pass to the owner of this instance
     */
    public XMPInjectorNode(NodeCallback callback) {
        super(270, XMP_INJECTOR_TAG, true);
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    @Override
    public synchronized ImageFile processPicture(ImageFile imageFile, ExtraBundle outputExtra) {
        CLog.i(XMP_INJECTOR_TAG, "processPicture E");
        // Checked before any native call, so no file access is attempted without a configuration.
        if (mXMPConfiguration == null) {
            CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed because XMPConfiguration is null");
            mNodeCallback.onError();
            return null;
        }

        try {
            switch (mXMPConfiguration.imageType) {
                case XMPConfiguration.HORIZONTAL_IMAGE_TYPE: {
                    int res = nativeCall(NATIVE_COMMAND_INJECT_XMP_FOR_HORIZONTAL_IMAGE_TO_FILE,
                            imageFile.getAbsolutePath(), mXMPConfiguration.croppedSize, mXMPConfiguration.fullSize);
                    // Any nonzero status, for example -1, counts as failure and the file is not
                    // returned.
                    if (res != 0) {
                        CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed NATIVE_COMMAND_INJECT_XMP_FOR_HORIZONTAL_IMAGE_TO_FILE (%d)", res);
                        mNodeCallback.onError();
                        return null;
                    }
                    break;
                }
                case XMPConfiguration.VERTICAL_IMAGE_TYPE: {
                    int res = nativeCall(NATIVE_COMMAND_INJECT_XMP_FOR_VERTICAL_IMAGE_TO_FILE,
                            imageFile.getAbsolutePath(), mXMPConfiguration.croppedSize, mXMPConfiguration.fullSize);
                    if (res != 0) {
                        CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed - NATIVE_COMMAND_INJECT_XMP_FOR_VERTICAL_IMAGE_TO_FILE (%d)", res);
                        mNodeCallback.onError();
                        return null;
                    }

                    break;
                }
                default: {
                    CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed due to unknown imageType(%d)",
                            mXMPConfiguration.imageType);
                    mNodeCallback.onError();
                    return null;
                }
            }
        } catch (InvalidOperationException e) {
            // An InvalidOperationException from either native call is handled like a nonzero
            // status: logged, reported through onError and answered with null.
            CLog.e(XMP_INJECTOR_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError();
            return null;
        }

        CLog.i(XMP_INJECTOR_TAG, "processPicture X");
        return imageFile;
    }

    public synchronized void setXMPConfiguration(XMPConfiguration xmpConfiguration) {
        CLog.v(XMP_INJECTOR_TAG, "setXMPConfiguration - %s", xmpConfiguration);
        // The configuration is logged before the null check, so a null argument still shows in the
        // log.
        ConditionChecker.checkNotNull(xmpConfiguration, "xmpConfiguration");
        mXMPConfiguration = xmpConfiguration;
    }
}
