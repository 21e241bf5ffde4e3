package api

/** Small stand-in for play-services-base's GoogleApi client, named by CameraCaptureManager's first constructor. */
open class ApiClient
