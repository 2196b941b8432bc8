/*
 * Holds the app-wide constants as public static fields. These cover integer codes for themes, edit
 * modes, entry types and repeat intervals; Intent extra keys; other packages' ids with store, help
 * and policy address templates; date and number format patterns; the storage permission list with
 * its request code; and a palette of color strings. Nothing here runs logic except building
 * REVIEW_GOOGLEPLAY_URL at class initialization, so changing a numeric code changes the meaning of
 * any value already produced with the old one.
 */
package com.fenbevik.obvito;

import android.Manifest;

/**
 * CONSTANT
 */
@SuppressWarnings("nls")
public class Const {

    // =====================================================

    public static final String EXTRA_OPEN_SETTING = "EXTRA_OPEN_SETTING";

    // THEME
    public static final int THEME_VALUE_MAX = 20;

    /**
     * Theme ids run from 0 to 19 with no gaps, twenty in all, so THEME_VALUE_MAX (20) is one past
     * the highest id.
     */
    public static final int THEME_SIMPLE_ORANGE = 0;
    public static final int THEME_SKY_BLUE = 1;
    public static final int THEME_SHINE_RED = 2;
    public static final int THEME_GARDEN_GREEN = 3;
    public static final int THEME_SMART_PINK = 4;
    public static final int THEME_SOLID_BLUE = 5;
    public static final int THEME_ORANGE_SUNSET = 6;
    public static final int THEME_CARROT = 7;
    public static final int THEME_SUMMER_BLUE = 8;
    public static final int THEME_PEACH_ROSE = 9;
    public static final int THEME_STORY_BLACK = 10;
    public static final int THEME_LONG_NIGHT = 11;
    public static final int THEME_MONOTONE_BLACK = 12;
    public static final int THEME_FOREST_GREEN = 13;
    public static final int THEME_FRESH_MINT = 14;
    public static final int THEME_DREAMY_PINK = 15;
    public static final int THEME_SOFTLY_PINK = 16;
    public static final int THEME_MOCHA_AND_MILK = 17;
    public static final int THEME_BLUE_WIND = 18;
    public static final int THEME_SIMPLE_GRAY = 19;

    public static final String EXTRA_TO_SCREEN_NAME = "EXTRA_TO_SCREEN_NAME";
    public static final String EXTRAS_CHANGE_THEME_AND_LANGUAGE = "EXTRAS_CHANGE_THEME_AND_LANGUAGE";

    public static final String EXPANSE = "Expense";
    public static final String INCOME = "Income";

    // PACKAGE_NAME
    private static final String PACKAGE_NAME = "com.fenbevik.obvito";

    /**
     * Application ids of other packages; each can be appended to BASE_URL_PLAY_STORE, which ends
     * in the id query parameter, to form a store details address.
     */
    public static final String PACKAGE_NAME_TODO_LIST_AD = "com.fenbevik.multitodo";
    public static final String PACKAGE_NAME_SHOPPING_LIST_AD = "com.fenbevik.shoppinglist";
    public static final String PACKAGE_NAME_SMART_DIET_AD = "com.fenbevik.smartdiet";
    public static final String PACKAGE_NAME_QR_CODE_READER_AD = "com.fenbevik.qr";
    public static final String PACKAGE_NAME_SIMPLE_TODO_1_LIST_AD = "com.fenbevik.simpletodo";
    public static final String PACKAGE_NAME_SIMPLE_DIARY_AD = "com.fenbevik.diary";
    public static final String PACKAGE_NAME_SIMPLE_NOTEPAD_AD = "com.fenbevik.memo";
    public static final String PACKAGE_NAME_SIMPLE_CALENDAR_AD = "com.fenbevik.SimpleCalendar";

    public static final String BASE_URL_PLAY_STORE = "http://play.google.com/store/apps/details?id=";

    // MODE
    public static final int MODE_NEW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_COPY = 2;

    // CALL BACK SCREEN
    public static final String TAG_SHOW_PASSCODE = "TAG_SHOW_PASSCODE";

    // TYPE
    public static final int TYPE_EXP = 0;
    public static final int TYPE_INC = 1;
    /**
     * TYPE_NONE is -1 so it never collides with TYPE_EXP (0) or TYPE_INC (1).
     */
    public static final int TYPE_NONE = -1;

    // ATTEND
    public static final float MILLISECONDS_PER_INCH = 100f;

    // URL
    public static final String URL_PRIVACY_POLICY = "https://docs.example/simplekakeibo/android/%s/policy.html";
    /**
     * Like the privacy policy address, these hold one %s placeholder and need String.format before
     * use; unformatted, the literal %s stays in the path.
     */
    public static final String URL_TERM_USE = "https://docs.example/simplekakeibo/android/%s/tos.html";
    public static final String URL_HELP_FAQ = "https://docs.example/simplekakeibo/android/%s/help.html";
    /**
     * Built once at class initialization from the private PACKAGE_NAME, using the market scheme
     * rather than http.
     */
    public static final String REVIEW_GOOGLEPLAY_URL = "market://details?id=" + PACKAGE_NAME;

