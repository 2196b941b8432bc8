/*
 * Each time the observed lifecycle reaches onStart, this reads the "passcode_setting" value and,
 * only when it is the Int 1, opens PasscodeActivity with mode extra 2. A missing value or one of
 * any other type does nothing.
 */
package observers

import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.dialogs.AppUtils
import com.fenbevik.obvito.ObvitoApplication
import com.fenbevik.obvito.ui.others.setting.PasscodeActivity

class AppLifecycleObserver(private val application: ObvitoApplication) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        showPasscodeIfEnabled()
    }

    private fun showPasscodeIfEnabled() {
        //パスコード設定がONならパスコードのアクティビティを表示する
        val passcodeSetting = AppUtils.getSetting(application, "passcode_setting")
        if (passcodeSetting is Int) {
            if (passcodeSetting == 1) {
                val intent = Intent(application, PasscodeActivity::class.java)
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity. SINGLE_TOP reuses a passcode screen that is
                // already on top instead of stacking another.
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
