/*
 * Builds a 48-byte request in which only byte 0 (version and mode, leap bits zero) and the
 * transmit timestamp are set; every other byte stays zero.
 */
package com.caldero.client

class NtpEncoder {
    fun encode(packet: NtpPacket) = ByteArray(48).apply {
        this[0] = (packet.versionNumber shl 3 or packet.mode).toByte()
        val ms = packet.transmitEpochTimestamp.ntpTime.inWholeMilliseconds
        // transmit timestamp, big-endian, in bytes 40..47
        (40..<48).forEach { pos -> this[pos] = (ms shr (56 - 8 * (pos - 40)) and 0xFF).toByte() }
    }
}
