/*
 * Wraps a map of maker private keys to values and supplies a Gson adapter that turns it into JSON
 * and back. Both directions first build, once, a shared table from key name to the static
 * MakerPrivateKey constants marked for CAPTURE usage. Only entries whose names appear in that
 * table are written, and only JSON names found there are read back. Each value is written wrapped
 * in a TypeObject built from its runtime class and the value, and read back as a TypeObject whose
 * value is kept.
 */
package com.samsung.android.camera.core2.jsonData.component;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.TypeObject;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class MakerPrivateKeyData {
    @SerializedName("makerPrivateKeyMap")
    private final ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeyMap;

    public ConcurrentHashMap<MakerPrivateKey<?>, Object> getMakerPrivateKeyMap() {
        return makerPrivateKeyMap;
    }

    public MakerPrivateKeyData(ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeyMap) {
        this.makerPrivateKeyMap = makerPrivateKeyMap;
    }

    public static class TypeAdapter implements JsonSerializer<MakerPrivateKeyData>, JsonDeserializer<MakerPrivateKeyData> {
        private static final CLog.Tag TAG = new CLog.Tag("MakerPrivateKeyDataTypeAdapter");
        private static final TypeToken<MakerPrivateKeyData> TYPE_TOKEN = new TypeToken<MakerPrivateKeyData>() {
        };
        /**
         * Shared by all adapter instances and filled by initTypeAdapter. It maps a key's name to
         * its constant so deserialize can turn JSON names back into the same key objects.
         */
        private static final Map<String, MakerPrivateKey> PRIVATE_KEY_SERIALIZATION_MAP = new HashMap<>();

        @Override
        public JsonElement serialize(MakerPrivateKeyData src, Type typeOfSrc, JsonSerializationContext context) {
            initTypeAdapter();
            JsonObject localRoot = new JsonObject();

            // Example: a map holding a CAPTURE key named A and a key B without that usage gives
            // {"MakerPrivateKeyData": {"A": <TypeObject JSON>}}, and B is dropped without a log.
            for (Map.Entry<MakerPrivateKey<?>, Object> makerPrivateKeyObjectEntry : src.getMakerPrivateKeyMap().entrySet()) {
                String key = makerPrivateKeyObjectEntry.getKey().getName();
                Object value = makerPrivateKeyObjectEntry.getValue();
                if (PRIVATE_KEY_SERIALIZATION_MAP.containsKey(key)) {
                    @SuppressWarnings("unchecked")
                    TypeObject<Object> temp = new TypeObject(value.getClass(), value);
                    localRoot.add(key, context.serialize(temp));
                }
            }
            JsonObject root = new JsonObject();
            root.add("MakerPrivateKeyData", localRoot);
            return root;
        }

        @Override
        public MakerPrivateKeyData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            initTypeAdapter();
            // Expects the same outer wrapper object that serialize writes. Names not in the table
            // are skipped, so JSON entries for a key that lacks CAPTURE usage are ignored.
            JsonObject privateKeyDataJsonObject = json.getAsJsonObject().getAsJsonObject("MakerPrivateKeyData");
            ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeyMap = new ConcurrentHashMap<>();

            for (String key : privateKeyDataJsonObject.keySet()) {
                MakerPrivateKey<?> makerPrivateKey = PRIVATE_KEY_SERIALIZATION_MAP.get(key);
                if (makerPrivateKey == null) {
                    continue;
                }
                JsonElement jsonElement = privateKeyDataJsonObject.get(key);
                // Each entry is read as a raw TypeObject, and only its value is stored under the
                // matching key.
                TypeObject<?> temp = context.deserialize(jsonElement, TypeObject.class);
                makerPrivateKeyMap.put(makerPrivateKey, temp.getValue());
            }
            return new MakerPrivateKeyData(makerPrivateKeyMap);
        }

        public static Type getType() {
            return TYPE_TOKEN.getType();
        }

        // Collects the static MakerPrivateKey fields used for capture, keyed by name, once.
        private void initTypeAdapter() {
            // The lock makes concurrent first calls fill the table only once. An empty table is
            // the "not yet done" signal, so if no field qualifies, the scan runs again on every
            // call.
            synchronized (PRIVATE_KEY_SERIALIZATION_MAP) {
                if (!PRIVATE_KEY_SERIALIZATION_MAP.isEmpty()) {
                    return;
                }

                PLog.i(TAG, "initTypeAdapter E");

                for (Field field : MakerPrivateKey.class.getDeclaredFields()) {
                    // isAssignableFrom selects fields declared as MakerPrivateKey or a supertype
                    // of it. A field that throws while being read, cast or checked is logged in
                    // the catch and left out of the table.
                    if (field.getType().isAssignableFrom(MakerPrivateKey.class)
                            && ReflectionUtils.isStaticField(field)) {
                        try {
                            @SuppressWarnings("unchecked")
                            MakerPrivateKey<Object> makerPrivateKey = (MakerPrivateKey<Object>) field.get(null);
                            ConditionChecker.checkNotNull(makerPrivateKey, "makerPrivateKey");
                            if (makerPrivateKey.getUsageList().contains(MakerPrivateKey.Usage.CAPTURE)) {
                                PRIVATE_KEY_SERIALIZATION_MAP.put(makerPrivateKey.getName(), makerPrivateKey);
                            }
                        } catch (Exception e) {
                            PLog.e(TAG, "initTypeAdapter - can't get field(%s), %s ", field, e.getMessage());
                        }
                    }
                }

                PLog.i(TAG, "initTypeAdapter X");
            }
        }
    }
}
