/*
 * Connects a settings row to CameraStreamingDialogs. onClick passes the owner, the row's TextView
 * captured at construction and the clicked view to the resolution handler or the frame-rate
 * handler.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.view.View;
import android.widget.TextView;

/** Click listener forwarding a row click with its text view to {@link CameraStreamingDialogs}. */
public final class TextViewClickListener implements View.OnClickListener {
    /**
     * 0 picks the resolution handler; every other value picks the frame-rate handler.
     */
    public final int type;
    public final CameraStreamingDialogs dialogs;
    /**
     * In onClick the parameter named view shadows this field, so the stored TextView is read as
     * this.view and the clicked view is passed separately.
     */
    public final TextView view;

    public TextViewClickListener(CameraStreamingDialogs cameraStreamingDialogs, TextView textView, int i) {
        this.type = i;
        this.dialogs = cameraStreamingDialogs;
        this.view = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                CameraStreamingDialogs.onResolutionRowClick(this.dialogs, this.view, view);
                return;
            default:
                CameraStreamingDialogs.onFrameRateRowClick(this.dialogs, this.view, view);
                return;
        }
    }
}
