package com.qualario.Dashie.halite.screensaver;

/**
 * One Runnable type for scheduled slideshow and motion work; the target must match the kind.
 */
public final class PhotoSlideshowRunnable implements Runnable {
    public final int kind;

    public PhotoSlideshowRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 and 1 cast the target to PhotoSlideshow; any other kind casts it to
        // MotionDetector.
        switch (kind) {
            case 0:
                PhotoSlideshow$showCurrentPhoto$1.runOnSlideshow((PhotoSlideshow) this.target);
                break;
            case 1:
                PhotoSlideshow.runScheduled((PhotoSlideshow) this.target);
                break;
            default:
                MotionDetector.runScheduled((MotionDetector) this.target);
                break;
        }
    }
}
