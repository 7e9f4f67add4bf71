/*
 * Parses an NTP server reply into an NtpPacket, or returns null when the leap indicator is 3, the
 * mode is not 4 or the stratum is 16 or more. Header fields come from the first four bytes. Bytes
 * 4..11 hold two short durations, 12..15 a reference identifier, and 16..47 four 64-bit
 * timestamps.
 */
package com.caldero.client

import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class NtpDecoder {
    /**
     * The array must hold at least 48 bytes, or the slices below throw an index exception.
     */
    fun decode(bs: ByteArray) = bs[0].let {
        // The masks undo sign extension. For example, first byte 0x24 (0b00_100_100) gives li 0,
        // vn 4 and mode 4.
        val li = it.toInt() shr 6 and 0b11
        // 3 = clock not synchronized
        if (li == 3) {
            return@let null
        }

        val vn = it.toInt() shr 3 and 0b111
        val mode = it.toInt() and 0b111
        // 4 = server mode
        if (mode != 4) {
            return@let null
        }

        val stratum = bs[1].toUnsignedInt()
        // stratum 16 and above is not valid
        if (stratum >= 16) {
            return@let null
        }

        // The byte is a signed power-of-two exponent, so a value of -6 gives 2^-6 s, which is
        // 15.625 ms.
        val poll = powerOfTwo(bs[2]).toDuration(DurationUnit.SECONDS)
        val precision = powerOfTwo(bs[3]).toDuration(DurationUnit.SECONDS)
        val rootDelay = readShortDuration(bs.sliceArray(4..<8))
        val rootDispersion = readShortDuration(bs.sliceArray(8..<12))
        // The four bytes are decoded as UTF-8 text, unchanged.
        val referenceIdentifier = bs.sliceArray(12..<16).decodeToString()
        val referenceEpochTimestamp = readTimestamp(bs.sliceArray(16..<24))
        val originateEpochTimestamp = readTimestamp(bs.sliceArray(24..<32))
        val receiveEpochTimestamp = readTimestamp(bs.sliceArray(32..<40))
        val transmitEpochTimestamp = readTimestamp(bs.sliceArray(40..<48))

        NtpPacket(
            li,
            vn,
            mode,
            stratum,
            poll,
            precision,
            rootDelay,
            rootDispersion,
            referenceIdentifier,
            referenceEpochTimestamp,
            originateEpochTimestamp,
            receiveEpochTimestamp,
            transmitEpochTimestamp
        )
    }

    // 16-bit seconds followed by a 16-bit fraction of a second
    private fun readShortDuration(bs: ByteArray): Duration {
        val seconds = (bs[0].toUnsignedInt() shl 8) + bs[1].toUnsignedInt()
        // The fraction is scaled to milliseconds, so 0x8000 gives 32768 / 65536 * 1000 = 500 ms.
        val millis = ((bs[2].toUnsignedInt() shl 8) + bs[3].toUnsignedInt()) / 65536.0 * 1000.0
        return seconds.toDuration(DurationUnit.SECONDS) + millis.toDuration(DurationUnit.MILLISECONDS)
    }

    /**
     * The eight bytes are packed big-endian into one long and stored as that many milliseconds, so
     * inWholeMilliseconds later returns the same raw bits.
     */
    private fun readTimestamp(bs: ByteArray) = NtpTimestamp(
        ((bs[0].toUnsignedLong() shl 56) or
                (bs[1].toUnsignedLong() shl 48) or
                (bs[2].toUnsignedLong() shl 40) or
                (bs[3].toUnsignedLong() shl 32) or
                (bs[4].toUnsignedLong() shl 24) or
                (bs[5].toUnsignedLong() shl 16) or
                (bs[6].toUnsignedLong() shl 8) or
                bs[7].toUnsignedLong()).toDuration(DurationUnit.MILLISECONDS)
    )

    companion object {
        private fun powerOfTwo(b: Byte) = 2.0.pow(b.toDouble())
        // Without the mask, byte 0xFF would read as -1 instead of 255.
        private fun Byte.toUnsignedInt() = toInt() and 0xFF
        private fun Byte.toUnsignedLong() = toLong() and 0xFF
    }
}
