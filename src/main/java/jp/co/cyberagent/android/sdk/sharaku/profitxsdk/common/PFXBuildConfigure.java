/*
 * Holds one shared instance that reports the build environment; the environment is a static
 * constant set to PRD, so getPFX_NATIVE_AD_ENV returns PRD on every call.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class PFXBuildConfigure {

    @NotNull
    public static final PFXBuildConfigure INSTANCE = new PFXBuildConfigure();

    private static final PFXBuildEnv buildEnv = PFXBuildEnv.PRD;

    private PFXBuildConfigure() {
    }

    @NotNull
    public final PFXBuildEnv getPFX_NATIVE_AD_ENV() {
        return buildEnv;
    }

    public enum PFXBuildEnv {
        DEV,
        STG,
        PRD;

        /**
         * Built once from values(), so the list keeps the declaration order DEV, STG, PRD.
         */
        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries getEntries() {
            return entries;
        }
    }
}
