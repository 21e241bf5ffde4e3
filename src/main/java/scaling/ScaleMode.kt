package scaling

/** Stands in for RootEncoder's AspectRatioMode. */
enum class ScaleMode {
    Adjust,
    Fill,
    NONE,
}
