/*
 * Wraps a value together with its Class so the concrete type survives a Gson round trip. The
 * nested TypeAdapter writes an object with "value_class" holding the class name and "value"
 * holding the serialized value. On reading, it loads the class by name and deserializes "value"
 * into that class. Equality and hashing compare the class and the value, and either may be null.
 */
package com.samsung.android.camera.core2.container;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Objects;

public class TypeObject<T> {
    private final T value;
    private final Class<T> valueType;

    public TypeObject(Class<T> valueType, T value) {
        this.valueType = valueType;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypeObject<?> that = (TypeObject<?>) o;
        return Objects.equals(this.valueType, that.valueType) &&
                Objects.equals(this.value, that.value);
    }

    public T getValue() {
        return value;
    }

    public Class<T> getValueType() {
        return valueType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueType, value);
    }

    @Override
    public String toString() {
        return "TypeObject{" + "valueType=" + valueType + ", value=" + value + '}';
    }

    public static class TypeAdapter implements JsonSerializer<TypeObject>, JsonDeserializer<TypeObject> {
        /**
         * An anonymous subclass captures the raw TypeObject type for getType.
         */
        private static final TypeToken<TypeObject> TYPE_TOKEN = new TypeToken<TypeObject>() {
        };

        @Override
        public JsonElement serialize(TypeObject typeObject, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject jsonObject = new JsonObject();

            // getName gives the binary name, for example "java.lang.Integer", or an
            // outer-name-dollar-inner form for nested classes, which is the form Class.forName
            // expects back.
            String valueTypeName = typeObject.getValueType().getName();
            jsonObject.add("value_class", new JsonPrimitive(valueTypeName));
            Object value = typeObject.getValue();
            // The value is passed without a type, so the context serializes it by its runtime
            // type.
            JsonElement json = jsonSerializationContext.serialize(value);
            jsonObject.add("value", json);
            return jsonObject;
        }

        @Override
        public TypeObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            Class valueClazz;
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // The class must be loadable by this class loader; a name that cannot be found
                // ends in the RuntimeException below.
                valueClazz = Class.forName(jsonObject.get("value_class").getAsString());
                JsonElement json = jsonObject.get("value");

                Object value;
                // An object with no "value" key yields a TypeObject with a null value instead of
                // failing.
                if (json != null) {
                    value = jsonDeserializationContext.deserialize(json, valueClazz);

                } else {
                    value = null;
                }

                // Built raw because the class is known only at runtime.
                return new TypeObject(valueClazz, value);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        public static Type getType() {
            return TYPE_TOKEN.getType();
        }
    }

}
