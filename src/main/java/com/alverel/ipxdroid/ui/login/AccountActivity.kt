/*
 * Fills the account screen once, in onCreate, with the registration data stored by
 * PreferencesManager and with details of the device it runs on. The fields are set a single time
 * and are not refreshed while the screen stays open. The up arrow in the action bar closes the
 * activity.
 */
package com.alverel.ipxdroid.ui.login

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.databinding.ActivityAccountBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class AccountActivity : Hilt_AccountActivity() {
    
    private lateinit var binding: ActivityAccountBinding
    
    @Inject
    lateinit var preferencesManager: PreferencesManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, because Hilt injects preferencesManager there; reading
        // the field before that throws UninitializedPropertyAccessException.
        super.onCreate(savedInstanceState)
        
        binding = ActivityAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Account"
        
        // Registration data is read once here, so changes saved while this screen is open only
        // show after it is recreated.
        val data = preferencesManager.getRegisterData()
        
        binding.etAccountId.apply {
            setText(data.accountId)
        }
        
        binding.etCompany.apply {
            setText(data.companyName)
        }
        
        binding.etSubscriberId.apply {
            setText(data.subscriberId)
        }
        
        binding.etLocation.apply {
            setText(data.location)
        }
        
        // The mobile field shows sipUserName; there is no separate phone number field.
        binding.etMobile.apply {
            setText(data.sipUserName)
        }
        
        binding.etExtenNo.apply {
            setText(data.extenNo)
        }
        
        binding.etFullname.apply {
            setText(data.extenUser)
        }
        
        binding.etExtenType.apply {
            setText(data.extenType)
        }

        binding.etManufacturer.apply {
            setText(Build.MANUFACTURER)
        }

        binding.etDeviceModel.apply {
            setText(Build.MODEL)
        }

        // SDK_INT is the API level, not the release name: an Android 14 device shows 34.
        binding.etDeviceVersion.apply {
            setText(Build.VERSION.SDK_INT.toString())
        }
    }
    
    /**
     * The home id is the up arrow enabled in onCreate; it finishes the activity. Any other item
     * goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
