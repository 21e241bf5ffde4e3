package gl

import android.graphics.SurfaceTexture
import java.nio.FloatBuffer

/** Stands in for RootEncoder's camera render: the external texture TaskRunner draws offscreen. */
interface CameraTexture {
    val surfaceTexture: SurfaceTexture
    val frameBuffer: FrameBuffer
    /**
     * 4x4 matrices of 16 floats each, the layout SurfaceTexture.getTransformMatrix fills.
     */
    val textureMatrix: FloatArray
    val mvpMatrix: FloatArray
    val textureIds: IntArray
    val vertices: FloatBuffer
    val width: Int
    val height: Int
    /**
     * GL handles, valid only on the thread that owns the GL context.
     */
    val program: Int
    val positionHandle: Int
    val texCoordHandle: Int
    val mvpMatrixHandle: Int
    val texMatrixHandle: Int

    interface FrameBuffer {
        val ids: Any
    }
}

/** Stands in for RootEncoder's screen render that TaskRunner draws to the preview surface. */
interface ScreenRenderer {
    val mvpMatrix: FloatArray
    val width: Int
    val height: Int

    fun draw()
}
