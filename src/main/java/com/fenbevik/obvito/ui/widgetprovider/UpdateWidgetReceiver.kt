/*
 * Refreshes every app widget whenever this receiver gets a broadcast, doing the work on an IO
 * coroutine.
 */
package com.fenbevik.obvito.ui.widgetprovider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import widget.PendingIntentFactory

class UpdateWidgetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The intent's action and extras are never read, so any delivered broadcast triggers the
        // same update.
        if (context == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            PendingIntentFactory.updateWidgets(context)
        }
    }
}
