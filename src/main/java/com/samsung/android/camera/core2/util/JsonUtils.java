/*
 * Converts JsonData objects to and from JSON text with Gson. Every call builds its own Gson with
 * the TypeObject and MakerPrivateKeyData adapters, so no parser state is shared between calls.
 * createDataClass skips fields marked @Exclude while reading; the WithoutExclusion readers do not.
 * createJsonString writes pretty-printed JSON filtered by the object's own version. Invalid syntax
 * while reading surfaces as IllegalArgumentException.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.TypeObject;
import com.samsung.android.camera.core2.jsonData.Exclude;
import com.samsung.android.camera.core2.jsonData.component.MakerPrivateKeyData;
import com.samsung.android.camera.core2.processor.util.PLog;

import java.io.IOException;
import java.io.StringWriter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

/**
 * Utility to convert {@link JsonData} classes from and to json strings.
 */
public class JsonUtils {
    public static final double VERSION_1 = 1.0;
    public static final double VERSION_1_1 = 1.1;
    public static final double VERSION_1_2 = 1.2;
    public static final double VERSION_1_3 = 1.3;
    private static final CLog.Tag TAG = new CLog.Tag("JsonUtils");

    /**
     * Only createJsonString reads this version; the readers ignore it.
     */
    public interface JsonData {
        double getVersion();
    }

    public static class JsonExclusionStrategy implements ExclusionStrategy {
        /**
         * Private, so only JsonUtils can create the strategy.
         */
        private JsonExclusionStrategy() {}

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // Any field carrying the Exclude annotation is skipped, whatever its other attributes;
            // shouldSkipClass never skips a whole class.
            if (fieldAttributes.getAnnotation(Exclude.class) == null) {
                return false;
            }
            return true;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }

    public static <T extends JsonData> T createDataClass(Class<T> classOfT, String json) {
        // Nulls are rejected before any Gson work starts.
        ConditionChecker.checkNotNull(classOfT);
        ConditionChecker.checkNotNull(json);

        GsonBuilder jsonBuilder = new GsonBuilder();
        JsonExclusionStrategy exclusionStrategy = new JsonExclusionStrategy();
        // add the exclusion strategy for both serialization and deserialization
        jsonBuilder.setExclusionStrategies(exclusionStrategy);
        // The same two adapters are registered in all four methods, so a new custom type has to be
        // added to each of them.
        jsonBuilder.registerTypeAdapter(TypeObject.TypeAdapter.getType(), new TypeObject.TypeAdapter());
        jsonBuilder.registerTypeAdapter(MakerPrivateKeyData.TypeAdapter.getType(), new MakerPrivateKeyData.TypeAdapter());
        Gson jsonParser = jsonBuilder.create();

        try {
            T dataClass = jsonParser.fromJson(json, classOfT);
            if (DebugUtils.isDebugModeEnabled()) {
                PLog.d(TAG, "createDataClass - " + dataClass);
            }
            return dataClass;
        } catch (JsonSyntaxException e) {
            // Only syntax errors are converted here; other Gson exceptions, such as
            // JsonIOException, propagate unchanged.
            throw new IllegalArgumentException("createDataClass is failed - invalid json syntax " + e);
        }
    }

    public static <T> T createDataClassWithoutExclusion(Class<T> classOfT, JsonElement json) {
        ConditionChecker.checkNotNull(classOfT);
        ConditionChecker.checkNotNull(json);

        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.registerTypeAdapter(TypeObject.TypeAdapter.getType(), new TypeObject.TypeAdapter());
        jsonBuilder.registerTypeAdapter(MakerPrivateKeyData.TypeAdapter.getType(), new MakerPrivateKeyData.TypeAdapter());
        Gson jsonParser = jsonBuilder.create();

        try {
            T dataClass = jsonParser.fromJson(json, classOfT);
            if (DebugUtils.isDebugModeEnabled()) {
                PLog.d(TAG, "createDataClass - " + dataClass);
            }
            return dataClass;
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("createDataClass is failed - invalid json syntax " + e);
        }
    }

    public static <T extends JsonData> T createDataClassWithoutExclusion(Class<T> classOfT, String json) {
        ConditionChecker.checkNotNull(classOfT);
        ConditionChecker.checkNotNull(json);

        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.registerTypeAdapter(TypeObject.TypeAdapter.getType(), new TypeObject.TypeAdapter());
        jsonBuilder.registerTypeAdapter(MakerPrivateKeyData.TypeAdapter.getType(), new MakerPrivateKeyData.TypeAdapter());
        Gson jsonParser = jsonBuilder.create();

        try {
            T dataClass = jsonParser.fromJson(json, classOfT);
            if (DebugUtils.isDebugModeEnabled()) {
                PLog.d(TAG, "createDataClass - " + dataClass);
            }
            return dataClass;
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("createDataClass is failed - invalid json syntax " + e);
        }
    }

    public static <T extends JsonData> String createJsonString(T clazz) {
        ConditionChecker.checkNotNull(clazz);

        GsonBuilder jsonBuilder = new GsonBuilder();
        // Example: an object reporting 1.1 has a field annotated @Since(1.2) left out of the
        // output, while @Since(1.0) fields are written.
        double version = clazz.getVersion();
        // set the data version to the excluder
        jsonBuilder.setVersion(version);
        jsonBuilder.setPrettyPrinting();
        // No exclusion strategy is set here, so @Exclude fields are written unless the version
        // rule drops them.
        jsonBuilder.registerTypeAdapter(TypeObject.TypeAdapter.getType(), new TypeObject.TypeAdapter());
        jsonBuilder.registerTypeAdapter(MakerPrivateKeyData.TypeAdapter.getType(), new MakerPrivateKeyData.TypeAdapter());
        Gson jsonParser = jsonBuilder.create();

        // The runtime class is used so fields of the concrete subclass are serialized, not just
        // those of the declared type.
        Class<T> classOfT = (Class<T>) clazz.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            jsonParser.toJson(clazz, classOfT, jsonParser.newJsonWriter(stringWriter));
        } catch (IOException e) {
            // IOException from the writer is rethrown as the unchecked JsonIOException, so callers
            // need no checked handling.
            throw new JsonIOException(e);

        }
        String json = stringWriter.toString();

        if (DebugUtils.isDebugModeEnabled()) {
            // The full JSON is logged only in debug mode, at verbose level.
            PLog.v(TAG, "createJsonString - " + json);
        }
        return json;
    }
}
