package state

/** Small stand-in for CameraX's ZoomState value, named by CameraCaptureManager. */
class ZoomSnapshot(val zoomRatio: Float, val maxZoomRatio: Float, val minZoomRatio: Float, val linearZoom: Float)
