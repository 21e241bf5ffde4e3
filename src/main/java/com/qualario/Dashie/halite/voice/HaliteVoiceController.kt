package com.qualario.Dashie.halite.voice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.ContextCompat
import audio.AudioCaptureService
import audio.SharedAudioBuffer
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.ScreenDimmer
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.voice.HaVoiceService.VoiceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.activity.result.ActivityResultLauncher
import sampling.LiveSampleCollector
import wakeword.Detector

/**
 * Controller for HA voice assistant functionality.
 * Manages the complete wake word → STT → intent → TTS pipeline.
 *
 * Includes license validation to ensure voice features require a paid license
 * or active trial.
 */
class HaliteVoiceController(
    private val context: Context,
    private val webView: WebView,
    private val halitePrefs: HalitePreferences,
    private val screenDimmerProvider: () -> ScreenDimmer?,
    private val ttsProvider: () -> TextToSpeech?,
    private val voiceLicenseManagerProvider: () -> VoiceLicenseManager,
) {

    companion object {
        private const val TAG = "HaliteVoice"

        @JvmStatic
        fun showMicMutedToast(controller: HaliteVoiceController) = controller.showMicMutedToast()

        @JvmStatic
        fun showVoiceError(controller: HaliteVoiceController, error: String) = controller.showVoiceError(error)

        @JvmStatic
        fun showSttToast(controller: HaliteVoiceController, text: String) = controller.showSttToast(text)

        @JvmStatic
        fun startAfterDelay(controller: HaliteVoiceController, haUrl: String) = controller.initializeAfterRtspRelease(haUrl)

        @JvmStatic
        fun speakLocally(controller: HaliteVoiceController, text: String) = controller.speakWithLocalTts(text)

        @JvmStatic
        fun showVoiceState(controller: HaliteVoiceController, state: VoiceState, text: String?) = controller.showVoiceState(state, text)

        @JvmStatic
        fun onAudioCaptureStarted(): Any = Log.d(TAG, "🎤 Audio capture started")

        @JvmStatic
        fun logAudioCaptureError(error: String?): Any = Log.e(TAG, "🎤 Audio capture error: $error")

        @JvmStatic
        fun logSampleUploadError(error: String?): Any = Log.w(TAG, "📦 Sample upload failed: $error")

        @JvmStatic
        fun logSampleRateLimit(message: String?): Any = Log.i(TAG, "📦 Rate limit: $message")

        @JvmStatic
        fun logWakeWordError(error: String?): Any = Log.e(TAG, "🎤 Wake word error: $error")

        @JvmStatic
        fun queueSampleForUpload(controller: HaliteVoiceController, wavData: ByteArray, metadataJson: String): Any {
            controller.haliteSampleUploader?.queueSample(wavData, metadataJson)
            return Unit
        }

        @JvmStatic
        fun forwardWakeWordDetected(controller: HaliteVoiceController, confidence: Float, timestamp: Long): Any {
            Log.i(TAG, "🎤 Wake word detected! Confidence: ${String.format("%.1f", confidence * 100)}%")

            // Forward to HaVoiceService to start voice interaction
            controller.haVoiceService?.onWakeWordDetected(confidence, timestamp)
            return Unit
        }

        @JvmStatic
        fun onStateChanged(controller: HaliteVoiceController, state: VoiceState, text: String?): Any {
            (controller.context as? android.app.Activity)?.runOnUiThread {
                controller.showVoiceState(state, text)
            }
            return Unit
        }

        @JvmStatic
        fun onSttResult(controller: HaliteVoiceController, text: String): Any {
            Log.i(TAG, "🎤 STT result: $text")
            (controller.context as? android.app.Activity)?.runOnUiThread(HaliteVoiceTask(controller, text, 1))
            return Unit
        }

        @JvmStatic
        fun onTtsRequest(controller: HaliteVoiceController, text: String): Any {
            Log.i(TAG, "🎤 Speaking via local TTS: $text")
            // Switch to main thread for TTS
            (controller.context as? android.app.Activity)?.runOnUiThread(HaliteVoiceTask(controller, text, 3))
            return Unit
        }

        @JvmStatic
        fun onVoiceError(controller: HaliteVoiceController, error: String): Any {
            Log.e(TAG, "🎤 Voice error: $error")
            (controller.context as? android.app.Activity)?.runOnUiThread(HaliteVoiceTask(controller, error, 0))
            return Unit
        }
    }

    // Voice components
    internal var haVoiceService: HaVoiceService? = null
    private var haliteWakeWord: Detector? = null
    private var haliteAudioCapture: AudioCaptureService? = null
    private var haliteAudioBuffer: SharedAudioBuffer? = null
    private var haliteSampleUploader: SampleUploader? = null
    private var haliteSampleCollector: LiveSampleCollector? = null
    private var voiceIndicatorController: VoiceIndicatorController? = null

    // Track initialization state
    private var isInitializing = false

    // Callbacks
    var onVoiceWillInitialize: (() -> Unit)? = null
    var onVoiceInitialized: (() -> Unit)? = null
    var onVoiceShutdown: (() -> Unit)? = null

    // Permission launcher for microphone access
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Check the voice license, then microphone permission, before initializing voice control.
     */
    fun checkPermissionAndInit() {
        if (isInitialized()) {
            Log.d(TAG, "🎤 Voice already initialized, skipping")
            return
        }

        val licenseManager = voiceLicenseManagerProvider()
        // status is a var because the coroutine below replaces it with a fresh reading after a
        // successful server recovery.
        var status = licenseManager.getLicenseStatus()

        // Without a full local license, check server for saved license
        if (status.status != VoiceLicenseManager.LicenseStatus.Status.ACTIVE) {
            Log.i(TAG, "🎤 Checking server for license (current: ${status.status})...")
            // The server check runs on the main dispatcher, so status is updated and
            // proceedWithVoiceInit runs on the main thread. If no license is recovered, the local
            // status still decides, which lets an active trial proceed through isVoiceAllowed.
            GlobalScope.launch(Dispatchers.Main) {
                val result = licenseManager.recoverLicenseFromServer()
                if (result.hasLicense) {
                    Log.i(TAG, "🎤 License recovered from server! Reinitializing voice...")
                    status = licenseManager.getLicenseStatus()
                }

                // Re-check after server recovery attempt
                if (isInitialized()) {
                    Log.d(TAG, "🎤 Voice already initialized by another call, skipping")
                    return@launch
                }

                if (!status.isVoiceAllowed) {
                    Log.i(TAG, "🎤 No license found and no valid trial")
                    return@launch
                }

                proceedWithVoiceInit(status)
            }
        } else {
            // ACTIVE license found locally - proceed directly
            Log.i(TAG, "🎤 Full license active, proceeding with voice init")
            proceedWithVoiceInit(status)
        }
    }

    /**
     * Shared logic for voice init after license check passes.
     */
    private fun proceedWithVoiceInit(status: VoiceLicenseManager.LicenseStatus) {
        Log.i(TAG, "🎤 Voice license OK: ${status.message}")

        // When the permission is missing, init continues only through onPermissionGranted from the
        // launcher's result. Without a launcher nothing starts, and only the error is logged.
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            initialize()
        } else if (permissionLauncher != null) {
            permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            Log.e(TAG, "🎤 Permission launcher not set!")
        }
    }

    /**
     * Called when microphone permission is granted.
     */
    fun onPermissionGranted() {
        Log.i(TAG, "🎤 Microphone permission granted for voice control")
        initialize()
    }

    /**
     * Called when microphone permission is denied.
     */
    fun onPermissionDenied() {
        Log.w(TAG, "🎤 Microphone permission denied - voice control disabled")
    }

    /**
     * Initialize wake word detection and voice assistant service.
     *
     * License check is handled before this is called.
     * This method just does the actual initialization.
     */
    fun initialize() {
        // Prevent multiple simultaneous initializations
        if (isInitialized()) {
            Log.d(TAG, "🎤 Voice already initialized, skipping")
            return
        }
        if (isInitializing) {
            Log.d(TAG, "🎤 Voice initialization already in progress, skipping")
            return
        }
        isInitializing = true

        val haUrl = halitePrefs.haUrl
        if (haUrl.isEmpty()) {
            Log.e(TAG, "🎤 Cannot initialize voice - no HA URL configured")
            isInitializing = false
            return
        }

        Log.i(TAG, "🎤 Initializing Halite voice control for HA: $haUrl")

        // Stop RTSP FIRST before creating voice components
        // This ensures the microphone is available before the wake word detector starts
        Log.i(TAG, "🎤 Notifying onVoiceWillInitialize - RTSP should stop now")
        onVoiceWillInitialize?.invoke()

        // Give RTSP time to fully release the microphone
        // The 600 ms gap gives the component stopped by onVoiceWillInitialize time to let go
        // of the microphone before the capture service opens it. isInitializing stays true
        // through the delay, so a second initialize() call in that window is dropped instead
        // of building a second set of components; disable() and shutdown() clear it, and the
        // delayed step then builds nothing.
        Handler(Looper.getMainLooper()).postDelayed(HaliteVoiceTask(this, haUrl, 2), 600)
    }

    /**
     * Continue voice initialization after RTSP has released the microphone.
     * This is called after the delay from initialize().
     */
    private fun initializeAfterRtspRelease(haUrl: String) {
        if (!isInitializing) return
        Log.i(TAG, "🎤 Continuing voice init after RTSP release delay...")

        // Shared audio buffer for wake word detection
        haliteAudioBuffer = SharedAudioBuffer()
        Log.i(TAG, "🔊 Created SharedAudioBuffer: id=${System.identityHashCode(haliteAudioBuffer)}")

        // Create audio capture service
        haliteAudioCapture = AudioCaptureService(context, haliteAudioBuffer!!).apply {
            onCaptureStarted = { onAudioCaptureStarted() }
            onCaptureError = { logAudioCaptureError(it) }
        }

        // Sample collector with upload capability
        haliteSampleUploader = SampleUploader(context).apply {
            // Restore consent state from preferences
            if (halitePrefs.sampleCollectionEnabled && hasConsent()) {
                setEnabled(true)
                Log.i(TAG, "🎤 Sample collection restored: enabled")
            }
            onUploadSuccess = { todaySamples, totalSamples ->
                Log.i(TAG, "📦 Sample uploaded (today: $todaySamples, total: $totalSamples)")
            }
            onUploadError = { logSampleUploadError(it) }
            onRateLimitReached = { logSampleRateLimit(it) }
        }

        haliteSampleCollector = LiveSampleCollector(haliteAudioBuffer!!).apply {
            // Collect detected wake words for training data (only if consent given)
            enabled = halitePrefs.sampleCollectionEnabled && haliteSampleUploader?.hasConsent() == true
            // Queue samples for upload when they become available
            onSampleReady = HaliteVoiceBiFunction(this@HaliteVoiceController, 0)
        }

        haliteWakeWord = Detector(context).apply {
            setAudioBuffer(haliteAudioBuffer!!)  // Attach shared audio buffer
            setSampleCollector(haliteSampleCollector!!)  // Attach sample collector for training data
            onWakeWordDetected = HaliteVoiceBiFunction(this@HaliteVoiceController, 1)
            onWakeWordError = { logWakeWordError(it) }
        }

        // Initialize wake word detector
        val initialized = haliteWakeWord?.initialize() == true
        if (!initialized) {
            Log.e(TAG, "🎤 Failed to initialize wake word detector")
            // Failure clears only the in-progress flag. The buffer, capture service, collector and
            // detector created above are left assigned, while isInitialized() still reports false
            // because haVoiceService was never set, so a later call builds them all again.
            isInitializing = false
            return
        }

        // Initialize voice service
        haVoiceService = HaVoiceService(context, webView, haUrl).apply {
            initialize()
            setSharedBuffer(haliteAudioBuffer!!)  // Pass shared buffer
            setAudioCaptureService(haliteAudioCapture!!)  // Pass audio capture service
            setWakeWordDetector(haliteWakeWord!!)  // Pass wake word detector
            setEnabled(true)  // Enable after initialization
            setUseLocalTts(true)  // Use local Android TTS instead of HA's built-in TTS
            setMicMuted(halitePrefs.micMuted)  // Apply persisted mic mute state

            onStateChanged = HaliteVoiceBiFunction(this@HaliteVoiceController, 2)

            onSttResult = HaliteVoiceCallback(this@HaliteVoiceController, 0)

            onIntentResult = { intent, response ->
                Log.i(TAG, "🎤 HA Intent: $intent, Response: $response")
            }

            onTtsRequest = HaliteVoiceCallback(this@HaliteVoiceController, 1)

            onError = HaliteVoiceCallback(this@HaliteVoiceController, 2)

            onMicMutedWakeWord = {
                (context as? android.app.Activity)?.runOnUiThread(HaliteVoiceAction(this@HaliteVoiceController, 0))
            }
        }

        // Start listening
        haliteAudioCapture?.start()
        haliteWakeWord?.start()

        isInitializing = false
        Log.i(TAG, "🎤 Halite voice control initialized - listening for 'Hey Dashie'")
        onVoiceInitialized?.invoke()
    }

    /**
     * Show voice state in UI and reset inactivity timer.
     */
    private fun showVoiceState(state: VoiceState, text: String?) {
        voiceIndicatorController?.show(state, text)

        // Reset inactivity timer if not idle (user is interacting)
        if (state != VoiceState.IDLE) {
            // Only non-idle states count as user activity. Returning to IDLE leaves the dimmer's
            // timer running.
            screenDimmerProvider()?.resetTimer()
        }
    }

    /**
     * Show STT toast.
     */
    private fun showSttToast(text: String) {
        voiceIndicatorController?.showSttToast(text)
    }

    /**
     * Set whether STT results should be shown to the user.
     */
    fun setShowResponses(show: Boolean) {
        voiceIndicatorController?.showResponses = show
    }

    /**
     * Show voice error in UI.
     */
    private fun showVoiceError(error: String) {
        voiceIndicatorController?.show(VoiceState.ERROR, error)
    }

    /**
     * Show toast when wake word detected but mic is muted.
     */
    private fun showMicMutedToast() {
        Toast.makeText(context, "Microphone is muted", Toast.LENGTH_SHORT).show()
    }

    /**
     * Speak text using local Android TTS.
     * Respects the "Read Responses Aloud" setting.
     */
    private fun speakWithLocalTts(text: String) {
        // Check if TTS is enabled in preferences
        if (!halitePrefs.readResponsesAloud) {
            Log.i(TAG, "🔊 TTS skipped - Read Responses Aloud is disabled")
            // Still notify voice service that TTS is "done" so state machine progresses
            haVoiceService?.onLocalTtsComplete()
            return
        }

        val tts = ttsProvider()
        if (tts == null) {
            Log.e(TAG, "🎤 Local TTS not initialized")
            // Notify voice service that TTS failed so state machine still progresses
            haVoiceService?.onLocalTtsComplete()
            return
        }

        Log.i(TAG, "🔊 TTS speak request: '$text'")
        Log.i(TAG, "🔊 TTS engine: ${tts.defaultEngine}")

        // Set up completion listener
        tts.setOnUtteranceProgressListener(LocalTtsProgressListener(this, context))

        // Speak the text
        val utteranceId = "ha_voice_response_${System.currentTimeMillis()}"
        // QUEUE_FLUSH drops any speech still queued or playing, so a new response interrupts the
        // previous one.
        val result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        Log.i(TAG, "🔊 TTS speak() result: $result (SUCCESS=${TextToSpeech.SUCCESS}, ERROR=${TextToSpeech.ERROR})")

        if (result != TextToSpeech.SUCCESS) {
            Log.e(TAG, "🔊 Failed to start TTS, result=$result")
            haVoiceService?.onLocalTtsComplete()
        }
    }

    /**
     * Disable voice assistance completely - stops all voice components.
     */
    fun disable() {
        isInitializing = false
        haliteWakeWord?.stop()
        haliteWakeWord?.release()
        haliteWakeWord = null

        haliteAudioCapture?.stop()
        haliteAudioCapture?.release()
        haliteAudioCapture = null

        haliteAudioBuffer = null
        haliteSampleCollector = null
        haliteSampleUploader = null

        haVoiceService?.shutdown()
        haVoiceService = null

        Log.i(TAG, "🎤 Voice disabled - all voice components stopped and cleaned up")
    }

    /**
     * Attempt to recover a previous license/trial from the server.
     * If a license/trial is found, it's automatically applied and voice is enabled.
     */
    fun attemptRecoveryIfNeeded() {
        val voiceLicenseManager = voiceLicenseManagerProvider()
        val status = voiceLicenseManager.getLicenseStatus()

        // Already have a license? No need to recover
        if (status.status == VoiceLicenseManager.LicenseStatus.Status.ACTIVE) {
            Log.i(TAG, "🎤 Full license already active locally, enabling voice")
            halitePrefs.voiceEnabled = true
            checkPermissionAndInit()
            return
        }

        // Have a local trial? Check server for license upgrade
        if (status.status == VoiceLicenseManager.LicenseStatus.Status.TRIAL_ACTIVE) {
            Log.i(TAG, "🎤 Trial active locally, checking server for license upgrade...")
            // Whatever the server returns, the local trial is enough to enable voice. The lookup
            // only gives a chance to store a full license first.
            GlobalScope.launch(Dispatchers.Main) {
                // Check for full license on server (upgrades trial to license)
                val result = voiceLicenseManager.recoverLicenseFromServer()
                if (result.hasLicense) {
                    Log.i(TAG, "🎤 License found on server! Upgrading from trial...")
                }
                // Trial is active, enable voice
                halitePrefs.voiceEnabled = true
                checkPermissionAndInit()
            }
            return
        }

        // No local license or trial - check both license and trial on server
        Log.i(TAG, "🎤 No local license/trial, checking server (status: ${status.status})...")
        GlobalScope.launch(Dispatchers.Main) {
            // First check for a full license on the server
            val licenseResult = voiceLicenseManager.recoverLicenseFromServer()

            if (licenseResult.hasLicense) {
                Log.i(TAG, "🎤 License recovered from server! Auto-enabling voice...")
                halitePrefs.voiceEnabled = true
                checkPermissionAndInit()
                return@launch
            }

            // No license, check for a trial
            val trialResult = voiceLicenseManager.recoverTrialFromServer()

            // A trial the server has just created is not taken as a recovered one here, so voice
            // stays disabled in that case. Only a pre-existing, unexpired trial turns voice on.
            if (trialResult.success && !trialResult.isNewTrial) {
                if (!trialResult.isExpired) {
                    Log.i(TAG, "🎤 Trial recovered from server! Auto-enabling voice...")
                    halitePrefs.voiceEnabled = true
                    checkPermissionAndInit()
                } else {
                    Log.i(TAG, "🎤 Trial recovered but expired, voice remains disabled")
                }
            } else {
                Log.i(TAG, "🎤 No license or trial on server, voice remains disabled")
            }
        }
    }

    /**
     * Shutdown voice components.
     */
    fun shutdown() {
        isInitializing = false
        haVoiceService?.shutdown()
        haVoiceService = null

        haliteWakeWord?.release()
        haliteWakeWord = null

        haliteAudioCapture?.release()
        haliteAudioCapture = null

        haliteAudioBuffer = null
        haliteSampleCollector = null
        haliteSampleUploader = null

        voiceIndicatorController?.destroy()
        voiceIndicatorController = null

        Log.i(TAG, "🎤 Halite voice control shutdown")
        onVoiceShutdown?.invoke()
    }

    /**
     * Check if voice is currently initialized.
     */
    fun isInitialized(): Boolean = haVoiceService != null

    /**
     * Check if a voice interaction is currently active (not idle).
     */
    fun isVoiceInteractionActive(): Boolean {
        val state = haVoiceService?.getState()
        // ERROR is treated like IDLE here, so a failed interaction does not count as active.
        return state != null && state != VoiceState.IDLE && state != VoiceState.ERROR
    }

    /**
     * Check if wake word detection is actively listening.
     */
    fun isWakeWordActive(): Boolean = haliteWakeWord?.listening?.get() == true

    /**
     * Get the shared audio buffer for wake word detection.
     */
    fun getSharedAudioBuffer(): SharedAudioBuffer? {
        Log.i(TAG, "🔊 getSharedAudioBuffer called: id=${haliteAudioBuffer?.let { System.identityHashCode(it) } ?: "null"}")
        return haliteAudioBuffer
    }

    /**
     * Enable/disable voice sample collection for training.
     * When enabled, detected wake words are saved for model training.
     */
    fun setSampleCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "🎤 Sample collection changed = $enabled")
        if (enabled) {
            // Enabling records consent in the uploader. Disabling leaves the consent record alone
            // and turns off only the uploader and collector. Both branches do nothing before
            // initialization, because these fields are null until then.
            haliteSampleUploader?.giveConsent()
            haliteSampleUploader?.setEnabled(true)
            haliteSampleCollector?.enabled = true
        } else {
            // Disabling consent also disables collection and upload queue processing
            haliteSampleUploader?.setEnabled(false)
            haliteSampleCollector?.enabled = false
        }
    }

    /**
     * Set microphone mute state.
     */
    fun setMicMuted(muted: Boolean) {
        // The new value applies only to a running service and is not saved here. Initialization
        // reads the persisted value from halitePrefs instead.
        haVoiceService?.setMicMuted(muted)
        Log.i(TAG, "🎤 Microphone muted = $muted")
    }

    /**
     * Set the view where the voice indicator overlay should be attached.
     */
    fun setupVoiceIndicator(rootView: View) {
        // This must be called for states, STT text and errors to appear. Until then, those calls
        // on voiceIndicatorController do nothing.
        voiceIndicatorController = VoiceIndicatorController(rootView).apply {
            showResponses = halitePrefs.showResponses
        }
    }

    /**
     * Set the permission launcher for requesting microphone access.
     */
    fun setPermissionLauncher(launcher: ActivityResultLauncher<String>) {
        permissionLauncher = launcher
    }
}
