package com.qualario.Dashie.halite

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.screensaver.FloatingReturnButton
import com.qualario.Dashie.halite.screensaver.HaMediaPhotoSource
import com.qualario.Dashie.halite.screensaver.LocalPhotoSource
import com.qualario.Dashie.halite.screensaver.PhotoSlideshow
import com.qualario.Dashie.halite.screensaver.PhotoSlideshowView
import com.qualario.Dashie.halite.screensaver.PhotoSource
import java.io.File

/**
 * The screen's idle behaviour: the dimmer's timeout starts the screensaver in the chosen mode
 * (dim, black, url, photos, app), a touch or motion ends it; folder and permission requests for
 * the screensaver settings.
 */
class HaliteScreenController(
    private val activity: ComponentActivity,
    private val prefs: HalitePreferences,
    private val webView: WebView
) {
    var screenDimmer: ScreenDimmer? = null
        private set
    private val overlay: View? = activity.findViewById(ViewIds.screenDimOverlay)
    private val clock: View? = activity.findViewById(ViewIds.screenDimClock)
    private val photoContainer: FrameLayout? = activity.findViewById(ViewIds.photoSlideshowContainer)
    var slideshow: PhotoSlideshow? = null
        private set
    /**
     * Motion either ends an external screensaver app or restarts the dim timer, as decided in
     * onMotion.
     */
    val motionWakeManager = MotionWakeManager(activity, prefs) { onMotion() }
    /**
     * The page that was shown before a url-mode screensaver; it is restored when the screensaver
     * ends. It is null otherwise.
     */
    private var dashboardUrl: String? = null
    private var externalAppActive = false
    private var floatingReturnButton: FloatingReturnButton? = null
    private var pendingFolderCallback: ((String) -> Unit)? = null
    private var pendingStorageCallback: (() -> Unit)? = null
    private var pendingCameraCallback: ((Boolean) -> Unit)? = null
    /** Told each time the screensaver starts (MainActivity: the camera stream's motion detection is armed again). */
    var onScreensaverStart: (() -> Any?)? = null

    /**
     * registerForActivityResult is called from property initialisers, so this controller must be
     * built before the activity is started.
     */
    private val folderPicker =
        activity.registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri -> onFolderPicked(uri) }
    private val storagePermission =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) pendingStorageCallback?.invoke()
            // Cleared whether or not the permission was granted; the callback runs only on a
            // grant.
            pendingStorageCallback = null
        }
    private val cameraPermission =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            pendingCameraCallback?.invoke(granted)
            pendingCameraCallback = null
            // Motion wake is refreshed after a grant so it can begin using the camera.
            if (granted) refreshMotionWake()
        }

    init {
        val background: View? = activity.findViewById(ViewIds.screenDimBackground)
        // Without both views there is no dimmer, and every screenDimmer call below does nothing.
        if (overlay != null && background != null) {
            screenDimmer = ScreenDimmer(activity, prefs, overlay, background).also {
                it.onScreenStateChanged = ScreenToggleCallback(this, 0)
                it.onDimStateChanged = ScreenToggleCallback(this, 1)
            }
            overlay.setOnTouchListener(ScreenTouchListener(this, 1))
            photoContainer?.setOnTouchListener(ScreenTouchListener(this, 0))
        }
        motionWakeManager.refresh()
        screenDimmer?.resetTimer()
    }

    fun updateScreensaverSettings(timeout: Int, mode: String) {
        Log.i(TAG, "Screensaver settings: timeout=$timeout mode=$mode")
        prefs.screensaverTimeout = timeout
        prefs.screensaverMode = mode
        // A timeout of 0 disables dimming; any positive timeout enables it.
        screenDimmer?.dimmingEnabledHandler?.invoke(timeout > 0)
    }

    fun refreshMotionWake() = motionWakeManager.refresh()

    fun enableRtspMotionMode() = motionWakeManager.setRtspMode(true)

    fun disableRtspMotionMode() = motionWakeManager.setRtspMode(false)

    fun onHaLoginCompleted() {
        // A slideshow of Home Assistant media starts again with the new tokens.
        if (slideshow != null && prefs.screensaver.photoSourceType == "ha_media") {
            stopSlideshow()
            startSlideshow()
        }
        screenDimmer?.resetTimer()
    }

    fun isExternalAppActive() = externalAppActive

    fun triggerReturnFromExternalApp() {
        Log.i(TAG, "Returning from external app")
        externalAppActive = false
        floatingReturnButton?.hide()
        floatingReturnButton = null
        // REORDER_TO_FRONT brings the existing activity forward instead of stacking a new one over
        // the external app.
        activity.startActivity(
            Intent(activity, activity.javaClass)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        // Enables the dimmer again after launchExternalApp disabled it.
        screenDimmer?.dimmingDisabledHandler?.invoke(false)
    }

    // ========== Folder picker and permissions ==========

    fun launchFolderPicker(onSelected: (String) -> Unit) {
        pendingFolderCallback = onSelected
        folderPicker.launch(null)
    }

    private fun onFolderPicked(uri: Uri?) {
        // The callback is taken and cleared before the null check, so a cancelled pick drops it.
        val callback = pendingFolderCallback
        pendingFolderCallback = null
        if (uri == null) return
        // A tree id is "<volume>:<path>"; "primary" is the shared storage.
        val (volume, path) = DocumentsContract.getTreeDocumentId(uri).split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        // The tree id is split at the first ":". For example, "primary:Pictures/Frames" becomes
        // Pictures/Frames under the shared storage directory, and "1234-ABCD:DCIM" becomes
        // /storage/1234-ABCD/DCIM. An id without ":" gives the volume root.
        val root = if (volume == "primary") Environment.getExternalStorageDirectory() else File("/storage/$volume")
        val folder = File(root, path).path
        Log.i(TAG, "Photo folder picked: $folder")
        prefs.screensaver.localPhotoFolder = folder
        callback?.invoke(folder)
    }

    fun hasStoragePermission() =
        ContextCompat.checkSelfPermission(activity, storagePermissionName()) == PackageManager.PERMISSION_GRANTED

    fun requestStoragePermission(onGranted: () -> Unit) {
        // When the permission is already held, onGranted runs at once and no request is made.
        if (hasStoragePermission()) return onGranted()
        pendingStorageCallback = onGranted
        storagePermission.launch(storagePermissionName())
    }

    /**
     * On API 33 and later, reading photos needs READ_MEDIA_IMAGES instead of
     * READ_EXTERNAL_STORAGE.
     */
    private fun storagePermissionName() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Asks for the camera (motion wake) after a short explanation; the callback gets the answer. */
    fun requestCameraPermission(callback: (Boolean) -> Unit) {
        if (hasCameraPermission()) return callback(true)
        pendingCameraCallback = callback
        val view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_confirm, null)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = "Camera access"
        view.findViewById<TextView>(ViewIds.dialogMessage).text =
            "Motion wake uses the camera to turn the screen on when someone comes near. Images stay on this device."
        // The dialog is not cancelable, so one of the two buttons always answers the pending
        // callback.
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
        view.findViewById<View>(ViewIds.buttonPositive).setOnClickListener(ScreenDialogClickListener(dialog, this, 0))
        view.findViewById<View>(ViewIds.buttonNegative).setOnClickListener(ScreenDialogClickListener(dialog, this, 1))
        dialog.show()
    }

    fun release() {
        stopSlideshow()
        motionWakeManager.stop()
        screenDimmer?.release()
        floatingReturnButton?.hide()
    }

    // ========== Screensaver content ==========

    private fun startScreensaverContent() {
        val mode = prefs.screensaverMode
        // The clock is shown only in dim mode with showClock on. In every other mode it is hidden.
        clock?.visibility = if (mode == "dim" && prefs.screensaver.showClock) View.VISIBLE else View.GONE
        // A blank screensaver URL loads nothing and leaves dashboardUrl null. Unknown modes and
        // "dim" and "black" start no content.
        when (mode) {
            "photos" -> startSlideshow()
            "url" -> prefs.screensaver.screensaverUrl.takeIf { it.isNotBlank() }?.let {
                dashboardUrl = webView.url
                webView.loadUrl(it)
            }
            "app" -> launchExternalApp()
        }
    }

    private fun stopScreensaverContent() {
        stopSlideshow()
        dashboardUrl?.let { webView.loadUrl(it) }
        dashboardUrl = null
    }

    private fun photoSource(): PhotoSource = when (prefs.screensaver.photoSourceType) {
        "ha_media" -> HaMediaPhotoSource(prefs, prefs.screensaver.haMediaFolder)
        // Only the local and Home Assistant sources exist; the others show the local folder.
        else -> LocalPhotoSource(prefs.screensaver.localPhotoFolder)
    }

    private fun startSlideshow() {
        val container = photoContainer ?: return
        val view = PhotoSlideshowView(activity)
        container.removeAllViews()
        container.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        container.visibility = View.VISIBLE
        // photoDuration is in seconds. For example, 10 gives 10 000 ms.
        slideshow = PhotoSlideshow(view, photoSource(), prefs.screensaver.photoDuration * 1000L).also { it.start() }
    }

    private fun stopSlideshow() {
        slideshow?.release()
        slideshow = null
        photoContainer?.visibility = View.GONE
        photoContainer?.removeAllViews()
    }

    private fun launchExternalApp() {
        // null when the package is not installed. The screensaver then stays as the plain overlay.
        val intent = activity.packageManager.getLaunchIntentForPackage(prefs.screensaver.screensaverApp)
        if (intent == null) {
            Log.w(TAG, "Screensaver app not found: ${prefs.screensaver.screensaverApp}")
            return
        }
        // The dimmer is held off while the external app is in front, and
        // triggerReturnFromExternalApp enables it again.
        screenDimmer?.dimmingDisabledHandler?.invoke(true)
        externalAppActive = true
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        floatingReturnButton = FloatingReturnButton(activity) { triggerReturnFromExternalApp() }.also { it.show() }
    }

    private fun onMotion() {
        // Motion while another app is in front returns to the dashboard instead of only resetting
        // the timer.
        if (externalAppActive) triggerReturnFromExternalApp() else screenDimmer?.resetTimer()
    }

    companion object {
        private const val TAG = "HaliteScreenController"

        @JvmStatic
        fun onDialogConfirm(dialog: AlertDialog, controller: HaliteScreenController, view: View) {
            dialog.dismiss()
            // The system permission request opens only after the explanation has been confirmed;
            // its answer arrives in cameraPermission.
            controller.cameraPermission.launch(Manifest.permission.CAMERA)
        }

        @JvmStatic
        fun onDialogCancel(dialog: AlertDialog, controller: HaliteScreenController, view: View) {
            dialog.dismiss()
            // Cancelling the explanation answers false, without asking the system.
            controller.pendingCameraCallback?.invoke(false)
            controller.pendingCameraCallback = null
        }

        @JvmStatic
        fun onScreenStateChanged(controller: HaliteScreenController, on: Boolean): Any {
            Log.i(TAG, "Screen ${if (on) "on" else "off"}")
            // Turning the screen off stops the slideshow; screen-on starts nothing here.
            if (!on) controller.stopSlideshow()
            return Unit
        }

        @JvmStatic
        fun onDimStateChanged(controller: HaliteScreenController, dimmed: Boolean): Any {
            if (dimmed) {
                // Called before the screensaver content starts.
                controller.onScreensaverStart?.invoke()
                controller.startScreensaverContent()
            } else controller.stopScreensaverContent()
            return Unit
        }

        /** A touch on the screensaver's content wakes the screen; the dashboard below gets none. */
        @JvmStatic
        fun onOverlayTouch(controller: HaliteScreenController, view: View, event: MotionEvent): Boolean {
            // Only ACTION_DOWN resets the timer, so a drag resets it once.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) controller.screenDimmer?.resetTimer()
            // Every event is consumed, so nothing reaches the dashboard below the overlay.
            return true
        }

        @JvmStatic
        fun onDimTouch(controller: HaliteScreenController, view: View, event: MotionEvent) = onOverlayTouch(controller, view, event)
    }
}
