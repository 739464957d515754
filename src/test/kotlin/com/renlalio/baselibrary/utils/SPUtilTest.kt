/*
 * Checks SPUtil's typed getters and putters on the shared instance. Missing keys give null, 0L or
 * the given default. Puts chain and can be read back through a new getInstance() call, and
 * Long.MAX_VALUE survives the round trip.
 */
package com.renlalio.baselibrary.utils

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SPUtilTest {
    @Test
    fun valuesRoundTripWithDefaultsForMissingKeys() {
        val sp = SPUtil.getInstance()
        assertFalse(sp.exists("s"))
        assertNull(sp.getString("s"))
        assertEquals("d", sp.getString("s", "d"))
        assertEquals(7, sp.getInt("i", 7))
        assertEquals(0L, sp.getLong("l"))
        assertTrue(sp.getBoolean("b", true))
        sp.putString("s", "值").putInt("i", -3).putLong("l", Long.MAX_VALUE).putBoolean("b", false)
        assertTrue(sp.exists("s"))
        assertEquals("值", SPUtil.getInstance().getString("s", "d"))
        assertEquals(-3, sp.getInt("i", 7))
        assertEquals(Long.MAX_VALUE, sp.getLong("l", 1))
        assertFalse(sp.getBoolean("b", true))
        assertTrue(sp.putInt("i", 5).exists("i"))
        assertEquals(5, sp.getInt("i"))
    }
}
