/*
 * Builds a string of key=value entries, each ended by a semicolon, and hands it to a CameraDevice
 * through PdkUtil. Typed Key constants name each parameter. A Builder, usually from createBuilder
 * with every key preset, collects values in insertion order. build() then joins them into a
 * SemCameraParameter whose toString returns that string. applyToCameraDevice rejects null
 * arguments and sends the string unchanged.
 */
package com.samsung.android.camera.core2.local.parameter;

import android.hardware.camera2.CameraDevice;
import android.util.Pair;

import com.samsung.android.camera.core2.local.internal.PdkUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class provides samsung parameters to a camera device
 */
public class SemCameraParameter {
    /**
     * The private constructor means only the constants declared in this class can be keys. Key
     * does not override equals or hashCode, so the builder's map matches keys by identity.
     */
    public static class Key<T> {
        private String mKey;

        private Key(String key) {
            this.mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    private String mParameters;

    private SemCameraParameter(String params) {
        this.mParameters = params;
    }

    public static class Builder {
        /**
         * LinkedHashMap keeps first-insertion order, so the output follows the order in which keys
         * were first set. Setting a key again replaces its value but keeps its position.
         */
        private final Map<Key<?>, Object> mParametersMap = new LinkedHashMap<>();

        /**
         * Synchronized with setParameter, so a build never reads the map while it is being
         * changed. With the createBuilder defaults the result begins
         * "first-entrance=false;samsungcamera=false;" and ends
         * "sw-super_vdis=false;stream_type=0;".
         */
        public synchronized SemCameraParameter build() {
            StringBuilder paramsBuffer = new StringBuilder();
            for (Map.Entry<Key<?>, Object> parameter : mParametersMap.entrySet()) {
                Object value = parameter.getValue();
                // Null values are skipped entirely, so a key holding null is absent from the
                // string rather than written as "null".
                if (value != null) {
                    // A Pair becomes key=first,second; for example a pair of a and b under
                    // device-switching gives "device-switching=a,b;".
                    if (value instanceof Pair) {
                        paramsBuffer.append(String.format("%s=%s,%s;",
                                parameter.getKey().getKey(),
                                ((Pair<?, ?>) value).first,
                                ((Pair<?, ?>) value).second));
                    } else {
                        // Other values use their toString, e.g. "operation_mode=none;" or
                        // "recording-fps=0;".
                        paramsBuffer.append(String.format("%s=%s;",
                                parameter.getKey().getKey(),
                                Objects.toString(value)));
                    }
                }
            }

            return new SemCameraParameter(paramsBuffer.toString());
        }

        /**
         * The type parameter ties the value to the key's declared type at compile time. A null
         * value keeps the key in the map but leaves it out of the built string.
         */
        public synchronized <T> void setParameter(Key<T> key, T value) {
            mParametersMap.put(key, value);
        }
    }

    /**
     * If PdkUtil could not find its method it only logs, so this call can return normally without
     * any effect on the device.
     */
    public static void applyToCameraDevice(CameraDevice device, SemCameraParameter parameters) {
        if (device == null) {
            throw new IllegalArgumentException("device must not be null");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        PdkUtil.setSamsungParameter(device, parameters.toString());
    }

    public static Builder createBuilder() {
        return createDefaultBuilder();
    }

    /**
     * Presets all fourteen keys in this order, which fixes the order of entries in every built
     * string even after callers override values.
     */
    private static Builder createDefaultBuilder() {
        Builder builder = new Builder();

        builder.setParameter(INFO_FIRST_ENTRANCE, false);
        builder.setParameter(INFO_SAMSUNG_CAMERA, false);
        builder.setParameter(INFO_FACTORY_TEST, false);

        builder.setParameter(CONTROL_SHOOTING_MODE, 0);
        builder.setParameter(CONTROL_RECORDING_MAX_FPS, 0);
        builder.setParameter(CONTROL_SW_VDIS, false);
        builder.setParameter(CONTROL_VIDEO_BEAUTY_FACE, false);
        // Null keeps device-switching out of the string until a caller supplies a Pair.
        builder.setParameter(CONTROL_DEVICE_SWITCHING, null);
        builder.setParameter(CONTROL_VT_MODE, 0);
        builder.setParameter(CONTROL_OPERATION_MODE, "none");
        builder.setParameter(CONTROL_SSM_SHOT_MODE, 0);
        builder.setParameter(CONTROL_RECORDING_DR_MODE, "sdr");
        builder.setParameter(CONTROL_SW_SUPER_VDIS, false);
        builder.setParameter(SENSOR_STREAM_TYPE, SENSOR_STREAM_TYPE_NORMAL);
        return builder;
    }

    @Override
    public String toString() {
        return mParameters;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationMode {}

    public static final Key<Boolean> INFO_FIRST_ENTRANCE = new Key<>("first-entrance");
    public static final Key<Boolean> INFO_SAMSUNG_CAMERA = new Key<>("samsungcamera");
    public static final Key<Boolean> INFO_FACTORY_TEST = new Key<>("factorytest");
    public static final Key<Integer> CONTROL_SHOOTING_MODE = new Key<>("shootingmode");
    public static final Key<Integer> CONTROL_RECORDING_MAX_FPS = new Key<>("recording-fps");
    public static final Key<Boolean> CONTROL_SW_VDIS = new Key<>("sw-vdis");
    public static final Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE = new Key<>("video-beautyface");
    public static final Key<Pair<String, String>> CONTROL_DEVICE_SWITCHING = new Key<>("device-switching");
    public static final Key<Integer> CONTROL_VT_MODE = new Key<>("vtmode");
    public static final Key<String> CONTROL_OPERATION_MODE = new Key<>("operation_mode");

    /**
     * Values for CONTROL_SSM_SHOT_MODE; the default of 0 matches none of them.
     */
    public static final Integer SSM_SHOT_MODE_MULTI = 1;
    public static final Integer SSM_SHOT_MODE_SINGLE = 2;
    public static final Integer SSM_SHOT_MODE_MULTI_FRC = 3;
    public static final Integer SSM_SHOT_MODE_SINGLE_FRC = 4;
    public static final Key<Integer> CONTROL_SSM_SHOT_MODE = new Key<>("ssm_shot_mode");

    public static final Key<String> CONTROL_RECORDING_DR_MODE = new Key<>("recording_dr_mode");
    public static final Key<Boolean> CONTROL_SW_SUPER_VDIS = new Key<>("sw-super_vdis");

    /**
     * Values for SENSOR_STREAM_TYPE; NORMAL is the one createDefaultBuilder presets.
     */
    public static final Integer SENSOR_STREAM_TYPE_NORMAL = 0;
    public static final Integer SENSOR_STREAM_TYPE_CROP = 1;
    public static final Key<Integer> SENSOR_STREAM_TYPE = new Key<>("stream_type");
}
