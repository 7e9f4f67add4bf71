package com.caldero.client

import kotlin.time.DurationUnit
import kotlin.time.toDuration

// The clock: monotonic time, and how far it is from the wall clock
class Worker {
    fun now() = System.nanoTime().toDuration(DurationUnit.NANOSECONDS)
    fun offset() = now() - System.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
}
