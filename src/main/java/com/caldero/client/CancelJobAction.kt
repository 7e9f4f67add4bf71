package com.caldero.client

class CancelJobAction(
    private val store: JobHolder
) : Function0<Unit> {
    override fun invoke() {
        store.job?.run {
            if (!isCancelled) {
                cancel()
            }
            store.job = null
        }
    }
}
