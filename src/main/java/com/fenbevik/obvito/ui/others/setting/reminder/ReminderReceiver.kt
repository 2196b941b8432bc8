/*
 * Handles the reminder alarm broadcast. It shows the notification once the trigger time carried by
 * the intent has passed, then re-arms the alarm for the next day unless the stored reminder
 * setting is -1.
 */
package com.fenbevik.obvito.ui.others.setting.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.dialogs.AppUtils

/**
 * receive alarm and display reminder notification
 */
class ReminderReceiver : BroadcastReceiver() {

    companion object {}

    override fun onReceive(context: Context, intent: Intent) {
        val triggerTime = intent.getLongExtra("KEY_TRIGGER_TIME", System.currentTimeMillis())
        if (System.currentTimeMillis() >= triggerTime) {
            val utils = AppUtils
            utils.showReminderNotification(context)
        }

        // set next day
        val utils = AppUtils
        val periodStart = utils.getSetting(context, "reminder_hour")
        // -1 means the reminder is off
        if (periodStart.toString().toInt() == -1) return
        // The setting packs the time as HHMM, so 2130 gives hour 21 and minute 30.
        val hour = (periodStart.toString().toInt()) / 100
        val minute = (periodStart.toString().toInt()) % 100

        // set next day
        utils.scheduleReminder(context, hour, minute)
    }
}
