package emoji

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

/**
 * Stands in for the typeface factory emoji2 uses; builds through androidx TypefaceCompat. It lives
 * in package emoji: a package named fonts would hide the fonts/ folder Robolectric loads.
 */
class FontProvider private constructor() {
    /**
     * A null cancellation signal is passed, so this build cannot be cancelled once started.
     */
    fun createTypeface(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? =
        TypefaceCompat.createFromFontInfo(context, null, fonts, style)

    companion object {
        // The single shared instance; the private constructor stops others being made.
        @JvmField
        val instance = FontProvider()
    }
}
