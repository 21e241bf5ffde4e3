package com.qualario.Dashie.halite.screensaver

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/** Two stacked images: a new photo crossfades over the one shown. */
class PhotoSlideshowView(context: Context) : FrameLayout(context) {
    /**
     * Both images start invisible. They swap roles after each photo.
     */
    private var front = newImage()
    private var back = newImage()
    private var hasPhoto = false

    private fun newImage() = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = View.INVISIBLE
        addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The image now shown (for tests and the screen controller). */
    val currentImage: ImageView get() = front

    fun showPhoto(bitmap: Bitmap) {
        // A cancelled animation does not run its end action, so an earlier fade cannot hide or
        // clear this image after it gets the new bitmap.
        back.animate().cancel()
        back.setImageBitmap(bitmap)
        back.alpha = 0f
        back.visibility = View.VISIBLE
        back.bringToFront()
        // The first photo fades in over nothing; later photos crossfade over the one shown.
        if (hasPhoto) {
            back.animate().alpha(1f).setDuration(FADE_MS).withEndAction(PhotoSlideshowViewRunnable(back, 0))
            front.animate().alpha(0f).setDuration(FADE_MS).withEndAction(PhotoSlideshowViewRunnable(front, 3))
        } else {
            back.animate().alpha(1f).setDuration(FADE_MS).withEndAction(PhotoSlideshowViewRunnable(back, 1))
        }
        hasPhoto = true
        // The image just filled becomes front; the old front becomes back for the next photo.
        front = back.also { back = front }
    }

    fun fadeOut(onEnd: () -> Any = ::defaultFadeEnd) {
        hasPhoto = false
        front.animate().alpha(0f).setDuration(FADE_MS).withEndAction(PhotoSlideshowViewRunnable(front, 2))
        // onEnd runs on a timer of FADE_MS, not on the animation's end.
        postDelayed({ onEnd() }, FADE_MS)
    }

    /**
     * Resets both images at once, with no fade.
     */
    fun clear() {
        hasPhoto = false
        for (image in listOf(front, back)) {
            image.animate().cancel()
            PhotoSlideshowViewRunnable(image, 4).run()
        }
    }

    companion object {
        /**
         * Length of every fade and crossfade, in ms.
         */
        const val FADE_MS = 1000L

        /** The new photo is fully shown. */
        @JvmStatic
        fun onCrossfadeEnd(image: ImageView) { image.alpha = 1f }

        /** The first photo is fully shown. */
        @JvmStatic
        fun onFadeInEnd(image: ImageView) = onCrossfadeEnd(image)

        /** The slideshow faded away. */
        @JvmStatic
        fun onFadeOutEnd(image: ImageView) { image.visibility = View.INVISIBLE }

        /** The old photo is covered: let its bitmap go. */
        @JvmStatic
        fun onImageHidden(image: ImageView) {
            image.visibility = View.INVISIBLE
            // Drops the bitmap so the view no longer holds it.
            image.setImageDrawable(null)
        }

        @JvmStatic
        fun onImageReset(image: ImageView) {
            onImageHidden(image)
            image.alpha = 0f
        }

        /** The default end action of a fade. */
        @JvmStatic
        fun defaultFadeEnd(): Any = Unit
    }
}
