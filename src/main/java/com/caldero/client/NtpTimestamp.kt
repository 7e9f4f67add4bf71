package com.caldero.client

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@JvmInline
value class NtpTimestamp(val ntpTime: Duration) {
    fun fromNtpTimestamp(): Duration {
        val ms = ntpTime.inWholeMilliseconds
        // The upper 32 bits hold whole seconds.
        val i = ms ushr 32 and 0xFF_FF_FF_FF
        // The lower 32 bits are a fraction of a second: 0x80000000 gives 500.0 ms.
        val f = 1000.0 * (ms and 0xFF_FF_FF_FF) / (1L shl 32).toDouble()

        // The most significant bit of the seconds selects the NTP era
        val NTP_EPOCH_DIFF = if (i and 0x80_00_00_00L == 0L) {
            2085978496000L // era starting in 2036, in Unix milliseconds
        } else {
            -2208988800000L // era starting in 1900, in Unix milliseconds
        }

        // The fraction is truncated to whole milliseconds.
        return (NTP_EPOCH_DIFF + 1000 * i + f.toLong()).toDuration(DurationUnit.MILLISECONDS)
    }

    override fun toString() = "NTPTimestamp(ntpTime=$ntpTime)"
}
