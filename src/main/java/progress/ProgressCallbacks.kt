package progress

import connection.ConnectionStatus

/** Small stand-in for play-services-base's ConnectionProgressReportCallbacks, named by CameraCaptureManager. */
interface ProgressCallbacks {
    /**
     * Reports a connection result as a ConnectionStatus code.
     */
    fun onBindingReported(status: ConnectionStatus)
}
