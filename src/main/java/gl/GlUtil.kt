package gl

import android.opengl.GLES20

/** Stands in for RootEncoder's GlUtil.checkGlError. */
object GlUtil {
    @JvmStatic
    fun checkGlError(op: String) {
        // Reads one error flag, so other queued errors stay for later calls.
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) throw RuntimeException("$op: glError $error")
    }
}
