/*
 * Checks NtpDecoder field parsing and its rejection rules, and NtpEncoder's first byte and
 * transmit bytes. The checks use a hand-built 48-byte reply whose timestamps cover both NTP eras.
 */
package com.caldero.client

import java.nio.ByteBuffer
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class NtpCodecTest {
    // 2023-11-14T22:13:20.5Z, in the era starting in 1900
    private val stamp1900 = (2208988800L + 1_700_000_000L shl 32) or 0x8000_0000L
    // 1000 s into the era starting in 2036
    private val stamp2036 = 1000L shl 32

    /**
     * Poll 6 gives 2^6 = 64 s and precision -6 gives 2^-6 s = 15.625 ms. The root fields are 16.16
     * fixed point: 0x00018000 is 1.5 s and 0x4000 is 0.25 s.
     */
    private fun reply(first: Int, stratum: Int) = ByteBuffer.allocate(48)
        .put(first.toByte()).put(stratum.toByte()).put(6).put(-6)
        .putInt(0x0001_8000).putInt(0x0000_4000).put("LOCL".toByteArray())
        .putLong(0).putLong(42).putLong(stamp1900).putLong(stamp2036)
        .array()

    @Test
    fun `decodes a server reply`() {
        val packet = NtpDecoder().decode(reply(0b00_100_100, 2))
        // Timestamps hold the raw 64-bit wire value as milliseconds, and fromNtpTimestamp converts
        // it.
        val expected = NtpPacket(
            0, 4, 4, 2, 64.seconds, 15.625.milliseconds, 1.5.seconds, 0.25.seconds, "LOCL",
            NtpTimestamp(Duration.ZERO), NtpTimestamp(42.milliseconds),
            NtpTimestamp(stamp1900.milliseconds), NtpTimestamp(stamp2036.milliseconds)
        )
        assertEquals(expected, packet)
        assertEquals(1_700_000_000_500.milliseconds, packet!!.receiveEpochTimestamp.fromNtpTimestamp())
        // 2^32 s from 1900 minus 2208988800, plus 1000, gives 2085979496 s.
        assertEquals(2_085_979_496_000.milliseconds, packet.transmitEpochTimestamp.fromNtpTimestamp())
    }

    @Test
    fun `rejects unsynchronized, non-server and invalid-stratum replies`() {
        val decoder = NtpDecoder()
        // These replies fail on leap indicator 3, mode 3 (client) and stratum 16, in that order.
        assertNull(decoder.decode(reply(0b11_100_100, 2)))
        assertNull(decoder.decode(reply(0b00_100_011, 2)))
        assertNull(decoder.decode(reply(0b00_100_100, 16)))
    }

    @Test
    fun `encodes version, mode and transmit timestamp`() {
        val bs = NtpEncoder().encode(NtpPacket(versionNumber = 4, transmitEpochTimestamp = NtpTimestamp(0x0102030405060708L.milliseconds)))
        // Leap 0, version 4, mode 3 (client).
        assertEquals(0b00_100_011, bs[0].toInt())
        // The raw value is written big-endian at offset 40.
        assertContentEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), bs.sliceArray(40..<48))
    }
}
