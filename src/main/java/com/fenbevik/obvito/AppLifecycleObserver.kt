package com.fenbevik.obvito

import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import rc.AppPreferences

class AppLifecycleObserver(private val application: ObvitoApplication) : DefaultLifecycleObserver {
    override fun c(owner: LifecycleOwner) {
        super.c(owner)
    }

    override fun j(owner: LifecycleOwner) {
        super.j(owner)
    }

    override fun l(owner: LifecycleOwner) {
        super.l(owner)
    }

    override fun n(owner: LifecycleOwner) {
        super.n(owner)
    }

    override fun s(owner: LifecycleOwner) {
        super.s(owner)
    }

    override fun v(owner: LifecycleOwner) {
        super.v(owner)
        // After the default handling, every call of this callback can bring up the passcode
        // screen; only an Int 1 setting does.
        showPasscodeIfEnabled()
    }

    private fun showPasscodeIfEnabled() {
        //パスコード設定がONならパスコードのアクティビティを表示する
        val passcodeSetting = AppPreferences.getValue(application, "passcode_setting")
        if (passcodeSetting is Int) {
            if (passcodeSetting == 1) {
                val intent = Intent(application, PasscodeActivity::class.java)
                // NEW_TASK is required when starting from the application context; SINGLE_TOP
                // avoids stacking a second copy on one already on top.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                //ロック解除モード
                intent.putExtra(PasscodeActivity.ARG_MODE, 2)
                application.startActivity(intent)
            } else {
                //do nothing.passcode不要
            }
        } else {
            //do nothing.passcodeがintじゃない
        }
    }
}
