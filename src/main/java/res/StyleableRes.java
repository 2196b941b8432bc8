/*
 * Groups attribute identifier lists as int arrays, each with int fields naming positions in it, so
 * a value is read as array[index field]. The values in every array ascend. Inserting a value
 * therefore shifts every later position, and the matching index fields must move with it. All
 * fields are public, static and non-final, so any code can reassign them.
 */
package res;

/**
 * Styleable attribute arrays, each followed by the indices into it.
 */
public abstract class StyleableRes {
    /**
     * Two entries with no index fields beside them, so reading it needs the literal positions 0
     * and 1.
     */
    public static int[] firstAttrs = {16843534, 2130969625};

    /**
     * Every value here also sits in fourteenthAttrs, but from index 3 on at other positions. For
     * example, 2130969035 is index 3 here and index 5 there, so index fields don't carry across
     * arrays.
     */
    public static int[] secondAttrs = {16843247, 16843248, 16843249, 2130969035, 2130969732, 2130969733};
    /**
     * It has no initializer, so Java gives it 0, the first position; every _0 field below works
     * the same way.
     */
    public static int secondAttrs_0;
    public static int secondAttrs_1 = 1;
    public static int secondAttrs_2 = 2;
    public static int secondAttrs_3 = 3;
    public static int secondAttrs_4 = 4;
    public static int secondAttrs_5 = 5;

