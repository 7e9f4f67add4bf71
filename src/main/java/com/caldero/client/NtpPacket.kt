/*
 * Holds every field of one NTP packet. The defaults describe an outgoing client request: mode 3,
 * zero stratum, infinite durations and zero timestamps. The private fields still take part in the
 * data class equals and copy, and toString prints them. transmitEpochTimestamp is the only mutable
 * field, so a packet can be restamped before it is encoded.
 */
package com.caldero.client

import kotlin.time.Duration

data class NtpPacket(
    private val leapIndicator: Int = 0,
    val versionNumber: Int,
    // 3 = client mode
    val mode: Int = 3,
    private val stratum: Int = 0,
    private val poll: Duration = Duration.INFINITE,
    private val precision: Duration = Duration.INFINITE,
    val rootDelay: Duration = Duration.INFINITE,
    val rootDispersion: Duration = Duration.INFINITE,
    private val referenceIdentifier: String = "",
    private val referenceEpochTimestamp: NtpTimestamp = NtpTimestamp(Duration.ZERO),
    val originateEpochTimestamp: NtpTimestamp = NtpTimestamp(Duration.ZERO),
    val receiveEpochTimestamp: NtpTimestamp = NtpTimestamp(Duration.ZERO),
    var transmitEpochTimestamp: NtpTimestamp = NtpTimestamp(Duration.ZERO)
) {
    override fun toString() =
        "NTPPacket(leapIndicator=$leapIndicator, versionNumber=$versionNumber, mode=$mode, stratum=$stratum, " +
                "poll=$poll, precision=$precision, rootDelay=$rootDelay, rootDispersion=$rootDispersion, " +
                "referenceIdentifier=$referenceIdentifier, referenceEpochTimestamp=$referenceEpochTimestamp, " +
                "originateEpochTimestamp=$originateEpochTimestamp, receiveEpochTimestamp=$receiveEpochTimestamp, " +
                "transmitEpochTimestamp=$transmitEpochTimestamp)"
}
