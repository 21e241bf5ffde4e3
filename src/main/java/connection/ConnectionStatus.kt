package connection

/** Small stand-in for play-services-base's ConnectionResult, named by CameraCaptureManager. */
class ConnectionStatus(val code: Int)
