/*
 * Sends a map as a JSON POST through HttpURLConnection to one process-wide URI and returns the
 * response body as text. Call setURI before doPost, or requests go to the default localhost
 * address. The URI is shared by every caller. Any Exception comes back as a string starting with
 * "Error: ".
 */
package com.alverel.ipxdroid.service

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object HttpService {

    private var URI = "http://localhost/"

    fun setURI(uri: String) {
        URI = uri
    }

    suspend fun doPost(postContent: Map<String, Any>): String {
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(URI)
                val conn = url.openConnection() as HttpURLConnection

                // Setup POST request parameters
                conn.requestMethod = "POST"
                // Both timeouts are in milliseconds, so each is 10 s.
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.doOutput = true
                conn.doInput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Accept", "application/json")

                // build JSON Object
                val jsonObject = JSONObject(postContent)

                // get output stream to write the post
                val os = OutputStreamWriter(conn.outputStream, "UTF-8")

                // write JSON Object data to stream
                os.write(jsonObject.toString())
                os.flush()

                // close stream
                os.close()

                // handle response
                val responseCode = conn.responseCode
                // Only 200 counts as success. Any other status, including other 2xx codes, returns
                // an error string, and the error body is never read.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val br = BufferedReader(InputStreamReader(conn.inputStream, "UTF-8"))
                    val response = StringBuilder()
                    var line: String?

                    while (br.readLine().also { line = it } != null) {
                        response.append(line)
                    }

                    br.close()
                    return@withContext response.toString()
                } else {
                    return@withContext "Error: Server returned $responseCode"
                }

            } catch (e: Exception) {
                // This covers a malformed URI, connection failures, timeouts and I/O errors while
                // writing or reading.
                return@withContext "Error: ${e.message}"
            }
        }
    }
}
