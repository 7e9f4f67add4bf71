package events

import com.caldero.client.Item
import java.io.IOException

// Handed in by the caller of NtpClient
interface SyncListener {
    /**
     * Called only while the sync job runs, so never after a stop.
     */
    fun onSynced(item: Item)
    /**
     * An unusable reply arrives here as a ProtocolException.
     */
    fun onFailed(item: Item, error: IOException)
}
