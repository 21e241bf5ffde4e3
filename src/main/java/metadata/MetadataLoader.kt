package metadata

import androidx.core.util.Preconditions
import java.nio.ByteBuffer

/** Stands in for emoji2's Preconditions and MetadataListReader calls that TaskRunner makes. */
object MetadataLoader {
    /**
     * The arguments are in the reverse order of Preconditions.checkState; a false expression
     * throws IllegalStateException with the message.
     */
    @JvmStatic
    fun checkState(message: String?, expression: Boolean) = Preconditions.checkState(expression, message)

    /** Keeps the font's metadata table as a read-only view; this stand-in parses no emoji list. */
    @JvmStatic
    fun readMetadata(buffer: ByteBuffer): Any = buffer.asReadOnlyBuffer()
}
