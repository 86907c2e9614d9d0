package com.alverel.ipxdroid.ui.about

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alverel.ipxdroid.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows the app name and its version name.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class AboutActivity : Hilt_AboutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        title = getString(R.string.screen_about)

        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        requireViewById<TextView>(R.id.tvAppName).text = getString(R.string.app_name)
        requireViewById<TextView>(R.id.tvVersion).text = getString(R.string.screen_version, version)
    }
}
