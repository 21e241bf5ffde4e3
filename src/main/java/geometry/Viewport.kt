package geometry

/** Stands in for RootEncoder's viewport: where the frame is drawn on the screen. */
class Viewport(val x: Int, val y: Int, val width: Int, val height: Int)
