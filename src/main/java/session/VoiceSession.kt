package session

/** A voice interaction in progress; the coordinator only holds and clears it. */
class VoiceSession
