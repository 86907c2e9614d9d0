/*
 * Checks that the account screen, opened with an account already saved, fills its eleven fields in
 * order. The first eight come from the saved register data and the last three from the device's
 * Build values. The binding is rebuilt from the content view's first child so the fields can be
 * read directly.
 */
package com.alverel.ipxdroid.ui.login

import android.os.Build
import android.view.ViewGroup
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.databinding.ActivityAccountBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Test
    fun showsTheSavedAccountAndTheDevice() {
        val d = TestSupport.saveAccount()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val b = ActivityAccountBinding.bind(account.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        val shown = listOf(b.etAccountId, b.etCompany, b.etSubscriberId, b.etLocation, b.etMobile, b.etExtenNo,
            b.etFullname, b.etExtenType, b.etManufacturer, b.etDeviceModel, b.etDeviceVersion).map { it.text.toString() }
        // The mobile field shows the SIP user name and the full-name field shows the extension
        // user. The version field shows the SDK level as a number.
        assertEquals(listOf(d.accountId, d.companyName, d.subscriberId, d.location, d.sipUserName, d.extenNo,
            d.extenUser, d.extenType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT.toString()), shown)
    }
}
