package com.caldero.client

import kotlin.time.Duration

// serverTime: the server's time since the Unix epoch when its reply arrived; receivedAt: Worker.now() then
data class SyncResult(val serverTime: Duration, val receivedAt: Duration)
