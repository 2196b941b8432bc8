/*
 * Holds a single identifier value as a public, static, non-final int field.
 */
package res;

public abstract class IdRes {
    public static int idMain = 2131362711;
}
