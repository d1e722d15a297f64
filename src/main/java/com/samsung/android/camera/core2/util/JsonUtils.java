package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.TypeObject;
import com.samsung.android.camera.core2.jsonData.Exclude;
import com.samsung.android.camera.core2.jsonData.component.MakerPrivateKeyData;
import com.samsung.android.camera.core2.processor.util.PLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import n4.JsonElement;
import n4.b0_2;
import n4.p_2;
import n4.u_2;

/**
 * Utility to convert {@link JsonData} classes from and to json strings.
 */
public class JsonUtils {
    public static final double VERSION_1 = 1.0;
    public static final double VERSION_1_1 = 1.1;
    public static final double VERSION_1_2 = 1.2;
    public static final double VERSION_1_3 = 1.3;
    private static final CLog.Tag TAG = new CLog.Tag("JsonUtils");

    public interface JsonData {
        double getVersion();
    }

    public static class JsonExclusionStrategy implements n4.b_2 {
        private JsonExclusionStrategy() {}

        @Override
        public boolean shouldSkipField(n4.c_2 fieldAttributes) {
            if (fieldAttributes.a.getAnnotation(Exclude.class) == null) {
                return false;
            }
            return true;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }

    /**
     * Each call builds its own builder and parser, so no configuration is shared between calls or
     * with the other methods.
     */
    public static <T extends JsonData> T createDataClass(Class<T> classOfT, String json) {
        ConditionChecker.checkNotNull(classOfT);
        ConditionChecker.checkNotNull(json);

        n4.q_2 jsonBuilder = new n4.q_2();
        JsonExclusionStrategy exclusionStrategy = new JsonExclusionStrategy();
        // add the exclusion strategy for both serialization and deserialization
        p4.f_2 excluder = jsonBuilder.a;
        p4.f_2 newExcluder = excluder.clone();
        // The lists are copied before the strategy is added, so the lists held by the excluder
        // read from the builder stay unchanged.
        ArrayList<n4.b_2> serializationStrategies = new ArrayList<>(excluder.b);
        newExcluder.b = serializationStrategies;
        serializationStrategies.add(exclusionStrategy);
        ArrayList<n4.b_2> deserializationStrategies = new ArrayList<>(excluder.c);
        newExcluder.c = deserializationStrategies;
        deserializationStrategies.add(exclusionStrategy);
        jsonBuilder.a = newExcluder;
        jsonBuilder.b(new TypeObject.TypeAdapter(), TypeObject.TypeAdapter.getType());
        jsonBuilder.b(new MakerPrivateKeyData.TypeAdapter(), MakerPrivateKeyData.TypeAdapter.getType());
        p_2 jsonParser = jsonBuilder.a();

        try {
            Object parsed = jsonParser.b(json, classOfT);
            // primitive classes are wrapped before casting
            Class<?> wrapperClass = (Class<?>) p4.o.a.get(classOfT);
            T dataClass = (T) (wrapperClass != null ? wrapperClass : classOfT).cast(parsed);
            if (DebugUtils.isDebugModeEnabled()) {
                PLog.d(TAG, "createDataClass - " + dataClass);
            }
            return dataClass;
        } catch (b0_2 e) {
            throw new IllegalArgumentException("createDataClass is failed - invalid json syntax " + e);
        }
    }

    public static <T> T createDataClassWithoutExclusion(Class<T> classOfT, JsonElement json) {
        ConditionChecker.checkNotNull(classOfT);
        ConditionChecker.checkNotNull(json);

        n4.q_2 jsonBuilder = new n4.q_2();
        jsonBuilder.b(new TypeObject.TypeAdapter(), TypeObject.TypeAdapter.getType());
        jsonBuilder.b(new MakerPrivateKeyData.TypeAdapter(), MakerPrivateKeyData.TypeAdapter.getType());
        p_2 jsonParser = jsonBuilder.a();

        try {
            Object parsed = (json == null) ? null : jsonParser.c(new q4.f_2(json), classOfT);
            // primitive classes are wrapped before casting
            Class<?> wrapperClass = (Class<?>) p4.o.a.get(classOfT);
            T dataClass = (T) (wrapperClass != null ? wrapperClass : classOfT).cast(parsed);
            if (DebugUtils.isDebugModeEnabled()) {
                PLog.d(TAG, "createDataClass - " + dataClass);
            }
            return dataClass;
        } catch (b0_2 e) {
            throw new IllegalArgumentException("createDataClass is failed - invalid json syntax " + e);
        }
    }

    public static <T extends JsonData> T createDataClassWithoutExclusion(Class<T> classOfT, String json) {
        ConditionChecker.checkNotNull(classOfT);
        ConditionChecker.checkNotNull(json);

        n4.q_2 jsonBuilder = new n4.q_2();
        jsonBuilder.b(new TypeObject.TypeAdapter(), TypeObject.TypeAdapter.getType());
        jsonBuilder.b(new MakerPrivateKeyData.TypeAdapter(), MakerPrivateKeyData.TypeAdapter.getType());
        p_2 jsonParser = jsonBuilder.a();

        try {
            Object parsed = jsonParser.b(json, classOfT);
            // primitive classes are wrapped before casting
            Class<?> wrapperClass = (Class<?>) p4.o.a.get(classOfT);
            T dataClass = (T) (wrapperClass != null ? wrapperClass : classOfT).cast(parsed);
            if (DebugUtils.isDebugModeEnabled()) {
                PLog.d(TAG, "createDataClass - " + dataClass);
            }
            return dataClass;
        } catch (b0_2 e) {
            throw new IllegalArgumentException("createDataClass is failed - invalid json syntax " + e);
        }
    }

    /**
     * The version written to the excluder comes from the object itself, so output depends on
     * getVersion of each instance.
     */
    public static <T extends JsonData> String createJsonString(T clazz) {
        ConditionChecker.checkNotNull(clazz);

        n4.q_2 jsonBuilder = new n4.q_2();
        double version = clazz.getVersion();
        // set the data version to the excluder
        p4.f_2 excluder = jsonBuilder.a.clone();
        excluder.a = version;
        jsonBuilder.a = excluder;
        jsonBuilder.j = true;
        jsonBuilder.b(new TypeObject.TypeAdapter(), TypeObject.TypeAdapter.getType());
        jsonBuilder.b(new MakerPrivateKeyData.TypeAdapter(), MakerPrivateKeyData.TypeAdapter.getType());
        p_2 jsonParser = jsonBuilder.a();

        // getClass gives the runtime class, so a subclass instance is written as that subclass
        // rather than as the declared type.
        Class<T> classOfT = (Class<T>) clazz.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            jsonParser.g(clazz, classOfT, jsonParser.f(stringWriter));
        } catch (IOException e) {
            throw new u_2(e);
        }
        String json = stringWriter.toString();

        if (DebugUtils.isDebugModeEnabled()) {
            PLog.v(TAG, "createJsonString - " + json);
        }
        return json;
    }
}
