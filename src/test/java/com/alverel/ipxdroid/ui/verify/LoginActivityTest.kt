/*
 * Drives LoginActivity against the web API served by WebApiStub. One test asks for an SMS code,
 * fails the terms check, sends a wrong code and then the right one, which saves the register data
 * and opens MainActivity. Replies arrive asynchronously, so waitUntil polls for the expected
 * state. The button's label shows which step the screen is on: request a code, or verify. The last
 * test gives the screen a repository whose replies wait on a CompletableDeferred, to check that a
 * reply arriving after destroy changes nothing.
 */
package com.alverel.ipxdroid.ui.verify

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.waitUntil
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.remote.IpxApi
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.databinding.ActivityLoginBinding
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.ui.webview.WebViewActivity
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webapi.WebApiStub

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * The button's label in the verify step; seeing it means a code was requested.
     */
    private val verifyLabel = "驗 證"

    private fun start(): Pair<LoginActivity, ActivityLoginBinding> {
        TestSupport.webApi()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The binding is rebuilt from the content view's first child so the test can reach every
        // field.
        return login to ActivityLoginBinding.bind(login.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    @Test
    fun smsCodeLoginSavesTheAccountAndOpensMain() {
        val (login, b) = start()
        b.txtPrivacy.performClick()
        val privacy = shadowOf(login).nextStartedActivity
        // The privacy link opens WebViewActivity with WebType Privacy, which loads privacy_url.
        assertEquals("Privacy", privacy.getStringExtra("WebType"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, privacy).setup().get()
        assertEquals(login.getString(R.string.privacy_url), shadowOf(web.requireViewById<WebView>(R.id.webView)).lastLoadedUrl)

        b.etMobile.setText("0912345678")
        b.btnAction.performClick()
        waitUntil { b.btnAction.text == verifyLabel }
        assertEquals(View.VISIBLE, b.etCode.visibility)
        // The code is looked up under TestSupport.MOBILE, not the typed text, because the screen
        // rewrites a number that starts with 09 before sending it.
        val code = WebApiStub.issuedCode(TestSupport.MOBILE)
        assertNotNull(code)

        b.etCode.setText(code)
        b.btnAction.performClick()
        // Neither terms box is ticked yet, so the screen stops at a toast.
        assertEquals(login.getString(R.string.please_agree_to_terms), ShadowToast.getTextOfLatestToast())

        b.cbPrivacy.isChecked = true
        b.cbAgree.isChecked = true
        // The leading x makes the code wrong while keeping it non-empty; the refusal comes back in
        // a dialog, not a toast.
        b.etCode.setText("x$code")
        b.btnAction.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Wrong verification code",
            ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text.toString())

        b.etCode.setText(code)
        b.btnAction.performClick()
        // The screen finishes itself after saving and starting MainActivity, so waiting for
        // isFinishing covers the asynchronous reply.
        waitUntil { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // Every saved field below comes from the verification reply, not from anything typed.
        val saved = PreferencesManager(login).getRegisterData()
        assertEquals(TestSupport.ACCOUNT, saved.accountId)
        assertEquals(TestSupport.MOBILE, saved.sipUserName)
        assertEquals(TestSupport.EXTEN, saved.extenNo)
        assertEquals("sip.pbx.example", saved.sipServer)
        assertEquals("Lin Mei-Hua", saved.extenUser)
        assertEquals("1196@7888-6839.", saved.sipPassword)
        // MainActivity, built from the captured intent, stays open with the data just saved.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, next).setup().get().isFinishing)
    }

    @Test
    fun mobileRulesAndTheButtonLabelStep() {
        val (login, b) = start()
        // Too short: a toast, and the request step stays.
        b.etMobile.setText("091234567")
        b.btnAction.performClick()
        assertEquals(login.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, b.etCode.visibility)
        // A nine-character number starting with 09 is refused, and no code exists under the form
        // it would have been sent in.
        assertNull(WebApiStub.issuedCode("88691234567"))

        // A number not starting with 09 is sent as typed.
        b.etMobile.setText("886987654321")
        b.btnAction.performClick()
        // A number not starting with 09 still moves the screen to the verify step.
        waitUntil { b.btnAction.text == verifyLabel }
        assertNotNull(WebApiStub.issuedCode("886987654321"))

        // The code mode verifies at once; back in SMS mode the button requests a code again.
        b.rbCode.isChecked = true
        // Switching to code mode relabels the button at once, with no request.
        assertEquals(verifyLabel, b.btnAction.text.toString())
        b.btnAction.performClick()
        // In code mode the click verifies straight away, so the unticked terms give the toast.
        assertEquals(login.getString(R.string.please_agree_to_terms), ShadowToast.getTextOfLatestToast())
        b.rbSms.isChecked = true
        // Back in SMS mode the code field is hidden again and the button requests a code.
        assertEquals(View.GONE, b.etCode.visibility)
        b.etMobile.setText("0912")
        b.btnAction.performClick()
        assertEquals(login.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aReplyAfterTheScreenClosedIsDropped() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        val reply = CompletableDeferred<String>()
        // Set after setup, so every request from the click waits on reply until the test completes
        // it.
        login.remoteRepository = RemoteRepository(object : IpxApi {
            override suspend fun postData(url: String, params: Map<String, String>) = reply.await()
            override suspend fun postJson(url: String, params: Map<String, Any>) = reply.await()
        })
        val b = ActivityLoginBinding.bind(login.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        val label = b.btnAction.text
        b.etMobile.setText("0912345678")
        b.btnAction.performClick()
        // The screen is destroyed while its request is still waiting.
        controller.pause().stop().destroy()
        reply.complete("{}")
        // Gives the resumed request time to finish off the main thread before the main looper is
        // drained.
        Thread.sleep(300)
        TestSupport.idle()
        // The unchanged label and the missing toast show the reply was dropped.
        assertEquals(label, b.btnAction.text)
        assertNull(ShadowToast.getLatestToast())
    }
}
