/*
 * Registers one DngUtils.SetDngMetadataExecutor per DNG field under a label, with every entry put
 * in the constructor. Each lambda accepts the four shared arguments and forwards only the ones its
 * apply method takes; for example, the white level entry passes just the capability and the
 * record. DngUtils keeps one instance as a static field, and getDngMetadataFromCaptureMetadata
 * calls every value, stopping at the first false; the keys serve only as labels there. As a
 * HashMap it runs entries in hash order, not put order, and a put with an existing key replaces
 * the earlier executor.
 */
package com.samsung.android.camera.core2.util;

import java.util.HashMap;

class SetDngMetadataExecutorMap extends HashMap<String, DngUtils.SetDngMetadataExecutor> {

    public SetDngMetadataExecutorMap() {
        // The deviceName and orientation entries always return true, so they never cause a null
        // build.
        put("deviceName", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyDeviceName(result, dngMetadata));
        put("orientation", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyDngOrientation(result, dngMetadata));
        put("captureTime", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyCaptureTime(result, extraBundle, dngMetadata));
        put("blackLevel", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyBlackLevelRepeat(camCapability, dngMetadata));
        put("whiteLevel", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyWhiteLevel(camCapability, dngMetadata));
        put("colorMatrix", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyColorMatrix(camCapability, dngMetadata));
        put("colorCalibration", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyColorCalibration(camCapability, dngMetadata));
        put("neutralColorPoint", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyNeutralColorPoint(result, dngMetadata));
        // The key "illuminati" leads to applyIlluminant, which fills both calibration illuminants.
        put("illuminati", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyIlluminant(camCapability, dngMetadata));
        put("forwardTransform", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyForwardTransform(camCapability, dngMetadata));
        put("noiseProfile", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyNoiseProfile(result, camCapability, dngMetadata));
        put("exposureTime", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyExposureTime(result, dngMetadata));
        put("colorFilterArrangement", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyColorFilterArrangement(result, camCapability, dngMetadata));
        put("fNumber", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyFnumber(result, dngMetadata));
        put("iso", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applySensorSensitivity(result, dngMetadata));
        put("exposureCompensation", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyExposureCompensation(result, camCapability, dngMetadata));
        put("focalLength", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyFocalLength(result, dngMetadata));
        put("focalLength35mmFilm", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyFocalLength35mmFilm(result, dngMetadata));
        // Always returns true; a capture without a GPS location keeps the 0.0 coordinates.
        put("latitude", (result, extraBundle, camCapability, dngMetadata) ->
                DngUtils.applyLatitude(result, dngMetadata));
    }
}
