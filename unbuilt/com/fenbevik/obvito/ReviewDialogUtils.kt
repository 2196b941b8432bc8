/*
 * Decides on each app launch whether to ask the user for a rating, then shows a two-step custom
 * dialog or the Play in-app review flow. checkShowReviewDialog reads a launch counter and a
 * first-launch timestamp from PrefUtils, stores the incremented count, and prompts only when the
 * count hits a threshold after more than a day has passed. The buttons in the first dialog write
 * flags that change later runs. A positive answer routes later prompts straight to the Play flow,
 * a neutral answer drops threshold 5 and restarts counting, and a negative answer opens a feedback
 * dialog. Writing 200 to the counter ends prompting for good, because the next launch reads 201
 * and matches neither branch.
 */
package com.fenbevik.obvito

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.Window
import android.widget.TextView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import java.util.Calendar

/**
 * The context inflates both dialogs and starts the email intent; the Play review flow only
 * launches when it is an Activity.
 */
class ReviewDialogUtils(val context: Context) {

    companion object {
        const val EMAIL_SUPPORT_FEEDBACK = "feedback@mail.example"
    }

    fun checkShowReviewDialog() {
        // The stored value plus one is this launch's number, so a fresh install with nothing
        // stored yields 1.
        val openAppCount = PrefUtils.getInstance(context).getValue(
            "KEY_OPEN_APP_COUNT",
            0
        ) + 1
        // The timestamp is written only when none is stored yet; the local variable keeps the
        // value that was read.
        var firstTimeOpenApp = PrefUtils.getInstance(context).getValue(
            "KEY_FIRST_TIME_OPEN_APP",
            0L
        )
        if (firstTimeOpenApp == 0L) {
            PrefUtils.getInstance(context).putValue(
                "KEY_FIRST_TIME_OPEN_APP",
                Calendar.getInstance().timeInMillis
            )
        }
        //Lần đầu tiên mở app sẽ lưu lại ngày cài và đếm số lần mở app
        if (openAppCount < 5 && !isOverDays(firstTimeOpenApp)) {
            // Below five launches and within the first day, the counter only advances and no
            // prompt is shown.
            setOpenAppCount(openAppCount)
        } else if (isOverDays(firstTimeOpenApp) && openAppCount <= 200) {
            // Past the first day, counting continues up to 200; from then on the counter is no
            // longer written, so no threshold is ever reached again.
            setOpenAppCount(openAppCount)
            // This flag is set by the neutral button in the first dialog.
            val isResetCounting =
                PrefUtils.getInstance(context).getValue(
                    "KEY_IS_RESET_COUNTING_TO_SHOW_REVIEW",
                    false
                )

            // Thresholds are matched by exact count, so for example the 25th launch after the
            // first day shows a prompt, while the 26th does not.
            val listNumberOpenApp = arrayListOf<Int>().apply {
                add(10)
                add(25)
                add(40)
                add(70)
                add(110)
                add(200)
            }
            // After a neutral answer the counter restarts at 0, so without 5 in the list the next
            // prompt comes at launch 10.
            if (!isResetCounting) {
                listNumberOpenApp.add(5)
            }
            if (listNumberOpenApp.contains(openAppCount)) {

                val isGotoReviewDialog =
                    PrefUtils.getInstance(context).getValue(
                        "KEY_IS_GOTO_ANDROID_REVIEW_DIALOG",
                        false
                    )//Chưa từng ấn có sau khi đánh giá => false

                // Once the user has answered positively, later thresholds skip the custom dialog
                // and go straight to the Play flow.
                if (isGotoReviewDialog) {
                    showDialogReview()
                } else {
                    showReviewDialogStep1()
                }
            }
        }
    }

    private fun setOpenAppCount(number: Int) {
        PrefUtils.getInstance(context).putValue("KEY_OPEN_APP_COUNT", number)
    }


    /**
     * Returns true when more than days × 86,400,000 ms have passed since the timestamp; with the
     * default of one day, 25 hours ago gives true and 23 hours ago gives false. A days value below
     * 1 always yields false.
     */
    private fun isOverDays(timeInMilliSeconds: Long, days: Int = 1): Boolean {
        if (days < 1) {
            return false
        }
        val timeCalendar = Calendar.getInstance()
        val firstTimeInstallApp = Calendar.getInstance()
        firstTimeInstallApp.timeInMillis = timeInMilliSeconds
        val elapsedTime = timeCalendar.timeInMillis - firstTimeInstallApp.timeInMillis
        val daysInMillis = Math.abs(days * (24 * 60 * 60 * 1000))
        return elapsedTime > daysInMillis
    }


