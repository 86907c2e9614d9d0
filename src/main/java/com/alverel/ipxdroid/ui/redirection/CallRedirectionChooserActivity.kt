package com.alverel.ipxdroid.ui.redirection

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.service.CallRedirectionExtras
import com.alverel.ipxdroid.service.IpxCallRedirectionService

/**
 * Asks whether an outgoing call goes through IPX or the phone, and reports the choice to
 * IpxCallRedirectionService. Leaving without a choice places the call unmodified.
 */
class CallRedirectionChooserActivity : AppCompatActivity() {

    private var chosen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_redirection_chooser)

        val number = intent.getStringExtra(CallRedirectionExtras.EXTRA_NUMBER).orEmpty()
        requireViewById<TextView>(R.id.tvNumber).text = number

        requireViewById<TextView>(R.id.btnIpx).setOnClickListener { choose(true) }
        requireViewById<TextView>(R.id.btnPhone).setOnClickListener { choose(false) }
    }

    private fun choose(useSip: Boolean) {
        chosen = true
        IpxCallRedirectionService.respond(useSip)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Back or any other way out without a choice; a re-creation is not a way out.
        if (!chosen && !isChangingConfigurations) IpxCallRedirectionService.cancelChooser()
    }
}
