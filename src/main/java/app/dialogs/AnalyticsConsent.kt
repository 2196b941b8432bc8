/*
 * Applies one consent choice across Firebase: the same flag records an ads user property and
 * switches Analytics and Crashlytics collection on or off together.
 */
package app.dialogs

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Common consent action for Analytics */
class AnalyticsConsent(private val appContext: Context) {
    fun setPersonalizedAds(allow: Boolean) {
        FirebaseAnalytics.getInstance(appContext).apply {
            // The property holds the flag as text, "true" or "false".
            setUserProperty("allow_personalized_ads", allow.toString())
            setAnalyticsCollectionEnabled(allow)
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(allow)
    }
}
