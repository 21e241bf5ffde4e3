package G;

// Stand-in for the CameraX OpenGlRenderer output surface class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class OutputSurface {
    /**
     * Static and never set here, so it stays null until something assigns it.
     */
    public static OutputSurface NO_OUTPUT_SURFACE;
}
