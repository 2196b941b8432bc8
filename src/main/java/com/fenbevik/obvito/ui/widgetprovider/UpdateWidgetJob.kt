/*
 * Refreshes the app widgets as a JobScheduler job, running the update on an IO coroutine that the
 * service owns.
 */
package com.fenbevik.obvito.ui.widgetprovider

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import widget.PendingIntentFactory

@SuppressLint("SpecifyJobSchedulerIdRange")
class UpdateWidgetJob : JobService() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(params: JobParameters?): Boolean {
        // A finally block reports completion even if the update throws. Passing false means the
        // job is not rescheduled.
        scope.launch {
            try {
                PendingIntentFactory.updateWidgets(this@UpdateWidgetJob)
            } finally {
                jobFinished(params, false)
            }
        }
        // Returning true keeps the job active while the coroutine works.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Cancels the running update; returning true asks the scheduler to run the job again.
        scope.cancel()
        return true
    }
}
