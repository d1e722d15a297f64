package com.samsung.android.camera.core2.util;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments a class gives its generic superclass, e.g. for
 * {@code new Command<Integer>(...) {}} the class Integer.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * The class of the superclass's type argument at index; null when the superclass isn't
     * parameterized there with a concrete type (a type variable, for example).
     */
    public static Class<?> getGenericSuperParameterClass(Class<?> clazz, int index) {
        Type[] arguments = getGenericSuperArguments(clazz);
        return (arguments == null || index < 0 || index >= arguments.length) ? null : toClass(arguments[index]);
    }

    /**
     * The classes of all the superclass's type arguments; null when the superclass isn't
     * parameterized or one of its arguments has no concrete class.
     */
    public static Class<?>[] getGenericSuperAllParameterClasses(Class<?> clazz) {
        Type[] arguments = getGenericSuperArguments(clazz);
        if (arguments == null) {
            return null;
        }
        Class<?>[] classes = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            classes[i] = toClass(arguments[i]);
            if (classes[i] == null) {
                return null;
            }
        }
        return classes;
    }

    public static boolean isStaticField(Field field) {
        return Modifier.isStatic(field.getModifiers());
    }

    private static Type[] getGenericSuperArguments(Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        return superclass instanceof ParameterizedType ? ((ParameterizedType) superclass).getActualTypeArguments() : null;
    }

    private static Class<?> toClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return toClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = toClass(((GenericArrayType) type).getGenericComponentType());
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        return null;
    }
}
