/*
 * Tests NtpClient end to end against responders on loopback UDP sockets, each answered by its own
 * daemon thread. Listener events go into a blocking queue that each test reads in order while it
 * drives startSync and stopSync. closeSockets runs after each test and closes every socket, which
 * also ends the responder threads.
 */
package com.caldero.client

import events.SyncListener
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ProtocolException
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking

class NtpClientTest {
    private val loopback = InetAddress.getByName("127.0.0.1")
    private val skew = 3.minutes
    private val interval = 200.milliseconds
    /**
     * A null error marks onSynced, and a non-null error marks onFailed.
     */
    private val events = LinkedBlockingQueue<Pair<Item, IOException?>>()
    private val listener = object : SyncListener {
        override fun onSynced(item: Item) = events.put(item to null)
        override fun onFailed(item: Item, error: IOException) = events.put(item to error)
    }
    private val sockets = mutableListOf<DatagramSocket>()

    // Answers each request as a server whose clock is the wall clock plus the skew.
    private fun responder(leapIndicator: Int = 0) = DatagramSocket(0, loopback).also { socket ->
        sockets += socket
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(48), 48)
            while (!socket.isClosed) {
                // receive throws once closeSockets closes the socket, which ends the thread.
                runCatching { socket.receive(packet) }.onFailure { return@thread }
                val bs = packet.data
                val ms = System.currentTimeMillis() + skew.inWholeMilliseconds
                // Seconds since 1900 go in the high 32 bits, using the 2208988800 s gap from the
                // Unix epoch. The millisecond fraction is scaled to 2^32, so 500 ms becomes
                // 0x80000000.
                val stamp = (ms / 1000 + 2208988800L shl 32) or (ms % 1000 shl 32) / 1000
                // Leap indicator in the top 2 bits, version 4 in the next 3, mode 4 (server) in
                // the low 3.
                bs[0] = (leapIndicator shl 6 or (4 shl 3) or 4).toByte()
                bs[1] = 2
                // The client's transmit timestamp at offset 40 is read into originate before
                // offset 40 is overwritten.
                ByteBuffer.wrap(bs).run { putLong(24, getLong(40)).putLong(32, stamp).putLong(40, stamp) }
                socket.send(packet)
            }
        }
    }

    private fun item(socket: DatagramSocket) = Item("127.0.0.1", socket.localPort)

    /**
     * The 5-second timeout plus !! fails the test when no event arrives.
     */
    private fun next() = events.poll(5, TimeUnit.SECONDS)!!

    @AfterTest
    fun closeSockets() = sockets.forEach { it.close() }

    @Test
    fun `falls back to the next server and reports the offset`() {
        // This port belonged to a socket that was just closed, so nothing answers and that
        // exchange fails.
        val silent = Item("127.0.0.1", DatagramSocket(0, loopback).run { localPort.also { close() } })
        val server = item(responder())
        val client = NtpClient(arrayOf(silent, server), listener, interval)
        assertNull(client.currentOffset())

        client.startSync()
        assertEquals(silent, next().first)
        assertEquals(server to null, next())
        runBlocking { client.stopSync().join() }

        val offset = client.currentOffset()!!
        // Allows 100 ms for loopback delay and for calls to the wall clock at different times.
        assertTrue((offset - skew).absoluteValue < 100.milliseconds, "offset $offset")
    }

    @Test
    fun `stops reporting after stopSync and syncs again after startSync`() {
        val client = NtpClient(arrayOf(item(responder())), listener, interval)
        client.startSync()
        next()
        runBlocking { client.stopSync().join() }
        events.clear()
        // Four intervals of silence show that no further rounds report anything.
        Thread.sleep(interval.inWholeMilliseconds * 4)
        assertTrue(events.isEmpty())

        client.startSync()
        assertNull(next().second)
        runBlocking { client.stopSync().join() }
    }

    @Test
    fun `an unsynchronized server is a failure`() {
        // Leap indicator 3 marks the server clock as unsynchronized.
        val client = NtpClient(arrayOf(item(responder(leapIndicator = 3))), listener, interval)
        client.startSync()
        assertIs<ProtocolException>(next().second)
        runBlocking { client.stopSync().join() }
    }
}
