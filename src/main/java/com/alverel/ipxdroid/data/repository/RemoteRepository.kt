/*
 * Wraps the Retrofit API so each call runs on the IO dispatcher, and any Exception it throws is
 * turned into a string beginning with "Error: " instead of propagating.
 */
package com.alverel.ipxdroid.data.repository

import com.alverel.ipxdroid.data.remote.IpxApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class RemoteRepository @Inject constructor(
    private val api: IpxApi
) {
    suspend fun postData(url: String, params: Map<String, String>): String {
        return withContext(Dispatchers.IO) {
            try {
                // Success and failure both come back as a String, so callers can tell them apart
                // only by the "Error: " prefix.
                api.postData(url, params)
            } catch (e: Exception) {
                "Error: ${e.message}"
            }
        }
    }

    suspend fun postJson(url: String, params: Map<String, Any>): String {
        return withContext(Dispatchers.IO) {
            try {
                api.postJson(url, params)
            } catch (e: Exception) {
                "Error: ${e.message}"
            }
        }
    }
}
