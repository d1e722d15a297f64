/*
 * Shared helpers for the image-editing code: printTimeCost logs how long a step took, and
 * MODEL_TYPE lists each model with its asset name, vendor name, storage path and version, or a
 * list of style names. The enum's constructors pick which of these fields get set, and
 * getModelVersion is the only accessor shown. STYLE_MODEL is built from the private styles array
 * declared below the enum.
 */
package com.zentetra.vig.research.doodle.contourprocessor.advmmutils;

import android.util.Log;

public abstract class AMCommonUtils {

    /**
     * The duration is endTime minus startTime in whatever unit the caller measured, but it is
     * always logged as ms; a negative span is logged as 0, and a null tag or process name falls
     * back to a default.
     */
    public static void printTimeCost(String logTag, String processName, long startTime, long endTime) {

        long timeCost = endTime - startTime;
        if (timeCost < 0) timeCost = 0;

        if (logTag == null) {
            logTag = "SPE_AMCommonUtils";
        }

        if (processName == null) {
            processName = "Default";
        }

        Log.i(logTag,"Timecost to " + processName + " : " + timeCost + " ms");
    }

    /**
     * Define all model info here, include model name, model path and version
     */
    public enum MODEL_TYPE {

        SEGMENTATION_MODEL("segmentation", "style_transfer/db/", "1.21.0715"),
        /**
         * Since styles is a String[], this constant uses the array constructor, so styleNames
         * holds the style list while assetModelName and vendorModelName stay null.
         */
        STYLE_MODEL(styles, "style_transfer/db/", "1.21.0715"),
        SPOT_FIXER_MODEL("inpainting", "inpainting/db/", "1.21.0715"),
        /**
         * The four-argument form sets a vendor name that differs from the asset name, as with
         * objecteraser.
         */
        OBJECT_REMOVAL_MODEL("objecteraser", "objecteraser", "objectremoval/db/", "1.21.0715"),
        OBJECT_REMOVAL_POST_MODEL("objecteraserpost", "objecteraserpost", "objectremoval/db/", "1.21.0715"),
        INSTANCE_SEG_MODEL("instanceseg", "objectremoval/db/", "1.21.0715"),
        INTERACTIVE_SEG_MODEL("interactiveseg", "objectremoval/db/", "1.21.0715");

        private String assetModelName = null;
        private String vendorModelName = null;
        private String modelPath = null;
        private String modelVersion = null;
        private String[] styleNames = null;

        /**
         * With three strings, the vendor model name is the same as the asset model name.
         */
        MODEL_TYPE(String assetModelName, String modelPath, String modelVersion) {
            this.assetModelName = assetModelName;
            this.vendorModelName = assetModelName;
            this.modelPath = modelPath;
            this.modelVersion = modelVersion;
        }

        MODEL_TYPE(String assetModelName, String vendorModelName, String modelPath, String modelVersion) {
            this.assetModelName = assetModelName;
            this.vendorModelName = vendorModelName;
            this.modelPath = modelPath;
            this.modelVersion = modelVersion;
        }

        MODEL_TYPE(String[] styleNames, String modelPath, String modelVersion) {
            this.styleNames = styleNames;
            this.modelPath = modelPath;
            this.modelVersion = modelVersion;
        }

        public String getModelVersion() {
            return modelVersion;
        }
    }

    private static final String[] styles = {"color_pencil", "comic", "watercolor", "blue_ink", "pastel",
                                            "marker", "line_art", "oil_paint", "cubist", "pen_and_wash", };

    private static final  String[] PathPrefix = {
                        "/vendor/media/",
                        "/vendor/etc/",
                        "/system/etc/"
                    };
}
