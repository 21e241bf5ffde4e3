/*
 * Runs one PhotoSlideshowView handler on a stored ImageView, picking it by an integer kind fixed
 * at construction, so one class can serve as several distinct posted tasks for the same view.
 */
package com.qualario.Dashie.halite.screensaver;

import android.widget.ImageView;

public final class PhotoSlideshowViewRunnable implements Runnable {
    public final int kind;

    public PhotoSlideshowViewRunnable(ImageView imageView, int i) {
        this.kind = i;
        this.view = imageView;
    }

    public final ImageView view;

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                PhotoSlideshowView.onCrossfadeEnd(this.view);
                break;
            case 1:
                PhotoSlideshowView.onFadeInEnd(this.view);
                break;
            case 2:
                PhotoSlideshowView.onFadeOutEnd(this.view);
                break;
            case 3:
                PhotoSlideshowView.onImageHidden(this.view);
                break;
            // Kind 4 and every code outside 0 to 3 reach the reset handler, so an unknown code
            // resets the image rather than failing.
            default:
                PhotoSlideshowView.onImageReset(this.view);
                break;
        }
    }
}
