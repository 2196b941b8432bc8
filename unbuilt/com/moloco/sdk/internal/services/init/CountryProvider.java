/*
 * Contract for storing a country into SharedPrefs, with Region.US held as the fallback by the
 * CountryDefaults singleton. DefaultImpls.setCountry$default is the static bridge used by callers
 * that omit the country argument. It throws UnsupportedOperationException for a non-null handler
 * and otherwise forwards to the provider's own setCountry.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init$SDKInitResponse;
import com.moloco.sdk.internal.SharedPrefs;

public interface CountryProvider {
    public static final CountryDefaults defaults = CountryDefaults.instance;

    public static final class CountryDefaults {
        public static final CountryDefaults instance = new CountryDefaults();
        public static final Init$SDKInitResponse.Region defaultCountry = Init$SDKInitResponse.Region.US;

        public final Init$SDKInitResponse.Region getDefaultCountry() {
            return defaultCountry;
        }
    }

    void setCountry(SharedPrefs sharedPrefs, Init$SDKInitResponse.Region defaultCountry);

    public static abstract class DefaultImpls {
        // Bit 2 of the mask means the country argument was left out and the default applies
        public static void setCountry$default(CountryProvider provider, SharedPrefs sharedPrefs, Init$SDKInitResponse.Region country, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
            }
            // With mask 2, any passed country is ignored and Region.US is used. With mask 0, the
            // given country is forwarded as is, even when it is null.
            provider.setCountry(sharedPrefs, (mask & 2) != 0 ? CountryProvider.defaults.getDefaultCountry() : country);
        }
    }
}
