/*
 * Static string helpers; the private constructor keeps the class from being instantiated.
 */
package eu.calnevex.eu.calnevex.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
