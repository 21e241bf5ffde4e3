package emoji

import android.content.Context
import android.net.Uri
import androidx.core.graphics.TypefaceCompatUtil
import java.nio.MappedByteBuffer

/** Stands in for the androidx helper that maps a font file into memory (TypefaceCompatUtil.mmap). */
object FontFileMapper {
    @JvmStatic
    fun mapFile(context: Context, uri: Uri): MappedByteBuffer? = TypefaceCompatUtil.mmap(context, null, uri) as MappedByteBuffer?
}
