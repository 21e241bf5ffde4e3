package emoji

import android.content.Context
import androidx.core.provider.FontsContractCompat
import stages.Stage

/** Stands in for emoji2's FontRequestMetadataLoader, which TaskRunner type 12 runs. */
interface FontLoader {
    val lock: Any
    /**
     * Nullable, so check it before calling onLoaded or onFailed.
     */
    val callback: Callback?
    val context: Context

    fun retrieveFontInfo(): FontsContractCompat.FontInfo

    fun cleanUp()

    interface Callback {
        fun onLoaded(metadata: Stage)

        fun onFailed(t: Throwable)
    }
}
