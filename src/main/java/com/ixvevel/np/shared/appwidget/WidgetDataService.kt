/*
 * Remote-views service that gives app widgets a WidgetRemoteViewsFactory built on the application
 * context for every request, leaving binding to the base class.
 */
package com.ixvevel.np.shared.appwidget

import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViewsService
import widget.WidgetRemoteViewsFactory

class WidgetDataService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetRemoteViewsFactory(applicationContext)
    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }
}
