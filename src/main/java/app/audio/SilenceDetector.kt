package app.audio

/**
 * Local silence detection (WebRTC VAD) settings. The coordinator leaves it off and uses Deepgram's
 * endpointing instead, so none is made; the page's threshold calls then change nothing.
 */
class SilenceDetector {
    var silenceThreshold = 1000
}
