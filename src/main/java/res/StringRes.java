/*
 * Holds a single string identifier as a public, static, non-final int field.
 */
package res;

public abstract class StringRes {
    public static int stringMain = 2131952107;
}
