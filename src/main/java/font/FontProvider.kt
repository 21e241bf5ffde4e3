package font

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

/**
 * Stands in for the typeface factory emoji2 uses; builds through androidx TypefaceCompat. In package font, not
 * fonts: a fonts/ folder on the classpath hides the Android fonts that Robolectric loads as the resource "fonts/".
 */
class FontProvider private constructor() {
    fun createTypeface(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? =
        TypefaceCompat.createFromFontInfo(context, null, fonts, style)

    companion object {
        @JvmField
        val instance = FontProvider()
    }
}
