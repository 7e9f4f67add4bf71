/*
 * Cancels the store's job unless it is already cancelled, then clears it; with no job, nothing
 * happens.
 */
package com.caldero.client

class CancelJobAction(
    private val store: JobHolder
) : () -> Unit {
    override fun invoke() {
        store.job?.run {
            if (!isCancelled) {
                cancel()
            }
            store.job = null
        }
    }
}
