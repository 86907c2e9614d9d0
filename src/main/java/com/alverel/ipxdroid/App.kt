/*
 * Hilt-enabled Application whose generated Hilt_App base builds the app-wide dependency graph.
 */
package com.alverel.ipxdroid

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
    }
}
