/*
 * Stores the latest sync result and passes successes and failures to the listener, but only while
 * the held job is running.
 */
package com.caldero.client

import events.SyncListener
import java.io.IOException

class Policy(
    private val store: JobHolder,
    private val listener: SyncListener
) {
    @Volatile
    private var result: SyncResult? = null

    fun latest() = result

    fun accept(item: Item, result: SyncResult) {
        // A missing job also counts as stopped, since null == false is false.
        if (isRunning()) {
            this.result = result
            listener.onSynced(item)
        }
    }

    fun reject(item: Item, error: IOException) {
        if (isRunning()) {
            listener.onFailed(item, error)
        }
    }

    // A stopped sync keeps and reports nothing
    private fun isRunning() = store.job?.isCancelled == false
}
