/*
 * Holds ten int resource identifiers as public, static, non-final fields. Each value also appears
 * in StyleableRes.twelfthAttrs, in the same relative order.
 */
package res;

public abstract class AttrRes {
    public static int attrPrimary = 2130968794;
    public static int attrSecond = 2130969031;
    public static int attrThird = 2130969064;
    public static int attrFourth = 2130969069;
    public static int attrFifth = 2130969563;
    public static int attrSixth = 2130969570;
    public static int attrSeventh = 2130969571;
    public static int attrEighth = 2130969622;
    public static int attrNinth = 2130969737;
    public static int attrTenth = 2130969738;
}
