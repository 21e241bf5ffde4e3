/*
 * Drives a voice-assistant overlay from the voice state passed to show(). Connecting and
 * processing show three pulsing dots, listening shows a breathing line, error shows a message, and
 * speaking shows a result card with the response and the last recognised command. Each indicator
 * state first makes the overlay visible, then hides the other indicators and cancels their looping
 * animators, so only one indicator runs at a time. Fades use view property animators whose end
 * actions are VoiceIndicatorTask objects built with this controller and a small integer. A
 * main-looper Handler posts the card's delayed auto-dismiss, and lastCommand and
 * isResultCardShowing carry state between calls, so showSttToast must come before the speaking
 * state for the command to appear.
 */
package com.qualario.Dashie.halite.voice

import app.resources2.ViewIds
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class VoiceIndicatorController(private val rootView: View) {

    /**
     * Every view is looked up once at construction, so rootView must already contain all these
     * ids; because the fields are non-null, a missing one makes construction fail.
     */
    private val overlay: FrameLayout = rootView.findViewById(ViewIds.voiceIndicatorOverlay)
    private val backdrop: View = rootView.findViewById(ViewIds.voiceBackdrop)
    private val listeningLine: View = rootView.findViewById(ViewIds.listeningLine)
    private val thinkingIndicator: LinearLayout = rootView.findViewById(ViewIds.thinkingIndicator)
    private val thinkingDot1: View = rootView.findViewById(ViewIds.thinkingDot1)
    private val thinkingDot2: View = rootView.findViewById(ViewIds.thinkingDot2)
    private val thinkingDot3: View = rootView.findViewById(ViewIds.thinkingDot3)
    private val thinkingText: TextView = rootView.findViewById(ViewIds.thinkingText)
    private val resultCard: FrameLayout = rootView.findViewById(ViewIds.resultCard)
    private val resultResponseText: TextView = rootView.findViewById(ViewIds.resultResponseText)
    private val resultCommandText: TextView = rootView.findViewById(ViewIds.resultCommandText)
    private val resultCloseButton: ImageView = rootView.findViewById(ViewIds.resultCloseButton)
    private val errorIndicator: LinearLayout = rootView.findViewById(ViewIds.errorIndicator)
    private val errorText: TextView = rootView.findViewById(ViewIds.errorText)

    /**
     * Main-looper handler, so the posted auto-dismiss runs on the UI thread, where the view calls
     * it makes belong.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Held so each start or stop can cancel these infinitely repeating animators; left running
     * they would never end on their own.
     */
    private var linePulseAnimator: ObjectAnimator? = null
    private var lineScaleAnimator: ObjectAnimator? = null
    private var dotsAnimatorSet: AnimatorSet? = null

    /**
     * Command text recorded by showSttToast and shown quoted on the next result card; cleared by
     * hide() when no card is up and when the card's fade-out finishes.
     */
    private var lastCommand = ""

    /** Whether to show a result card with the response while speaking. */
    var showResponses = true
    /**
     * Set when a card is shown and cleared as soon as dismissal starts, not when its fade ends;
     * hide() reads it to decide whether the overlay must stay.
     */
    private var isResultCardShowing = false
    /**
     * Kept so a new card, the close button or destroy() can remove the pending auto-dismiss before
     * it fires.
     */
    private var resultCardDismissRunnable: Runnable? = null

    companion object {
        private const val LINE_PULSE_DURATION_MS = 2500L
        private const val DOT_ANIMATION_DURATION_MS = 1400L
        private const val SPEAKING_DISPLAY_DURATION_MS = 5000L
        private const val ANIMATION_DURATION_MS = 250L
        private const val TOAST_DURATION_MS = 3000L

        /** The result card has faded out. */
        @JvmStatic
        fun onResultCardFadedOut(controller: VoiceIndicatorController) {
            controller.resultCard.visibility = View.GONE
            controller.lastCommand = ""
            // The overlay fades out only if no indicator became visible while the card was up; for
            // example, a listening state that started during the card's fade keeps the overlay
            // shown.
            if (controller.listeningLine.visibility != View.VISIBLE &&
                controller.thinkingIndicator.visibility != View.VISIBLE &&
                controller.errorIndicator.visibility != View.VISIBLE) {
                controller.overlay.animate()
                    .alpha(0f)
                    .setDuration(ANIMATION_DURATION_MS)
                    .withEndAction(VoiceIndicatorTask(controller, 1))
                    .start()
            }
        }

        /**
         * Setting GONE after the fade means the hidden overlay takes no layout space and gets no
         * touches.
         */
        @JvmStatic
        fun onOverlayFadedOut(controller: VoiceIndicatorController) {
            controller.overlay.visibility = View.GONE
        }

        @JvmStatic
        fun onBackdropFadedOut(controller: VoiceIndicatorController) {
            controller.backdrop.visibility = View.GONE
        }

        /**
         * Besides hiding the overlay, this resets the indicators and animators, so a later state
         * starts from a clean view.
         */
        @JvmStatic
        fun onHideFadedOut(controller: VoiceIndicatorController) {
            controller.overlay.visibility = View.GONE
            controller.hideAllElements()
        }

        @JvmStatic
        fun onShowBackdropFadedOut(controller: VoiceIndicatorController) {
            controller.backdrop.visibility = View.GONE
        }

        /**
         * Uses the same dismissal as the close button but leaves the handler alone, since the
         * posted runnable is the one now running.
         */
        @JvmStatic
        fun autoDismissResultCard(controller: VoiceIndicatorController) {
            controller.dismissResultCard()
        }
    }

    init {
        resultCloseButton.setOnClickListener { onResultCloseClicked() }
    }

    private fun onResultCloseClicked() {
        // The card's own timer goes too, so it cannot dismiss a later card's command.
        resultCardDismissRunnable?.let { handler.removeCallbacks(it) }
        dismissResultCard()
    }

    /**
     * The flag is cleared before the 250 ms fade, so a hide() during the fade takes the
     * full-overlay path; the card slides down 50 pixels while fading.
     */
    private fun dismissResultCard() {
        isResultCardShowing = false
        resultCard.animate()
            .alpha(0f)
            .translationY(50f)
            .setDuration(ANIMATION_DURATION_MS)
            .withEndAction(VoiceIndicatorTask(this, 0))
            .start()
    }

    /**
     * Maps each voice state to its view; ERROR with a null message shows a fixed fallback text,
     * and SPEAKING depends on showResponses.
     */
    fun show(state: HaVoiceService.VoiceState, message: String? = null) {
        when (state) {
            HaVoiceService.VoiceState.IDLE -> hide()
            HaVoiceService.VoiceState.CONNECTING -> showConnecting()
            HaVoiceService.VoiceState.LISTENING -> showListening(message)
            HaVoiceService.VoiceState.PROCESSING -> showProcessing(message)
            HaVoiceService.VoiceState.SPEAKING -> showSpeaking(message)
            HaVoiceService.VoiceState.ERROR -> showError(message ?: "An error occurred")
        }
    }

    /**
     * Indicators vanish at once while only the container fades, so the 250 ms fade shows an empty
     * overlay or just the card.
     */
    fun hide() {
        stopAllAnimations()
        listeningLine.visibility = View.GONE
        thinkingIndicator.visibility = View.GONE
        errorIndicator.visibility = View.GONE

        if (isResultCardShowing) {
            // Keep the result card visible, only fade out the backdrop
            backdrop.animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .withEndAction(VoiceIndicatorTask(this, 2))
                .start()
            // Returning here keeps lastCommand and the overlay, so the card stays readable until
            // its timer or close button dismisses it.
            return
        }

        // Clear state
        lastCommand = ""

        overlay.animate()
            .alpha(0f)
            .setDuration(ANIMATION_DURATION_MS)
            .withEndAction(VoiceIndicatorTask(this, 3))
            .start()
    }

    /**
     * Unlike hide(), this changes nothing on the overlay, backdrop or card; each show method calls
     * it after showOverlay and then reveals its one indicator.
     */
    private fun hideAllElements() {
        listeningLine.visibility = View.GONE
        thinkingIndicator.visibility = View.GONE
        errorIndicator.visibility = View.GONE
        stopAllAnimations()
    }

    private fun showConnecting() {
        // Connecting is the only state shown without the backdrop, which fades out instead.
        showOverlay(false)
        hideAllElements()

        thinkingIndicator.visibility = View.VISIBLE
        thinkingText.text = "Connecting..."
        startDotsAnimation()
    }

    private fun showListening(subtitle: String?) {
        showOverlay(true)
        hideAllElements()

        listeningLine.visibility = View.VISIBLE
        startLinePulseAnimation()
    }

    private fun showProcessing(subtitle: String?) {
        showOverlay(true)
        hideAllElements()

        thinkingIndicator.visibility = View.VISIBLE
        thinkingText.text = "Thinking..."
        startDotsAnimation()
    }

    /**
     * With showResponses off, speaking ends the overlay as in the idle state; with it on, a null
     * response gives a card with an empty body.
     */
    private fun showSpeaking(responseText: String?) {
        if (showResponses) {
            showResultCard(responseText ?: "", lastCommand)
        } else {
            hide()
        }
    }

    private fun showError(message: String) {
        showOverlay(true)
        hideAllElements()

        errorIndicator.visibility = View.VISIBLE
        errorText.text = message
    }

    private fun showOverlay(showBackdrop: Boolean) {
        // Fade in from nothing only when hidden, so switching between states does not flash the
        // overlay. When visible, the alpha animation replaces a fade-out still running from
        // hide(), whose end action would hide the new state.
        if (overlay.visibility != View.VISIBLE) {
            overlay.visibility = View.VISIBLE
            overlay.alpha = 0f
        }
        overlay.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start()

        if (showBackdrop) {
            backdrop.visibility = View.VISIBLE
            backdrop.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start()
        } else {
            backdrop.animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .withEndAction(VoiceIndicatorTask(this, 4))
                .start()
        }
    }

    /**
     * Removing and reposting the timer restarts the 5000 ms countdown, so with back-to-back cards
     * the last one still stays a full five seconds.
     */
    fun showResultCard(response: String, command: String) {
        resultCardDismissRunnable?.let { handler.removeCallbacks(it) }

        // Set straight to full alpha with no fade-in, since the card runs its own entrance
        // animation; a fade-out still running from hide() is cancelled with its end action.
        overlay.animate().cancel()
        if (overlay.visibility != View.VISIBLE) {
            overlay.visibility = View.VISIBLE
        }
        overlay.alpha = 1f

        resultResponseText.text = response
        // An empty command leaves that line blank; a command such as turn on lights is shown
        // wrapped in double quotes.
        resultCommandText.text = if (command.isNotEmpty()) "\"$command\"" else ""

        resultCard.visibility = View.VISIBLE
        // Reset to transparent and 50 pixels lower before animating, so every showing slides up
        // from the same start even if a dismissal fade was midway.
        resultCard.alpha = 0f
        resultCard.translationY = 50f
        resultCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(ANIMATION_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()

        isResultCardShowing = true

        // Stored in the field before posting, so removeCallbacks later finds this same instance.
        resultCardDismissRunnable = VoiceIndicatorTask(this, 5)
        handler.postDelayed(resultCardDismissRunnable!!, SPEAKING_DISPLAY_DURATION_MS)
    }

    /**
     * Only a visible card is updated; text that arrives while no card shows is dropped, not
     * stored.
     */
    fun setSubtitle(text: String) {
        if (resultCard.visibility == View.VISIBLE) {
            resultResponseText.text = text
        }
    }

    /**
     * Shows nothing; it only records the text for the card that the next speaking state shows.
     */
    fun showSttToast(text: String) {
        lastCommand = text
    }

    /**
     * Any running pair is stopped first, so repeated listening states never stack animators on the
     * same properties.
     */
    private fun startLinePulseAnimation() {
        stopLinePulseAnimation()

        // Pulse the line's alpha for a breathing effect
        linePulseAnimator = ObjectAnimator.ofFloat(
            listeningLine, "alpha", 0.5f, 1f, 0.5f
        ).apply {
            duration = LINE_PULSE_DURATION_MS
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }

        // Also pulse height slightly
        lineScaleAnimator = ObjectAnimator.ofFloat(
            listeningLine, "scaleY", 1f, 1.5f, 1f
        ).apply {
            duration = LINE_PULSE_DURATION_MS
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun startDotsAnimation() {
        stopDotsAnimation()

        val dots = listOf(thinkingDot1, thinkingDot2, thinkingDot3)
        val animators = mutableListOf<Animator>()

        // Delays of 0, 200 and 400 ms stagger the dots, so the pulse moves from the first dot to
        // the third across each 1400 ms cycle; each dot gets alpha, scaleX and scaleY animators,
        // nine in all.
        dots.forEachIndexed { index, dot ->
            val delay = index * 200L

            ObjectAnimator.ofFloat(dot, "alpha", 0.3f, 1f, 0.3f).apply {
                duration = DOT_ANIMATION_DURATION_MS
                // A start delay applies only before the first run and repeats follow without it,
                // so the 200 ms offsets between dots hold for every cycle.
                startDelay = delay
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }.also { animators.add(it) }

            ObjectAnimator.ofFloat(dot, "scaleX", 0.8f, 1.2f, 0.8f).apply {
                duration = DOT_ANIMATION_DURATION_MS
                startDelay = delay
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }.also { animators.add(it) }

            ObjectAnimator.ofFloat(dot, "scaleY", 0.8f, 1.2f, 0.8f).apply {
                duration = DOT_ANIMATION_DURATION_MS
                startDelay = delay
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }.also { animators.add(it) }
        }

        dotsAnimatorSet = AnimatorSet().apply {
            playTogether(animators)
            start()
        }
    }

    /**
     * Alpha and scale are reset to 1 because cancel leaves the line at whatever mid-pulse value it
     * had reached.
     */
    private fun stopLinePulseAnimation() {
        linePulseAnimator?.cancel()
        linePulseAnimator = null
        lineScaleAnimator?.cancel()
        lineScaleAnimator = null
        listeningLine.alpha = 1f
        listeningLine.scaleY = 1f
    }

    private fun stopDotsAnimation() {
        dotsAnimatorSet?.cancel()
        dotsAnimatorSet = null

        listOf(thinkingDot1, thinkingDot2, thinkingDot3).forEach { dot ->
            dot.alpha = 1f
            dot.scaleX = 1f
            dot.scaleY = 1f
        }
    }

    private fun stopAllAnimations() {
        stopLinePulseAnimation()
        stopDotsAnimation()
    }

    /**
     * Cancels the looping animators and the pending auto-dismiss so neither outlives teardown;
     * view fades already started still run to their end.
     */
    fun destroy() {
        stopAllAnimations()
        resultCardDismissRunnable?.let { handler.removeCallbacks(it) }
    }
}
