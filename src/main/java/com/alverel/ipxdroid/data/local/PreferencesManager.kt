/*
 * Stores the SIP account profile and a Kamailio server list in the private SharedPreferences file
 * SipAccount. saveRegisterData writes each field under a fixed key. getRegisterData reads them
 * back with defaults and derives the SIP password from IMSI, IMEI and SECURITY, keyed by the
 * extension number, instead of storing it. The server list is kept separately as one pipe-joined
 * string, and isConfigured tests four core keys.
 */
package com.alverel.ipxdroid.data.local

import android.content.Context
import android.content.SharedPreferences
import com.alverel.ipxdroid.data.model.RegisterData
import com.alverel.ipxdroid.utils.SecurityHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * PreferencesManager - Singleton to manage SharedPreferences for SIP account
 */
@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext context: Context
) {
    /**
     * Key names are shared by the save and load paths, so renaming one orphans values already on
     * the device and later reads fall back to defaults.
     */
    companion object {
        // Keys for SharedPreferences
        const val ACCOUNT_ID = "ACCOUNT_ID"
        const val COMPANY_NAME = "COMPANY_NAME"
        const val SUBSCRIBER_ID = "SUBSCRIBER_ID"
        const val LOCATION = "LOCATION"
        const val EXTEN_NO = "EXTEN_NO"
        const val EXTEN_TYPE = "EXTEN_TYPE"
        const val FULLNAME = "FULLNAME"
        const val USER_NAME = "USER_NAME"
        const val USER_DOMAIN = "USER_DOMAIN"
        const val USER_AUTHNAME = "USER_AUTHNAME"
        const val SVR_HOST = "SVR_HOST"
        const val SVR_PORT = "SVR_PORT"
        const val STUN_HOST = "STUN_HOST"
        const val STUN_PORT = "STUN_PORT"
        const val REFRESH_INTERVAL = "REFRESH_INTERVAL"

        // Security keys
        const val IMSI = "IMSI"
        const val IMEI = "IMEI"
        const val SECURITY = "SECURITY"

        // SIP Transport/SRTP
        const val TRANS = "TRANS"
        const val SRTP = "SRTP"

        // IPX Settings
        const val CONTACTS_PERMISSION = "CONTACTS_PERMISSION"
        const val DO_NOT_DISTURB = "DO_NOT_DISTURB"
        const val KAMAILIO_SERVERS = "KAMAILIO_SERVERS"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("SipAccount", Context.MODE_PRIVATE)

    /**
     * Splits the stored string on '|' and drops blank pieces, so a missing or empty value gives an
     * empty list, and "a|b" gives [a, b].
     */
    fun getKamailioServers(): List<String> {
        val stored = prefs.getString(KAMAILIO_SERVERS, "") ?: ""
        if (stored.isEmpty()) return emptyList()
        return stored.split('|').filter { it.isNotBlank() }
    }

    /**
     * Trims, drops empty entries and removes duplicates before joining, so [" a ", "", "b", "a"]
     * is stored as "a|b". An empty list stores an empty string, which reads back as no servers.
     */
    fun saveKamailioServers(servers: List<String>) {
        val joined = servers.map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString("|")
        prefs.edit().putString(KAMAILIO_SERVERS, joined).apply()
    }


    fun getRegisterData(): RegisterData {
        val rawIMSI = prefs.getString(IMSI, "") ?: ""
        val rawIMEI = prefs.getString(IMEI, "") ?: ""
        val rawSEC = prefs.getString(SECURITY, "") ?: ""
        val subscriberId = prefs.getString(SUBSCRIBER_ID, "") ?: ""
        val extenNo = prefs.getString(EXTEN_NO, "") ?: ""

        // Generate password with SecurityHelper
        val securityHelper = SecurityHelper()
        // A password is built only when both IMSI and extension number are present. IMEI and
        // SECURITY may be empty and still go through getPassword, and the three results are joined
        // in the order IMSI, IMEI, SECURITY.
        val regPassword = if (rawIMSI.isNotEmpty() && extenNo.isNotEmpty()) {
            val encIMSI = securityHelper.getPassword(rawIMSI, extenNo)
            val encIMEI = securityHelper.getPassword(rawIMEI, extenNo)
            val encSEC = securityHelper.getPassword(rawSEC, extenNo)
            encIMSI + encIMEI + encSEC
        } else {
            ""
        }

        // Missing keys fall back to these defaults: refresh interval 30, STUN port "3478",
        // contacts permission 1, and transport, SRTP and do-not-disturb 0. extenUser is read from
        // the FULLNAME key.
        return RegisterData(
            imsi = rawIMSI,
            imei = rawIMEI,
            security = rawSEC,
            accountId = prefs.getString(ACCOUNT_ID, "") ?: "",
            companyName = prefs.getString(COMPANY_NAME, "") ?: "",
            subscriberId = subscriberId,
            location = prefs.getString(LOCATION, "") ?: "",
            extenNo = extenNo,
            extenType = prefs.getString(EXTEN_TYPE, "") ?: "",
            extenUser = prefs.getString(FULLNAME, "") ?: "",
            sipUserName = prefs.getString(USER_NAME, "") ?: "",
            sipServer = prefs.getString(SVR_HOST, "") ?: "",
            sipPort = prefs.getString(SVR_PORT, "") ?: "",
            sipRefreshInterval = prefs.getInt(REFRESH_INTERVAL, 30),
            sipTransType = prefs.getInt(TRANS, 0),
            sipSrtpType = prefs.getInt(SRTP, 0),
            userDomain = prefs.getString(USER_DOMAIN, "") ?: "",
            userAuthName = prefs.getString(USER_AUTHNAME, "") ?: "",
            stunServer = prefs.getString(STUN_HOST, "") ?: "",
            stunPort = prefs.getString(STUN_PORT, "3478") ?: "3478",
            permissionContacts = prefs.getInt(CONTACTS_PERMISSION, 1),
            doNotDisturb = prefs.getInt(DO_NOT_DISTURB, 0),
            sipPassword = regPassword
        )
    }

    /**
     * Writes every profile field except sipPassword, which getRegisterData derives again on each
     * read. Int fields must keep being written with putInt, because getInt on a key holding a
     * String throws ClassCastException.
     */
    fun saveRegisterData(data: RegisterData) {
        prefs.edit().apply {
            putString(IMSI, data.imsi)
            putString(IMEI, data.imei)
            putString(SECURITY, data.security)

            putString(ACCOUNT_ID, data.accountId)
            putString(COMPANY_NAME, data.companyName)
            putString(SUBSCRIBER_ID, data.subscriberId)
            putString(LOCATION, data.location)
            putString(EXTEN_NO, data.extenNo)
            putString(EXTEN_TYPE, data.extenType)
            putString(FULLNAME, data.extenUser)
            putString(USER_NAME, data.sipUserName)
            putString(SVR_HOST, data.sipServer)
            putString(SVR_PORT, data.sipPort)
            putInt(REFRESH_INTERVAL, data.sipRefreshInterval)
            putInt(TRANS, data.sipTransType)
            putInt(SRTP, data.sipSrtpType)
            putString(USER_DOMAIN, data.userDomain)
            putString(USER_AUTHNAME, data.userAuthName)
            putString(STUN_HOST, data.stunServer)
            putString(STUN_PORT, data.stunPort)
            putInt(CONTACTS_PERMISSION, data.permissionContacts)
            putInt(DO_NOT_DISTURB, data.doNotDisturb)

            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a following getRegisterData already sees the new data.
            apply()
        }
    }

    /**
     * Only these four keys are checked, and a value of spaces counts as set; a profile with no
     * IMSI still passes but gets an empty password.
     */
    fun isConfigured(): Boolean {
        val required = listOf(ACCOUNT_ID, SVR_HOST, USER_NAME, EXTEN_NO)
        return required.all { prefs.getString(it, "").isNullOrEmpty().not() }
    }
}
