/*
 * Runs a JDK HttpServer on a loopback port to check HttpService.doPost. The map goes out as a
 * UTF-8 JSON body, and a 200 reply comes back as its body text. Any other status becomes "Error:
 * Server returned" plus the code, and a refused connection gives a different "Error: " text.
 * setURI holds the target between calls, so each doPost uses the last URI set.
 */
package com.alverel.ipxdroid.service

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {

    @Test
    fun postsTheMapAsJsonAndReturnsTheBodyOrAnError() {
        // Port 0 lets the system choose a free port, read back later through server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        var type = ""
        var json = JSONObject()
        server.createContext("/") { ex ->
            type = ex.requestHeaders.getFirst("Content-Type")
            json = JSONObject(ex.requestBody.readBytes().decodeToString())
            // Only the path /ok answers 200; every other path gets 503.
            val status = if (ex.requestURI.path == "/ok") 200 else 503
            // The reply has two lines, and the expected result shows the newline dropped when
            // doPost reads the body.
            val out = "{\"c\":\"0\"}\nline 2".toByteArray()
            ex.sendResponseHeaders(status, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            HttpService.setURI("$base/ok")
            assertEquals("{\"c\":\"0\"}line 2", runBlocking { HttpService.doPost(mapOf("d" to "8001", "n" to 2)) })
            assertEquals("application/json; charset=UTF-8", type)
            assertEquals("8001", json.getString("d"))
            assertEquals(2, json.getInt("n"))

            HttpService.setURI("$base/busy")
            assertEquals("Error: Server returned 503", runBlocking { HttpService.doPost(mapOf("d" to "8001")) })
        } finally {
            server.stop(0)
        }
        // The server is stopped, so this call must fail while connecting, not on a status code.
        val refused = runBlocking { HttpService.doPost(mapOf("d" to "8001")) }
        assertTrue(refused, refused.startsWith("Error: ") && !refused.startsWith("Error: Server returned"))
    }
}
