package com.caldero.client

import kotlin.time.Duration

// serverTime: the server's time since the Unix epoch when its reply arrived; receivedAt: Clock.now() then
data class SyncResult(val serverTime: Duration, val receivedAt: Duration)
