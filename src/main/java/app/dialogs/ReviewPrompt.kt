/*
 * Decides on each app open whether to ask for a rating, keeping the open count and first-open time
 * in PreferenceStore. maybeShowReview reads these values and then either only saves the count,
 * requests the Play in-app review flow, or shows the app's own rating dialog. The rating chosen
 * there sets flags that steer later calls. Once KEY_IS_NOT_SHOW_DIALOG_REVIEW is set, every later
 * call returns before anything is shown. The review flow launches only when context is an
 * Activity.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.R
import com.google.android.play.core.review.ReviewManagerFactory
import com.fenbevik.obvito.arch.extensions.startChooser
import preferences.PreferenceStore
import java.util.Calendar
import kotlin.math.abs

class ReviewPrompt(val context: Context) {

    /**
     * Holds the rating dialog, then the feedback dialog that replaces it for any rating other than
     * 3 or 4.
     */
    var dialog: Dialog ?= null

    private fun capitalizeWords(text: String): String {
        if (TextUtils.isEmpty(text)) return text
        val builder = StringBuilder()
        var capitalizeNext = true
        for (char in text.toCharArray()) {
            if (capitalizeNext && Character.isLetter(char)) {
                builder.append(Character.toUpperCase(char))
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(char)) {
                    capitalizeNext = true
                }
                builder.append(char)
            }
        }
        return builder.toString()
    }

    private fun deviceName(): String {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalizeWords(model)
        } else {
            capitalizeWords(manufacturer) + " " + model
        }
    }

    /**
     * The body opens with four blank lines for the user's text. It ends with a bracketed line
     * giving the Android release, the device name and the version written into the string.
     */
    private fun buildFeedbackEmail(): Intent {
        val osVersion = android.os.Build.VERSION.RELEASE
        return Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.feedback_subject, context.getString(R.string.app_name))
            )
            putExtra(Intent.EXTRA_TEXT, buildString {
                append("\n\n\n\n")
                append("[Android: " + osVersion)
                append(", " + context.getString(R.string.device) + ": " + deviceName())
                append(", " + context.getString(R.string.app_version) + ": 4.1]")
            })
        }
    }

    // True when more than the given number of days have passed since timeBefore
    private fun hasElapsedDays(timeBefore: Long, daysThreshold: Int = 1): Boolean {
        // A threshold under one day always reports false. Otherwise elapsed time must be strictly
        // greater, so exactly 86,400,000 ms with the default threshold is not enough.
        if (daysThreshold < 1) return false
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = timeBefore }
        val elapsedMillis = now.timeInMillis - then.timeInMillis
        val threshold = abs(daysThreshold * 86400000)
        return elapsedMillis > threshold
    }

    private fun saveOpenCount(count: Int) {
        PreferenceStore.getInstance(context).put("KEY_OPEN_APP_COUNT", count)
    }

    private fun requestInAppReview() {
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        // The flow launches only if the request succeeds and context is an Activity; otherwise
        // nothing happens and no error reaches the caller.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                (context as? Activity)?.let { activity ->
                    manager.launchReviewFlow(activity, reviewInfo)
                }
            }
        }
    }

    private fun showRatingDialog() {
        // A rating of 3 stops future prompts. A rating of 4 records the in-app review and requests
        // it. Any other value opens the feedback dialog, and both of its buttons also stop future
        // prompts.
        dialog = context.showRatingDialog(rate = {
            when (it) {
                3 -> {
                    PreferenceStore.getInstance(context).put("KEY_IS_NOT_SHOW_DIALOG_REVIEW", true)
                }
                4 -> {
                    PreferenceStore.getInstance(context).put("KEY_IS_GOTO_ANDROID_REVIEW_DIALOG", true)
                    requestInAppReview()
                }
                else -> {
                    dialog = context.showFeedbackDialog(onClickSendFeedback = {
                        PreferenceStore.getInstance(context).put("KEY_IS_NOT_SHOW_DIALOG_REVIEW", true)
                        context.startChooser(buildFeedbackEmail())
                    }, onClickNo = {
                        PreferenceStore.getInstance(context).put("KEY_IS_NOT_SHOW_DIALOG_REVIEW", true)
                    })
                }
            }
        }, {})
    }

    fun maybeShowReview() {
        // The count is incremented here but stored only in the branches below, so a run that
        // returns at the flag check leaves it unchanged.
        val openAppCount = PreferenceStore.getInstance(context).getInt("KEY_OPEN_APP_COUNT", 0) + 1
        val firstOpenDate = PreferenceStore.getInstance(context).getLong("KEY_FIRST_TIME_OPEN_APP", 0L)

        // Only the stored value is set here; this run still checks against 0
        if (firstOpenDate == 0L) {
            val calendar = Calendar.getInstance()
            PreferenceStore.getInstance(context).put("KEY_FIRST_TIME_OPEN_APP", calendar.timeInMillis)
        }

        if (PreferenceStore.getInstance(context).getBoolean("KEY_IS_NOT_SHOW_DIALOG_REVIEW", false)) {
            return
        }

        // On the first run firstOpenDate is still 0, so hasElapsedDays sees decades passed and
        // this branch is skipped. Count 1 is then saved below, where 1 % 5 shows nothing.
        if (openAppCount < 5 && !hasElapsedDays(firstOpenDate)) {
            saveOpenCount(openAppCount)
            return
        }

        // With five or more opens but under a day elapsed, neither branch runs and nothing is
        // saved, so the stored count holds at 4 until a day has passed.
        if (hasElapsedDays(firstOpenDate)) {
            saveOpenCount(openAppCount)

            // Open counts at which the in-app review flow is requested again
            val disableAppReviewAfterCount =
                arrayListOf(5, 10, 25, 40, 70, 110, 200)
            val isPreviouslyGoToAndroidReview =
                PreferenceStore.getInstance(context).getBoolean("KEY_IS_GOTO_ANDROID_REVIEW_DIALOG", false)

            // After a rating of 4, the review flow is requested only when the new count is in the
            // list, e.g. on the 10th or 25th open.
            if (openAppCount <= 200 && isPreviouslyGoToAndroidReview && disableAppReviewAfterCount.contains(openAppCount)) {
                    requestInAppReview()
                return
            }

            // Before any rating of 4, the rating dialog appears on every fifth open (5th, 10th,
            // 15th) once a day has passed; other opens only save the count.
            if (openAppCount % 5 == 0 && !isPreviouslyGoToAndroidReview) {
                showRatingDialog()
                return
            }
        }
    }

    companion object
}
