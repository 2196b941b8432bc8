/*
 * Posts the reminder notification when the alarm fires at or after its trigger time, then
 * schedules the next alarm from the stored reminder time.
 */
package com.fenbevik.obvito

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import rc.AppPreferences

class ReminderReceiver : BroadcastReceiver() {
    companion object {
        const val KEY_TRIGGER_TIME = "KEY_TRIGGER_TIME"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra defaults to the current time, so the notification is still posted.
        val extra: Long =
            intent.getLongExtra(KEY_TRIGGER_TIME, System.currentTimeMillis())
        if (System.currentTimeMillis() >= extra) {
            AppPreferences.notifyReminder(context)
        }

        //再度登録
        val wReminderHour = AppPreferences.getValue(context, "reminder_hour")
        if (wReminderHour.toString().toInt() != -1) {
            // The stored value packs hour*100+minute, so 730 gives hour 7 and minute 30. A stored
            // -1 skips rescheduling.
            val hour24: Int = wReminderHour.toString().toInt()
            AppPreferences.scheduleReminder(
                context,
                hour24  / 100, hour24 % 100
            )
        }
    }
}
