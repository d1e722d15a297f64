package com.samsung.android.camera.core2.container;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Objects;

import n4.JsonElement;
import n4.a0_2;
import n4.p_2;
import n4.s_2;
import n4.t_2;
import n4.w_2;
import n4.y_2;
import n4.z_2;

import n6.d_2;

import p4.m_2;

import q4.f_2;
import q4.r_2;

/**
 * Pairs a value with its declared class, so the class can be written next to the value and used to
 * rebuild it.
 */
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

    public static class TypeAdapter implements a0_2<TypeObject>, t_2<TypeObject> {
        private static final TypeToken<TypeObject> TYPE_TOKEN = new TypeToken<TypeObject>() {
        };

        @Override
        public JsonElement serialize(TypeObject typeObject, Type type, z_2 jsonSerializationContext) {
            w_2 jsonObject = new w_2();

            // The JSON form is an object with "value_class" holding getName of the declared class
            // and "value" holding the value. getName gives the form Class.forName reads back, e.g.
            // Outer$Inner for nested classes.
            String valueTypeName = typeObject.getValueType().getName();
            jsonObject.d("value_class", new y_2(valueTypeName, 0));
            Object value = typeObject.getValue();
            JsonElement json = ((d_2) jsonSerializationContext).x(value);
            jsonObject.d("value", json);
            return jsonObject;
        }

        @Override
        public TypeObject deserialize(JsonElement jsonElement, Type type, s_2 jsonDeserializationContext) {
            Class valueClazz;
            try {
                w_2 jsonObject = jsonElement.b();
                m_2 map = jsonObject.a;
                // The stored name must still resolve when read back, so renaming or moving a value
                // class breaks JSON already written. An unresolved name is rethrown unchecked.
                valueClazz = Class.forName(((JsonElement) map.get("value_class")).c());
                JsonElement json = (JsonElement) map.get("value");

                p_2 converter = ((r_2) ((d_2) jsonDeserializationContext).b).c;

                Object value;
                // A missing "value" key yields a TypeObject with a null value rather than a
                // failure.
                if (json != null) {
                    value = converter.c(new f_2(json),
                                valueClazz);
                } else {
                    value = null;
                }

                return new TypeObject(valueClazz, value);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * One raw TypeObject type serves every T, because the concrete class travels inside the
         * JSON.
         */
        public static Type getType() {
            return TYPE_TOKEN.getType();
        }
    }

}