    // REPEAT COST
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_EVERYDAY = 1;
    public static final int REPEAT_WEEKDAY = 2;
    public static final int REPEAT_2WEEKS = 4;
    public static final int REPEAT_3WEEKS = 5;
    /**
     * Declared out of numeric order: WEEKLY is 3, below 2WEEKS (4) and 3WEEKS (5); across this
     * group the ids 0 to 12 each occur exactly once.
     */
    public static final int REPEAT_WEEKLY = 3;
    public static final int REPEAT_MONTHLY = 6;

    public static final int REPEAT_2MONTHS = 7;
    public static final int REPEAT_3MONTHS = 8;
    public static final int REPEAT_4MONTHS = 9;
    public static final int REPEAT_5MONTHS = 10;
    public static final int REPEAT_6MONTHS = 11;
    public static final int REPEAT_YEARLY = 12;

    // CALENDAR
    public static final String JAPANESE_HOLIDAY_FORMAT = "yyyy-MM-dd";

    // COLOR BAR CHART
    public static final float RATIO_COLOR_BAR_CHART = 0.4f;

    // =====================================================
    /**
     * Default values.
     */
    public static final double NUMBER_DEFAULT_DOUBLE = 0.0;
    public static final String VALUE_DEFAULT_NOT_DECIMAL = "0";
    public static final String VALUE_DEFAULT_DECIMAL = "0.00";
    public static final int NUMBER_HUNDRED = 100;
    public static final int NUMBER_THIRTEEN = 13;
    /**
     * SimpleDateFormat pattern with unpadded month and day, so single-digit months and days print
     * as one digit.
     */
    public static final String FORMAT_TIME_BACKUP = "yyyy/M/d";
    /**
     * Zero-padded, 24-hour fields joined only by underscores, so the formatted text holds no
     * slash, colon or space.
     */
    public static final String FORMAT_TIME_BACKUP_FILE_YYYY_MM_DD_hh_mm_ss = "yyyy_MM_dd_HH_mm_ss";
    /**
     * DecimalFormat patterns where commas mark thousands grouping and the fraction part fixes the
     * digit count; for example 1234567.8 gives 1,234,568 with the first and 12.5 gives 12.50 with
     * the second.
     */
    public static final String FORMAT_DECIMAL_NORMAL = "###,###,###,##0";
    public static final String FORMAT_DECIMAL_PERCENT = "###,###,###,##0.00";
    /**
     * Optional fraction digits: with ##0.# 12.5 gives 12.5 and 12.0 gives 12; with ##0.00# 12.5
     * gives 12.50 and 1.125 keeps all three digits.
     */
    public static final String MY_FORMAT_DECIMAL_NORMAL = "###,###,###,##0.#";
    public static final String MY_FORMAT_DECIMAL_PERCENT = "###,###,###,##0.00#";
    public static final String FORMAT_DECIMAL = ".00";

    /**
     * Both storage permissions sit in one array so they can be requested in a single call; an
     * Android permission result carries back its request code, so REQUEST_EXTERNAL_STORAGE must
     * differ from other codes used by the same screen.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Color strings in #RRGGBB form, 62 entries: a block of 45 laid out five per row, then 17
     * more.
     */
    public static final String[] COLORS = {
            "#FFE666", "#FFC1AE", "#FF8D8D", "#FFBAE1", "#FFCAFF",
            "#FF8000", "#FF0000", "#FF548F", "#ED54B4", "#F264FF",
            "#B46800", "#AC0003", "#B03C4E", "#B6006C", "#990BA6",
            "#FFFF66", "#E2FF66", "#DEFFB5", "#97FFE0", "#66FFFF",
            "#FFE100", "#B4FF00", "#4FD800", "#31D8A2", "#00A0F5",
            "#C0A800", "#A7BE00", "#009600", "#007F86", "#007AA4",
            "#66B0FF", "#E1BFFF", "#F3F3F3", "#E0E0E0", "#767676",
            "#004AFF", "#A14AFF", "#FFFFFF", "#969696", "#000000",
            "#0000C8", "#5614AD", "#B1B1B1", "#494949", "#2E2E2E",

            "#FF8700", "#00B547", "#1638A7", "#FF54A8", "#FFD500",
            "#FF4950", "#61E396", "#09CEFF", "#A9673C", "#696969",
            "#FFA400", "#4EB46A", "#FFB27F", "#FF2E00", "#00C7FF",
            "#42D2C1", "#F98BBE"
    };

}
