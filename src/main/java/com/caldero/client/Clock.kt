package com.caldero.client

import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Monotonic time, and how far it is from the wall clock
class Clock {
    /**
     * nanoTime has an arbitrary origin, so only differences between readings mean anything.
     */
    fun now() = System.nanoTime().toDuration(DurationUnit.NANOSECONDS)
    /**
     * Monotonic minus wall time; subtracting this from a monotonic reading gives wall time.
     */
    fun offset() = now() - System.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
}
