package com.alverel.ipxdroid.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class SecurityHelperTest {

    private val helper = SecurityHelper()

    @Test
    fun passwordTakesEverySecondCharacterByTheExtensionParity() {
        // Even digit sum: characters 0,2,4,6, then the mark of the last one.
        assertEquals("1357#", helper.getPassword("12345678", "101"))
        // Odd digit sum: characters 1,3,5,7.
        assertEquals("2468-", helper.getPassword("12345678", "8001"))
    }

    @Test
    fun checksumAddsTheWeightedSumsLastDigits() {
        // 3,1,8 weights over all fifteen digits end in 8, 9..0 weights over the last ten end in 3: 8 + 3 = 11.
        assertEquals("1", helper.getCheckSumCode("314159265358979"))
    }
}
