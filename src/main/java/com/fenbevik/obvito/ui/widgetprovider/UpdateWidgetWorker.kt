/*
 * Refreshes the app widgets from a WorkManager worker, reporting success or failure back to
 * WorkManager.
 */
package com.fenbevik.obvito.ui.widgetprovider

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import widget.PendingIntentFactory

class UpdateWidgetWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    private val appContext = context

    /**
     * Runs synchronously on the worker's background thread. Any Exception is printed and becomes a
     * failure result, so WorkManager does not retry this run.
     */
    override fun doWork(): Result {
        return try {
            PendingIntentFactory.updateWidgets(appContext)
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure()
        }
    }
}
