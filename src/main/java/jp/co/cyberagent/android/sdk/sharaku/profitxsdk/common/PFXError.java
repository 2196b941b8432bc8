/*
 * Lists the error kinds, each pairing a numeric code with a fixed message; codes run from 1001 to
 * 1009 in declaration order, and callers read them through getCode and getMessage.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PFXError {
    UNKNOWN(1001, "Unknown error occurred"),
    INVALID_AD_ID(1002, "TagId or pageId and mediumId are not set"),
    MEMORY_PRESSURE(1003, "Memory pressure detected"),
    INSTANCE_COUNTER_REACHED_LIMIT(1004, "Number of instances reaches limit"),
    NO_RENDERER(1005, "No renderer available"),
    NO_AD(1006, "No ad responses"),
    INTERNAL_ERROR(1007, "Internal error occurred"),
    SDK_NOT_INITIALIZED(1008, "ProFitXSDK is not initialized"),
    WEB_VIEW_ERROR(1009, "WebView error");

    /**
     * Created once at class load from values(), so getEntries returns the same list on each call,
     * ordered from UNKNOWN first through WEB_VIEW_ERROR last.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final String message;

    PFXError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getCode() {
        return code;
    }

    @NotNull
    public final String getMessage() {
        return message;
    }
}
