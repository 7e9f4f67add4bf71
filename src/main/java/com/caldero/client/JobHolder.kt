/*
 * Shares the current sync job; Volatile makes a replaced job visible across threads.
 */
package com.caldero.client

import kotlinx.coroutines.Job

class JobHolder {
    @Volatile
    var job: Job? = null
}