    /**
     * Twelve entries, one for each index field from thirdAttrs_0 to thirdAttrs_11.
     */
    public static int[] thirdAttrs = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130969028, 2130969029,
            2130969030, 2130969034, 2130969507, 2130969562};
    public static int thirdAttrs_0;
    public static int thirdAttrs_1 = 1;
    public static int thirdAttrs_2 = 2;
    public static int thirdAttrs_3 = 3;
    public static int thirdAttrs_4 = 4;
    public static int thirdAttrs_5 = 5;
    public static int thirdAttrs_6 = 6;
    public static int thirdAttrs_7 = 7;
    public static int thirdAttrs_8 = 8;
    public static int thirdAttrs_9 = 9;
    public static int thirdAttrs_10 = 10;
    public static int thirdAttrs_11 = 11;

    /**
     * Its only value is also the last entry of fifthAttrs.
     */
    public static int[] fourthAttrs = {2130969919};
    public static int fourthAttrs_0;

    /**
     * Equals sixthAttrs with one value appended at index 4, so indices 0 to 3 agree between the
     * two arrays.
     */
    public static int[] fifthAttrs = {16842930, 16843256, 2130969091, 2130969092, 2130969919};
    public static int fifthAttrs_0;
    public static int fifthAttrs_1 = 1;
    public static int fifthAttrs_2 = 2;
    public static int fifthAttrs_3 = 3;
    public static int fifthAttrs_4 = 4;

    public static int[] sixthAttrs = {16842930, 16843256, 2130969091, 2130969092};
    public static int sixthAttrs_0;
    public static int sixthAttrs_1 = 1;
    public static int sixthAttrs_2 = 2;
    public static int sixthAttrs_3 = 3;

    /**
     * Thirty-six entries, matched one to one by seventhAttrs_0 through seventhAttrs_35.
     */
    public static int[] seventhAttrs = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242,
            16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968667, 2130968669, 2130969021,
            2130969025, 2130969077, 2130969079, 2130969193, 2130969222, 2130969227, 2130969250, 2130969282, 2130969293,
            2130969520, 2130969548, 2130969624, 2130969641, 2130969672, 2130969731, 2130969861, 2130969934};
    public static int seventhAttrs_0;
    public static int seventhAttrs_1 = 1;
    public static int seventhAttrs_2 = 2;
    public static int seventhAttrs_3 = 3;
    public static int seventhAttrs_4 = 4;
    public static int seventhAttrs_5 = 5;
    public static int seventhAttrs_6 = 6;
    public static int seventhAttrs_7 = 7;
    public static int seventhAttrs_8 = 8;
    public static int seventhAttrs_9 = 9;
    public static int seventhAttrs_10 = 10;
    public static int seventhAttrs_11 = 11;
    public static int seventhAttrs_12 = 12;
    public static int seventhAttrs_13 = 13;
    public static int seventhAttrs_14 = 14;
    public static int seventhAttrs_15 = 15;
    public static int seventhAttrs_16 = 16;
    public static int seventhAttrs_17 = 17;
    public static int seventhAttrs_18 = 18;
    public static int seventhAttrs_19 = 19;
    public static int seventhAttrs_20 = 20;
    public static int seventhAttrs_21 = 21;
    public static int seventhAttrs_22 = 22;
    public static int seventhAttrs_23 = 23;
    public static int seventhAttrs_24 = 24;
    public static int seventhAttrs_25 = 25;
    public static int seventhAttrs_26 = 26;
    public static int seventhAttrs_27 = 27;
    public static int seventhAttrs_28 = 28;
    public static int seventhAttrs_29 = 29;
    public static int seventhAttrs_30 = 30;
    public static int seventhAttrs_31 = 31;
    public static int seventhAttrs_32 = 32;
    public static int seventhAttrs_33 = 33;
    public static int seventhAttrs_34 = 34;
    public static int seventhAttrs_35 = 35;

    /**
     * Holds the same four values as ninthAttrs in a separate array; neither array has index
     * fields.
     */
    public static int[] eighthAttrs = {16842994, 16843049, 16843050, 2130968668};

    public static int[] ninthAttrs = {16842994, 16843049, 16843050, 2130968668};

    /**
     * Only positions 1 and 2 are named; position 0 has no field.
     */
    public static int[] tenthAttrs = {16843239, 2130969244, 2130969521};
    public static int tenthAttrs_1 = 1;
    public static int tenthAttrs_2 = 2;

    /**
     * Only positions 2 and 3 are named.
     */
    public static int[] eleventhAttrs = {16843039, 16843040, 2130969440, 2130969445};
    public static int eleventhAttrs_2 = 2;
    public static int eleventhAttrs_3 = 3;

    /**
     * Seventeen entries that include all ten AttrRes values in the same order; attrSixth,
     * 2130969570, for instance, sits at index 11.
     */
    public static int[] twelfthAttrs = {2130968794, 2130969031, 2130969064, 2130969069, 2130969563, 2130969564, 2130969565,
            2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969622, 2130969737,
            2130969738};

    /**
     * Seven entries, with index fields for positions 1 to 6 only.
     */
    public static int[] thirteenthAttrs = {16842994, 16843062, 2130968623, 2130969450, 2130969621, 2130969650, 2130969915};
    public static int thirteenthAttrs_1 = 1;
    public static int thirteenthAttrs_2 = 2;
    public static int thirteenthAttrs_3 = 3;
    public static int thirteenthAttrs_4 = 4;
    public static int thirteenthAttrs_5 = 5;
    public static int thirteenthAttrs_6 = 6;

    /**
     * fourteenthAttrs and fifteenthAttrs hold the same ten values, each with its own index fields;
     * fourteenthAttrs_5 and fifteenthAttrs_5 both select 2130969035.
     */
    public static int[] fourteenthAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130969035, 2130969732, 2130969733,
            2130969741, 2130969742};
    public static int fourteenthAttrs_0;
    public static int fourteenthAttrs_1 = 1;
    public static int fourteenthAttrs_2 = 2;
    public static int fourteenthAttrs_3 = 3;
    public static int fourteenthAttrs_4 = 4;
    public static int fourteenthAttrs_5 = 5;
    public static int fourteenthAttrs_6 = 6;
    public static int fourteenthAttrs_7 = 7;
    public static int fourteenthAttrs_8 = 8;
    public static int fourteenthAttrs_9 = 9;

    public static int[] fifteenthAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130969035, 2130969732, 2130969733,
            2130969741, 2130969742};
    public static int fifteenthAttrs_0;
    public static int fifteenthAttrs_1 = 1;
    public static int fifteenthAttrs_2 = 2;
    public static int fifteenthAttrs_3 = 3;
    public static int fifteenthAttrs_4 = 4;
    public static int fifteenthAttrs_5 = 5;
    public static int fifteenthAttrs_6 = 6;
    public static int fifteenthAttrs_7 = 7;
    public static int fifteenthAttrs_8 = 8;
    public static int fifteenthAttrs_9 = 9;
}
