/*
 * Finishes an export started by BackUpRestoreActivity by dismissing its progress dialog and
 * building a success or failure alert. The alert is shown at once unless the activity is stopped;
 * then it stays in pendingDialog for onResume to show.
 */
package com.fenbevik.obvito.ui.others.backup

import android.app.Dialog
import app.dialog.AlertDialogFragment
import com.fenbevik.obvito.R.string as StringRes
internal class RestoreResultCallback(
  private val dialog: Dialog,
  private val activity: BackUpRestoreActivity,
) : (Boolean) -> Unit {
  override fun invoke(success: Boolean) {
    dialog.dismiss()
    val message = if (success) {
      activity.getString(StringRes.backupSuccessMessage)
    } else {
      activity.getString(StringRes.backupFailedMessage)
    }
    val buttonText = activity.getString(StringRes.okButton)
    activity.pendingDialog = AlertDialogFragment.newInstanceWithButtons("", message, buttonText, "")
    // Show now unless stopped; otherwise onResume shows it
    if (!activity.stopped) {
      activity.pendingDialog?.show(activity.supportFragmentManager, "")
      activity.pendingDialog = null
    }
  }
}
