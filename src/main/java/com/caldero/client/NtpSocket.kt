/*
 * Wraps one connected UDP socket. connect must run before exchange, or the !! throws. exchange
 * sends the buffer and then overwrites that same array with the reply, which is cut off at the
 * array's size.
 */
package com.caldero.client

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

internal class NtpSocket {
    private var socket: DatagramSocket? = null

    fun connect(host: String, port: Int) {
        socket = DatagramSocket().apply {
            connect(InetAddress.getByName(host), port)
        }
    }

    fun exchange(bs: ByteArray) {
        val packet = DatagramPacket(bs, bs.size)
        socket!!.apply {
            send(packet)
            receive(packet)
        }
    }

    fun close() {
        socket?.close()
    }
}