    /**
     * The ReviewInfo request is asynchronous; on failure, or when the context is not an Activity,
     * nothing is shown and no error is surfaced.
     */
    private fun showDialogReview() {
        val manager = ReviewManagerFactory.create(context)
        val request: Task<ReviewInfo> = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // Đánh giá request phải là một đối tượng ReviewInfo.
                val reviewInfo = request.result
                val activity = context as? Activity
                if (activity != null) {
                    manager.launchReviewFlow(activity, reviewInfo)
                }// Bắt đầu luồng thu thập đánh giá
            }
        }
    }


    /**
     * Wires the three first-step buttons to their outcomes. The positive button records its flag
     * and opens the Play flow. The neutral button sets the reset flag and zeroes the counter. The
     * negative button opens the second step, where feedback sends an email and close writes 200 to
     * stop prompting.
     */
    private fun showReviewDialogStep1() {
        context.apply {
            showReviewDialogStep1(
                getString(R.string.reviewDialogStep1Title),
                getString(R.string.reviewDialogStep1GoodTitle),
                getString(R.string.reviewDialogStep1UnknownTitle),
                getString(R.string.reviewDialogStep1NotGoodTitle),
                {
                    PrefUtils.getInstance(this).putValue("KEY_IS_GOTO_ANDROID_REVIEW_DIALOG", true)
                    showDialogReview()
                },
                {
                    PrefUtils.getInstance(this).putValue("KEY_IS_RESET_COUNTING_TO_SHOW_REVIEW", true)
                    setOpenAppCount(0)
                },
                {
                    showReviewDialogStep2(
                        getString(R.string.reviewDialogStep2Title),
                        getString(R.string.reviewDialogStep2FeedBackTitle),
                        getString(R.string.reviewDialogStep2CloseTitle),
                        { goToFeedBackEmail() },
                        { setOpenAppCount(200) }
                    )
                }
            )
        }
    }


    /**
     * Each non-null text replaces the layout's default label, and each button runs its callback
     * before dismissing the dialog.
     */
    private fun showReviewDialogStep1(
        dialogTitle: String? = null,
        button1Text: String? = null,
        button2Text: String? = null,
        button3Text: String? = null,
        yesCallback: () -> Unit = {},
        confuseCallback: () -> Unit = {},
        cancelCallback: () -> Unit = {}
    ){
        val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside taps do not close the dialog, so it ends through one of the
            // three buttons and its callback.
            dialog.setCancelable(false)

            dialog.setContentView(R.layout.review_step_01_dialog)

            val tv01Dialog: TextView = dialog.findViewById(R.id.tv01Step1Dialog)
            button1Text?.let {
                tv01Dialog.text = it
            }

            val tv02Dialog: TextView = dialog.findViewById(R.id.tv02Step1Dialog)
            button2Text?.let {
                tv02Dialog.text = it
            }

            val tv03Dialog: TextView = dialog.findViewById(R.id.tv03Step1Dialog)
            button3Text?.let {
                tv03Dialog.text = it
            }

            tv01Dialog.setOnClickListener {
                yesCallback.invoke()
                dialog.dismiss()
            }

            tv02Dialog.setOnClickListener {
                confuseCallback.invoke()
                dialog.dismiss()
            }

            tv03Dialog.setOnClickListener {
                cancelCallback.invoke()
                dialog.dismiss()
            }

            dialog.show()
    }

    /**
     * Builds the same kind of non-cancelable dialog with a message and two buttons, each running
     * its callback and then dismissing.
     */
    private fun showReviewDialogStep2(
        dialogTitle: String? = null,
        button1Text: String? = null,
        button2Text: String? = null,
        button1TextCallback: () -> Unit = {},
        button2TextCallback: () -> Unit = {}
    ) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.review_step_02_dialog)


        val tvMsgDialog: TextView = dialog.findViewById(R.id.tvMessageStep2Dialog)
        dialogTitle?.let {
            tvMsgDialog.text = it
        }

        val tv01Dialog: TextView = dialog.findViewById(R.id.tv01Step2Dialog)
        button1Text?.let {
            tv01Dialog.text = it
        }
        tv01Dialog.setOnClickListener {
            button1TextCallback.invoke()
            dialog.dismiss()
        }

        val tv02Dialog: TextView = dialog.findViewById(R.id.tv02Step2Dialog)
        button2Text?.let {
            tv02Dialog.text = it
        }
        tv02Dialog.setOnClickListener {
            button2TextCallback.invoke()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Builds a plain-text send intent that carries the support address, a subject formatted from
     * string resources, and a body that opens with blank lines followed by a bracketed signature
     * with the Android release, device name and app version.
     */
    private fun goToFeedBackEmail() {
        val releaseVersion = Build.VERSION.RELEASE
        val i = Intent(Intent.ACTION_SEND)
        i.putExtra(
            Intent.EXTRA_EMAIL, arrayOf(
                EMAIL_SUPPORT_FEEDBACK
            )
        )
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(
                R.string.subjectFeedBack,
                context.getString(R.string.app_name),
                context.getString(R.string.nameOperating)
            )
        )
        i.putExtra(
            Intent.EXTRA_TEXT, "\n\n\n\n"
                    + "[Android: $releaseVersion"
                    + ", " + context.getString(R.string.iosNameOfDeviceMailSignature) + ": "
                    + getDeviceNamePhone()
                    + ", " + context.getString(R.string.versionOfApplicationMailSignature) + ": 2.7]"
        )

        i.type = "text/plain"
        // The counter is set to 200 before the send activity starts, so prompting stops whatever
        // happens with the email.
        setOpenAppCount(200)
        context.startActivity(i)
    }

    /**
     * Avoids repeating the brand. If the manufacturer is "Google" and the model is "Pixel 7", the
     * result is "Google Pixel 7". If the model is "samsung SM-A" and the manufacturer is
     * "samsung", the result is "Samsung SM-A". In the second branch only the manufacturer is
     * capitalized.
     */
    private fun getDeviceNamePhone(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            convertNameDeviceToUpperCase(model)
        } else convertNameDeviceToUpperCase(manufacturer) + " " + model
    }


    /**
     * Uppercases the first letter at the start and after each whitespace. The flag stays set
     * across non-letters, so "1plus nord" becomes "1Plus Nord". Empty input is returned unchanged.
     */
    private fun convertNameDeviceToUpperCase(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true
        var phrase = ""
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c)
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase += c
        }
        return phrase
    }


}
