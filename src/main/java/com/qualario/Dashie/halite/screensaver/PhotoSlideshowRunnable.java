/*
 * Runs one posted step on a stored target, chosen by an integer kind fixed at construction:
 * showing the pending or next PhotoSlideshow photo, or running a CameraMotionDetector check.
 */
package com.qualario.Dashie.halite.screensaver;

import com.qualario.Dashie.halite.CameraMotionDetector;

public final class PhotoSlideshowRunnable implements Runnable {
    public final int kind;

    public PhotoSlideshowRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The target is held as Object so one class can carry either target type, and a mismatch with
     * kind shows up only when run performs the cast.
     */
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 and 1 cast the target to PhotoSlideshow; any other kind casts it to
        // CameraMotionDetector.
        switch (kind) {
            case 0:
                PhotoSlideshow.showPendingPhoto((PhotoSlideshow) this.target);
                break;
            case 1:
                PhotoSlideshow.showNextPhoto((PhotoSlideshow) this.target);
                break;
            default:
                CameraMotionDetector.runMotionCheck((CameraMotionDetector) this.target);
                break;
        }
    }
}
