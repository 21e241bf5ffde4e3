package androidx.camera.view

import android.content.Context
import android.view.View

/** Stand-in for CameraX's PreviewView (androidx.camera is not served); the app passes none. */
class PreviewView(context: Context) : View(context)
