/*
 * Collects the declared fields of a class and of all its superclasses, making each one accessible
 * for reflective reads and writes.
 */
package com.nornera.android.core.private_;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static Field[] getAllFields(Class<?> classType) {
        Field[] fields = classType.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
        }

        // Recursion ends at a class whose superclass is null, such as Object; the subclass's own
        // fields come first in the result.
        Class<?> superclass = classType.getSuperclass();

        if (superclass == null) {
            return fields;
        } else {
            return concatArrays(fields, getAllFields(superclass));
        }
    }

    private static <T> T[] concatArrays(T[] target1, T[] target2) {
        // The array is created with the first array's component type, Field here, so the unchecked
        // cast holds at runtime.
        T[] concat = (T[]) Array.newInstance(target1.getClass().getComponentType(), target1.length + target2.length);
        System.arraycopy(target1, 0, concat, 0, target1.length);
        System.arraycopy(target2, 0, concat, target1.length, target2.length);
        return concat;
    }
}
