/*
 * Performs one request-reply round trip with a server: it encodes a version-4 request stamped with
 * the monotonic clock, exchanges it over a socket that is closed either way, then decodes.
 */
package com.caldero.client

import java.net.ProtocolException

class Channel(
    private val clock: Clock,
    private val encoder: NtpEncoder,
    private val decoder: NtpDecoder
) {
    fun exchange(item: Item): NtpPacket {
        val bs = encoder.encode(NtpPacket(versionNumber = 4, transmitEpochTimestamp = NtpTimestamp(clock.now())))
        // the reply lands in the same bytes
        NtpSocket().run {
            try {
                connect(item.host, item.port)
                exchange(bs)
            } finally {
                close()
            }
        }
        // ProtocolException is an IOException, so Dispatch handles a rejected reply like a network
        // failure and moves on to the next server.
        return decoder.decode(bs) ?: throw ProtocolException("Unusable reply from ${item.host}")
    }
}
