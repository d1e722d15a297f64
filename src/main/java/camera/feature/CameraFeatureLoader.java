/*
 * Holds a process-wide camera feature table that maps each name to an inner map, whose "value"
 * entry is a string, and reads entries as strings or booleans, logging each lookup. The context
 * and the table are filled from outside. Both must be in place before RuntimeFeatures or
 * FeatureFlags first load, because those classes read them once into constants.
 */
package camera.feature;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class CameraFeatureLoader {
    public static Context context;
    public static final HashMap features = new HashMap();

    /**
     * Returns the inner "value" of the named entry, or str2 when the name is absent. An entry
     * without "value" yields null. Any exception, such as an entry of the wrong type, is swallowed
     * and also yields str2.
     */
    public static String getFeatureValue(String str, String str2) {
        try {
            if (features.get(str) != null) {
                Log.d("FeatureLoader", "getCameraFeature [" + str + "] = " + ((String) ((HashMap) features.get(str)).get("value")));
                return (String) ((HashMap) features.get(str)).get("value");
            }
            Log.d("FeatureLoader", "getCameraFeature, " + str + " is not defined. it use default value : " + str2);
        } catch (Exception e) {
        }
        return str2;
    }

    /**
     * Parses with Boolean.parseBoolean, so "true" in any case gives true. Any other text, a
     * missing "value" or a missing entry gives false.
     */
    public static boolean getBooleanFeature(String str) {
        try {
            if (features.get(str) != null) {
                Log.d("FeatureLoader", "getCameraFeature [" + str + "] = " + Boolean.parseBoolean((String) ((HashMap) features.get(str)).get("value")));
                return Boolean.parseBoolean((String) ((HashMap) features.get(str)).get("value"));
            }
            Log.d("FeatureLoader", "getCameraFeature, " + str + " is not defined. it use default value : false");
        } catch (Exception e) {
        }
        return false;
    }

    public static Context getContext() {
        return context;
    }
}
