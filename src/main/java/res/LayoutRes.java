/*
 * Holds a single layout identifier as a public, static, non-final int field.
 */
package res;

public abstract class LayoutRes {
    public static int layoutMain = 2131558632;
}
