package com.fenbevik.obvito.ui.widgetprovider.report

import android.content.Intent
import android.widget.RemoteViewsService
import com.fenbevik.obvito.arch.extensions.getThemedContext
import widgetfactory.ReportRemoteViewsFactory

class ReportWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        // The intent is ignored; every factory gets the application context with the saved theme.
        return ReportRemoteViewsFactory(applicationContext.getThemedContext())
    }
}
