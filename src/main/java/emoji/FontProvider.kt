<<<<<<<< HEAD:src/main/java/font/FontProvider.kt
package font
========
package emoji
>>>>>>>> k-lib:src/main/java/emoji/FontProvider.kt

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

/**
<<<<<<<< HEAD:src/main/java/font/FontProvider.kt
 * Stands in for the typeface factory emoji2 uses; builds through androidx TypefaceCompat. In package font, not
 * fonts: a fonts/ folder on the classpath hides the Android fonts that Robolectric loads as the resource "fonts/".
========
 * Stands in for the typeface factory emoji2 uses; builds through androidx TypefaceCompat. It lives
 * in package emoji: a package named fonts would hide the fonts/ folder Robolectric loads.
>>>>>>>> k-lib:src/main/java/emoji/FontProvider.kt
 */
class FontProvider private constructor() {
    fun createTypeface(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? =
        TypefaceCompat.createFromFontInfo(context, null, fonts, style)

    companion object {
        @JvmField
        val instance = FontProvider()
    }
}
