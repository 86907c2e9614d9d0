/*
 * Signs the user in with a mobile number and either an SMS code or a separately given code, then
 * stores the returned registration data and opens MainActivity. The isSmsMode flag and the action
 * button's label together decide whether a click requests an SMS or submits a login, and
 * updateAuthMode resets both. requestSms and performLogin each build a device code from random
 * digits on the IO dispatcher, post a form through remoteRepository, and switch back to the main
 * thread for UI work. processLoginResponse parses the reply, derives a SIP password, saves
 * everything through preferencesManager and finishes the activity.
 */
package com.alverel.ipxdroid.ui.verify

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.RegisterData
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.databinding.ActivityLoginBinding
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.ui.webview.WebViewActivity
import com.alverel.ipxdroid.utils.SecurityHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Hilt generates Hilt_LoginActivity as the base class, and the injected fields are set during
 * super.onCreate, so every handler below can use them.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LoginActivity : Hilt_LoginActivity() {

    private lateinit var binding: ActivityLoginBinding
    
    @Inject lateinit var preferencesManager: PreferencesManager
    @Inject lateinit var remoteRepository: RemoteRepository
    
    private val securityHelper = SecurityHelper()
    /**
     * Starts true. When the selection moves from rbSms to rbCode, both listeners set it to false,
     * and moving back sets it to true, so the flag matches whichever button is checked.
     */
    private var isSmsMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
    }

    private fun setupUI() {
        // Radio button change
        binding.rbSms.setOnCheckedChangeListener { _, isChecked ->
            isSmsMode = isChecked
            // Resets etCode and the button label on every mode change, so a half-finished SMS flow
            // (code field shown after requestSms) is undone when the user switches modes.
            updateAuthMode()
        }

        binding.rbCode.setOnCheckedChangeListener { _, isChecked ->
            isSmsMode = !isChecked
            updateAuthMode()
        }

        // In SMS mode the button first requests the code, then verifies it
        binding.btnAction.setOnClickListener {
            // In SMS mode the button label doubles as state. It holds the request label until
            // requestSms relabels it, and after that the same button submits the login. Changing
            // the label string in updateAuthMode but not here breaks this check.
            if (isSmsMode) {
                if (binding.btnAction.text == "取得簡訊驗證碼") {
                    requestSms()
                } else {
                    performLogin()
                }
            } else {
                performLogin()
            }
        }

        // Privacy link
        binding.txtPrivacy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("WebType", "Privacy")
            startActivity(intent)
        }

        // Applies the initial mode, because the checked-change listeners only fire on later
        // changes.
        updateAuthMode()
    }

    private fun updateAuthMode() {
        if (isSmsMode) {
            binding.etCode.visibility = View.GONE
            binding.btnAction.text = "取得簡訊驗證碼"
            binding.etCode.hint = "請輸入簡訊驗證碼"
        } else {
            binding.etCode.visibility = View.VISIBLE
            binding.btnAction.text = "驗 證"
            binding.etCode.hint = "請輸入驗證碼"
        }
    }

    private fun requestSms() {
        val mobile = binding.etMobile.text.toString()
        // Only a minimum length is checked: a 9-character entry is rejected, while any longer
        // text, digits or not, passes.
        if (mobile.length < 10) {
            Toast.makeText(this, getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT).show()
            return
        }

        // A leading "09" is replaced by "886", so "0912345678" becomes "886912345678". Any other
        // input is sent unchanged.
        val telephone = if (mobile.startsWith("09")) "886" + mobile.substring(1) else mobile

        lifecycleScope.launch(Dispatchers.IO) {
            // A fresh random device code is built for each request, so the SMS request and the
            // later login send different codes. The code is a prefix, two 15-digit random strings,
            // their check codes and a fixed suffix.
            val imsi = securityHelper.createRandomDigit(15)
            val imsiCheck = securityHelper.getCheckSumCode(imsi)
            val imei = securityHelper.createRandomDigit(15)
            val imeiCheck = securityHelper.getCheckSumCode(imei)
            val deviceCode = "BCMF${imsi}${imei}${imsiCheck}${imeiCheck}01"
            
            val data = mapOf(
                "s" to deviceCode,
                "d" to telephone
            )

            // The response is only logged. Its content is not inspected before the UI switches to
            // the code-entry state.
            val response = remoteRepository.postData(getString(R.string.sms_url), data)
            Log.d("LoginActivity", "SMS Response: $response")
            
            // Views may only be touched on the main thread, hence the switch back.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@LoginActivity, getString(R.string.sms_request_sent), Toast.LENGTH_SHORT).show()
                binding.etCode.visibility = View.VISIBLE
                binding.btnAction.text = "驗 證"
            }
        }
    }

    private fun performLogin() {
        // Both consent boxes must be checked before any other field is validated.
        if (!binding.cbPrivacy.isChecked || !binding.cbAgree.isChecked) {
            Toast.makeText(this, getString(R.string.please_agree_to_terms), Toast.LENGTH_SHORT).show()
            return
        }

        val mobile = binding.etMobile.text.toString()
        val code = binding.etCode.text.toString()
        
        // Unlike requestSms, this rejects only empty fields and checks no length. In SMS mode the
        // code field stays hidden until requestSms finishes.
        if (mobile.isEmpty() || code.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show()
            return
        }

        val telephone = if (mobile.startsWith("09")) "886" + mobile.substring(1) else mobile

        // Gives a value such as "Google Pixel 7 / API:34", which is sent as the "o" field.
        val deviceOs = "${Build.MANUFACTURER} ${Build.MODEL} / API:${Build.VERSION.SDK_INT}"

        lifecycleScope.launch(Dispatchers.IO) {
            val imsi = securityHelper.createRandomDigit(15)
            val imsiCheck = securityHelper.getCheckSumCode(imsi)
            val imei = securityHelper.createRandomDigit(15)
            val imeiCheck = securityHelper.getCheckSumCode(imei)
            val deviceCode = "BCMF${imsi}${imei}${imsiCheck}${imeiCheck}01"
            
            val data = mapOf(
                "s" to deviceCode,
                "d" to "mobile",
                "u" to telephone,
                "r" to "tw",
                "o" to deviceOs,
                "p" to code
            )

            // The reply is passed on as a raw string, and parsing errors are caught in
            // processLoginResponse.
            val response = remoteRepository.postData(getString(R.string.auth_url), data)
            
            withContext(Dispatchers.Main) {
                processLoginResponse(response)
            }
        }
    }

    private fun processLoginResponse(response: String) {
        try {
            val json = JSONObject(response)
            // A "c" equal to "0" is the success case. Any other value, including a missing "c",
            // shows the "e" text in a dialog.
            if (json.optString("c") == "0") {
                val details = json.optJSONArray("details")
                // On success with a missing or empty details array nothing happens: no message and
                // no navigation.
                if (details != null && details.length() > 0) {
                    val detail = details.getJSONObject(0)
                    
                    // Top-level fields come from the root object, and f1, f2, f3 and f9 come from
                    // the first details entry only. optString returns an empty string for absent
                    // keys instead of failing.
                    val regData = RegisterData().apply {
                        accountId = json.optString("a")
                        companyName = json.optString("n")
                        subscriberId = json.optString("s")
                        location = json.optString("l")
                        sipUserName = json.optString("u")
                        extenNo = json.optString("x")
                        extenType = json.optString("t")
                        sipServer = json.optString("k")
                        sipPort = json.optString("p")
                        
                        // The SIP password below joins three getPassword results, each pairing one
                        // of these values with extenNo, so these fields and extenNo must be
                        // assigned before that line.
                        imsi = detail.optString("f1")
                        imei = detail.optString("f2")
                        security = detail.optString("f3")
                        extenUser = detail.optString("f9")
                        
                        // Calculate SIP password
                        sipPassword = securityHelper.getPassword(imsi, extenNo) +
                                     securityHelper.getPassword(imei, extenNo) +
                                     securityHelper.getPassword(security, extenNo)
                    }
                    
                    // Saved before MainActivity is started and this screen finishes, so the data
                    // is stored before this screen goes away.
                    preferencesManager.saveRegisterData(regData)
                    Toast.makeText(this, getString(R.string.login_successful), Toast.LENGTH_LONG).show()
                    
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish()
                }
            } else {
                val error = json.optString("e")
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(error)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show()
            }
        } catch (e: Exception) {
            // Any JSON error or other exception raised while parsing or saving ends up here, and
            // its message is shown through login_failed.
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.login_failed, e.message), Toast.LENGTH_SHORT).show()
        }
    }
}
