package provider

import androidx.lifecycle.LifecycleOwner
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import standin.CameraFrameSource

/**
 * Stand-in for CameraX's camera provider (ProcessCameraProvider.bindToLifecycle / unbindAll;
 * androidx.camera is not served): binding gives the use case the camera stand-in, CameraFrameSource.
 */
open class CameraBinder {
    private val bound = mutableListOf<ImageCapture>()

    /** Throws, as CameraX does, when no camera exists (the stand-in's setting names no image). */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, useCase: ImageCapture) {
        // Owner and selector are ignored here; CameraX picks the camera by selector.
        val camera = CameraFrameSource()
        require(camera.isAvailable) { "No available camera can be found" }
        useCase.camera = camera
        bound.add(useCase)
    }

    fun unbindAll() {
        bound.forEach { it.camera = null }
        bound.clear()
    }
}
