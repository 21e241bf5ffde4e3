/*
 * Binds a detector to a kind code so a single Runnable class can be posted for either of two
 * detector actions.
 */
package com.qualario.Dashie.halite;

/**
 * Runnables posted by the camera motion detector.
 */
public final class CameraMotionRunnable implements Runnable {
    public final int kind;
    public final CameraMotionDetector detector;

    public CameraMotionRunnable(CameraMotionDetector detector, int kind) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public final void run() {
        // Kind 0 runs the motion check; any other value releases the camera.
        switch (this.kind) {
            case 0 -> CameraMotionDetector.runMotionCheck(this.detector);
            default -> CameraMotionDetector.runCameraRelease(this.detector);
        }

    }
}
