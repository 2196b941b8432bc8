/*
 * Records in PreferenceStore, under config.key, the epoch-millisecond time at which the UMP
 * privacy options form closed without error; no other PrivacyOptionsConfig field is read.
 */
package privacy

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import preferences.PreferenceStore

/** Offers the UMP privacy options form when the consent information says it must be offered. */
object PrivacyOptions {
    @JvmStatic
    fun show(activity: Activity, config: PrivacyOptionsConfig) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // Any status other than REQUIRED returns before a form is shown, so nothing is stored.
        if (consentInformation.privacyOptionsRequirementStatus !=
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        ) return
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) return@showPrivacyOptionsForm
            // A form error returns first, so the stored time changes only after an error-free
            // close.
            PreferenceStore.getInstance(activity).put(config.key, System.currentTimeMillis())
        }
    }
}
