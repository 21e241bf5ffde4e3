package com.qualario.Dashie.halite.screensaver

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/** Shows the photos of a source one after another, each for [intervalMs]. */
class PhotoSlideshow(
    private val view: PhotoSlideshowView,
    private val source: PhotoSource,
    private val intervalMs: Long,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main lets results touch the
     * view directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var photos: List<PhotoItem> = emptyList()
    private var index = 0
    private var pending: Bitmap? = null
    var isRunning = false
        private set

    fun start() {
        // A second start() while running does nothing.
        if (isRunning) return
        isRunning = true
        index = 0
        scope.launch {
            syncSource()
            // With no photos the slideshow stays running but schedules nothing.
            if (photos.isEmpty()) Log.w(TAG, "No photos in ${source.getSourceType()}") else showCurrentPhoto()
        }
    }

    fun stop() {
        isRunning = false
        // Only the children are cancelled, so start() can run again; release() cancels the scope
        // for good.
        scope.coroutineContext.cancelChildren()
        // Drops any queued show or next-photo step.
        handler.removeCallbacksAndMessages(null)
        view.fadeOut()
    }

    fun release() {
        stop()
        scope.cancel()
    }

    private suspend fun syncSource() {
        try {
            withContext(ioDispatcher) { source.sync() }
        } catch (e: Exception) {
            Log.e(TAG, "Photo sync failed: ${e.message}")
        }
        photos = source.getPhotos()
    }

    private fun showCurrentPhoto() {
        // With an empty list nothing is shown or scheduled.
        val item = photos.getOrNull(index) ?: return
        scope.launch {
            val bitmap = withContext(ioDispatcher) { load(item) }
            if (bitmap == null) {
                Log.w(TAG, "Could not load ${item.uri}")
                // An unloadable photo is skipped: the next-photo step runs after RETRY_MS (2 s)
                // instead of the full interval.
                handler.postDelayed(PhotoSlideshowRunnable(1, this@PhotoSlideshow), RETRY_MS)
            } else if (isRunning) {
                // The bitmap is handed over through pending; one that loads after stop() is
                // dropped.
                pending = bitmap
                handler.post(PhotoSlideshowRunnable(0, this@PhotoSlideshow))
            }
        }
    }

    private fun load(item: PhotoItem): Bitmap? = try {
        // Covers both http and https.
        if (item.uri.startsWith("http")) {
            val connection = URL(item.uri).openConnection() as HttpURLConnection
            item.authToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            try {
                // Any other status gives null; decodeStream also returns null for data it cannot
                // decode.
                if (connection.responseCode == 200) connection.inputStream.use { BitmapFactory.decodeStream(it) } else null
            } finally {
                connection.disconnect()
            }
        } else {
            java.io.File(item.uri).inputStream().use { BitmapFactory.decodeStream(it) }
        }
    } catch (e: Exception) {
        // Any failure counts as an unloadable photo.
        null
    }

    companion object {
        private const val TAG = "PhotoSlideshow"
        private const val RETRY_MS = 2000L

        /** A photo is loaded: show it and schedule the next one. */
        @JvmStatic
        fun showPendingPhoto(slideshow: PhotoSlideshow) {
            val bitmap = slideshow.pending ?: return
            // Cleared before the running check, so no bitmap stays held after stop().
            slideshow.pending = null
            if (!slideshow.isRunning) return
            slideshow.view.showPhoto(bitmap)
            slideshow.handler.postDelayed(PhotoSlideshowRunnable(1, slideshow), slideshow.intervalMs)
        }

        /** Next photo; after the last one the source is synced again when it supports that. */
        @JvmStatic
        fun showNextPhoto(slideshow: PhotoSlideshow) {
            if (!slideshow.isRunning || slideshow.photos.isEmpty()) return
            // Wraps around: with 5 photos, index 4 goes to 0.
            slideshow.index = (slideshow.index + 1) % slideshow.photos.size
            // The source is synced again once per full pass, before the first photo is shown
            // again.
            if (slideshow.index == 0 && slideshow.source.supportsAutoSync()) {
                slideshow.scope.launch {
                    slideshow.syncSource()
                    slideshow.showCurrentPhoto()
                }
            } else {
                slideshow.showCurrentPhoto()
            }
        }
    }
}
