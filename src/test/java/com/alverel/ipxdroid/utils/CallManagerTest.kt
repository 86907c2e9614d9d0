package com.alverel.ipxdroid.utils

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallManagerTest {

    @Test
    fun sessionLookups() {
        val manager = CallManager()
        val (line0, line1) = (0..1).map { manager.findSessionByIndex(it)!! }
        assertNull(manager.findSessionBySessionId(0))
        line0.sessionId = 5
        line0.state = CallStateFlag.CONNECTED
        line1.sessionId = 6
        line1.state = CallStateFlag.INCOMING
        // Ids of 0 or below fall back to the first live call; an unknown positive id finds nothing.
        assertSame(line0, manager.findSessionBySessionId(-1))
        assertSame(line1, manager.findSessionBySessionId(6))
        assertNull(manager.findSessionBySessionId(7))
        assertSame(line1, manager.findIncomingCall())
        // A ringing call is stale; a call dialing for over a minute, or with no start time, too.
        assertSame(line1, manager.findStaleSession())
        line1.state = CallStateFlag.TRYING
        line1.startTime = System.currentTimeMillis() - 1_000
        assertNull(manager.findStaleSession())
        assertNull(manager.findIncomingCall())
        line1.startTime -= 60_000
        assertSame(line1, manager.findStaleSession())
        line0.state = CallStateFlag.FAILED
        assertSame(line1, manager.findSessionBySessionId(0))
        line1.state = CallStateFlag.CLOSED
        assertNull(manager.findSessionBySessionId(0))
        assertNull(manager.findStaleSession())
    }
}
