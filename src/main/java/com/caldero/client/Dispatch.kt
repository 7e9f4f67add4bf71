package com.caldero.client

import java.io.IOException

class Dispatch(
    private val items: Iterable<Item>,
    private val channel: Channel,
    private val clock: Clock,
    private val policy: Policy
) {
    // Asks the servers in order until one gives a usable reply.
    fun run() {
        for (item in items) {
            val reply = try {
                channel.exchange(item)
            } catch (e: IOException) {
                policy.reject(item, e)
                continue
            }
            val receivedAt = clock.now()
            // the server echoes our transmit timestamp, taken from the same clock
            val originate = reply.originateEpochTimestamp.ntpTime
            val receive = reply.receiveEpochTimestamp.fromNtpTimestamp()
            val transmit = reply.transmitEpochTimestamp.fromNtpTimestamp()
            // Round trip minus server processing time. Sent at 100 and received at 180 local,
            // server received at 1000 and sent at 1020: delay 80 - 20 = 60, serverTime 1020 + 30 =
            // 1050.
            val delay = (receivedAt - originate) - (transmit - receive)
            policy.accept(item, SyncResult(transmit + delay / 2, receivedAt))
            // Stops at the first success; if every server fails, the previous result stays.
            return
        }
    }
}
