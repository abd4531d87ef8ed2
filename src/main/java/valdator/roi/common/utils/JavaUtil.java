/*
 * Copies an object array into a new array whose runtime component type is a class loaded by name.
 */
package valdator.roi.common.utils;

import java.lang.reflect.Array;

/**
 * Java language helpers.
 */
public class JavaUtil {

    /**
     * Copies an array into a new array whose component type is the named class, so it can be cast
     * to that array type. Returns null for null.
     */
    public Object[] convertArray(Object[] array, String className) throws ClassNotFoundException {
        if (array == null)
            return null;
        Object[] result = (Object[]) Array.newInstance(Class.forName(className), array.length);
        // An element that is not an instance of that class makes this throw ArrayStoreException.
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }
}
