/*
 * Turns the voice-command switch on or off after checking the local license status, falling back
 * to server calls when the local state shows no license or an expired trial. handleToggle decides
 * the path: turning off and enabling for an active license or trial happen at once, while the
 * server paths run in coroutines and report back later. Both outcomes go through Callbacks, and
 * every successful path sets the voiceEnabled preference before calling onVoiceEnabled.
 */
package com.qualario.Dashie.halite.voice

import android.annotation.SuppressLint
import android.util.Log
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.VoiceLicenseManager.LicenseStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handles the voice commands toggle switch logic.
 * Determines what to show based on license status, trial status, and server recovery.
 */
class VoiceToggleHandler(
    private val voiceLicenseManager: VoiceLicenseManager,
    private val halitePrefs: HalitePreferences
) {
    companion object {
        private const val TAG = "VoiceToggleHandler"
    }

    /**
     * Callbacks are called either directly inside handleToggle or later from a coroutine on the
     * main dispatcher.
     */
    interface Callbacks {
        fun onVoiceEnabled()
        fun onVoiceDisabled()
        fun showRestartPrompt(message: String)
        fun showActivationDialog()
        fun showTrialExpiredDialog()
    }

    /**
     * Coroutines launched here run on the main thread, so callbacks can touch UI; SupervisorJob
     * keeps one failed launch from cancelling later ones.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun handleToggle(isCurrentlyEnabled: Boolean, callbacks: Callbacks) {
        // Voice is on, so toggling turns it off
        if (isCurrentlyEnabled) {
            // The preference is written before the callback so the listener sees the new state.
            halitePrefs.voiceEnabled = false
            Log.i(TAG, "🎤 Voice commands = false")
            callbacks.onVoiceDisabled()
            return
        }

        val licenseStatus = voiceLicenseManager.getLicenseStatus()
        Log.i(TAG, "🎤 Checking license status: ${licenseStatus.status}")

        // Only TRIAL_EXPIRED and NONE reach the server; any status not listed falls through to the
        // activation dialog.
        when (licenseStatus.status) {
            LicenseStatus.Status.ACTIVE -> {
                enableVoice(callbacks)
            }

            LicenseStatus.Status.TRIAL_ACTIVE -> {
                enableVoice(callbacks)
            }

            LicenseStatus.Status.TRIAL_EXPIRED -> {
                Log.i(TAG, "🎤 Trial expired locally, checking server for extension...")
                checkServerForTrialExtension(callbacks)
            }

            LicenseStatus.Status.NONE -> {
                Log.i(TAG, "🎤 No local license/trial, checking server...")
                checkServerForRecovery(callbacks)
            }

            else -> {
                // Any other status
                callbacks.showActivationDialog()
            }
        }
    }

    private fun checkServerForRecovery(callbacks: Callbacks) {
        scope.launch {
            // First check for a full license
            val licenseRecovery = voiceLicenseManager.recoverLicenseFromServer()
            // A recovered full license takes priority, so the trial check is skipped once a
            // license is found.
            if (licenseRecovery.hasLicense) {
                Log.i(TAG, "🎤 License recovered from server!")
                enableVoice(callbacks)
                callbacks.showRestartPrompt("License recovered! A restart is required for voice commands to work.")
                return@launch
            }

            // Then check for trial recovery
            val trialResult = voiceLicenseManager.recoverTrialFromServer()
            // This check comes before isExpired, so a failed or brand-new trial result always
            // shows the activation dialog and never the expired dialog.
            if (trialResult.isNewTrial || !trialResult.success) {
                callbacks.showActivationDialog()
            } else if (trialResult.isExpired) {
                Log.i(TAG, "🎤 Trial recovered but expired")
                callbacks.showTrialExpiredDialog()
            } else {
                Log.i(TAG, "🎤 Trial recovered from server!")
                enableVoice(callbacks)
                callbacks.showRestartPrompt("Trial recovered! A restart is required for voice commands to work.")
            }
        }
    }

    private fun checkServerForTrialExtension(callbacks: Callbacks) {
        scope.launch {
            val trialResult = voiceLicenseManager.startTrialOnServer()
            // Voice is enabled only if the call succeeded and the trial is not expired; a failed
            // call also shows the expired dialog.
            if (trialResult.success && !trialResult.isExpired) {
                Log.i(TAG, "🎤 Trial was extended! Enabling voice...")
                enableVoice(callbacks)
            } else {
                Log.i(TAG, "🎤 Trial still expired")
                callbacks.showTrialExpiredDialog()
            }
        }
    }

    /**
     * Shared by the immediate and server paths so the preference and callback stay in step.
     */
    private fun enableVoice(callbacks: Callbacks) {
        halitePrefs.voiceEnabled = true
        Log.i(TAG, "🎤 Voice commands = true")
        callbacks.onVoiceEnabled()
    }
}
