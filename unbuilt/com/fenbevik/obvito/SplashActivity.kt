/*
 * Shows no screen of its own: it starts the ad manager, then opens the passcode screen when the
 * passcode setting is 1, or the main screen otherwise.
 */
package com.fenbevik.obvito

import android.content.Intent
import android.os.Bundle
import rc.AppPreferences
import uc.AdManager

class SplashActivity : BaseActivity() {

    private var adManager: AdManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adManager = AdManager(this).apply { initialize() }
        navigateNext()
    }

    private fun navigateNext() {
        val intent = if (AppPreferences.get(this, "passcode_setting") == 1) {
            Intent(this, PasscodeActivity::class.java).apply {
                putExtra("ARG_MODE", 2)
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } else Intent(application, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash so back never returns to it.
        finish()
    }
}
