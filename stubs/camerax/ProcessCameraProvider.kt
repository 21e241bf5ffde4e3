package androidx.camera.lifecycle

import android.content.Context
import java.util.concurrent.Executor
import provider.CameraBinder

/** Stand-in for CameraX's ProcessCameraProvider (androidx.camera is not served); see CameraBinder. */
class ProcessCameraProvider private constructor() : CameraBinder() {

    /** The provider's future: already complete, so a listener runs at once on its executor. */
    class Instance internal constructor(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        fun get(): ProcessCameraProvider = provider
    }

    companion object {
        private val provider = ProcessCameraProvider()

        /**
         * Context is ignored here; CameraX uses it to initialize the provider.
         */
        @JvmStatic
        fun getInstance(context: Context): Instance = Instance(provider)
    }
}
