package media

/** One outgoing RTP packet as the sender report counts it: track (0 video, 1 audio), byte length, RTP timestamp. */
class SendParams(val channel: Int, val size: Int, val timestamp: Long)
