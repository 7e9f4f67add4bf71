/*
 * Wires NtpClient to a listener that prints each success or failure and polls every second. The
 * 3.5 s wait allows several rounds before the offset is read.
 */
package example

import com.caldero.client.Item
import com.caldero.client.NtpClient
import events.SyncListener
import java.io.IOException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking

// Syncs with the servers given as host[:port] arguments for a few seconds, then prints the offset.
fun main(args: Array<String>) {
    val items = args.map { arg ->
        arg.split(":").let { if (it.size > 1) Item(it[0], it[1].toInt()) else Item(it[0]) }
    }
    val client = NtpClient(items.toTypedArray(), object : SyncListener {
        override fun onSynced(item: Item) = println("synced with $item")
        override fun onFailed(item: Item, error: IOException) = println("failed with $item: $error")
    }, 1.seconds)
    client.startSync()
    Thread.sleep(3500)
    println("offset: ${client.currentOffset()}")
    // join waits until the sync job has actually finished before main returns.
    runBlocking { client.stopSync().join() }
}
