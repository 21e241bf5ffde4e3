package services

import android.os.Handler
import connection.ConnectionStatus

/*
 * Small stand-ins for play-services-base GoogleApiManager internals named by CameraCaptureManager's
 * first constructor (a decompiled library copy): the manager's handler and its clients by key.
 */
class ServiceManager(@JvmField val handler: Handler) {
    /**
     * ServiceKey declares no equals or hashCode, so only the very same key instance finds its
     * client.
     */
    @JvmField val clients = HashMap<ServiceKey, ServiceClient>()
}

class ServiceKey

open class ServiceClient {
    open fun onConnectionFailed(status: ConnectionStatus) {}
}
