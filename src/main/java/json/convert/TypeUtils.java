/*
 * Reflection helpers for the json.convert codec. rawClass reduces any generic Type to a Class,
 * which MapConverter uses to choose its container, and isPrimitiveOrString marks scalar classes.
 */
package json.convert;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Objects;

/**
 * Type helpers for the json.convert codec.
 */
public class TypeUtils {
    public static class Types {
        /**
         * The raw class of a type.
         */
        public static Class<?> rawClass(Type type) {
            if (type instanceof Class) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                // List<String> gives List.
                return rawClass(((ParameterizedType) type).getRawType());
            }
            if (type instanceof GenericArrayType) {
                // A generic array such as List<String>[] gives List[]; a zero-length array is made
                // only to obtain its class.
                return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
            }
            if (type instanceof WildcardType) {
                // "? extends Number" gives Number, and a bare "?" has upper bound Object.
                return rawClass(((WildcardType) type).getUpperBounds()[0]);
            }
            if (type instanceof TypeVariable) {
                // "T extends Comparable<T>" gives Comparable and an unbounded T gives Object; only
                // the first bound is used.
                return rawClass(((TypeVariable<?>) type).getBounds()[0]);
            }
            throw new IllegalArgumentException("Unsupported type: " + type);
        }

        /**
         * True for primitives, their boxes and String.
         */
        public static boolean isPrimitiveOrString(Class<?> clazz) {
            // void.class counts too, because isPrimitive is true for it, but Void.class does not.
            return clazz.isPrimitive() || clazz == Boolean.class || clazz == Byte.class || clazz == Short.class
                    || clazz == Integer.class || clazz == Long.class || clazz == Float.class
                    || clazz == Double.class || clazz == Character.class || clazz == String.class;
        }

        public static void requireNonNull(Object obj) {
            // Throws NullPointerException for null.
            Objects.requireNonNull(obj);
        }
    }
}
