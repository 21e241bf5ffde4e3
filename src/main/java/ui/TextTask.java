package ui;

import android.widget.Toast;

import app.norrivex.NorriVexManager;

/**
 * Shows the API's overlay message over the dashboard for about the requested duration.
 */
public final class TextTask implements Runnable {
    public final int durationMs;
    public final NorriVexManager manager;
    public final String text;

    public TextTask(int durationMs, NorriVexManager manager, String text) {
        this.durationMs = durationMs;
        this.manager = manager;
        this.text = text;
    }

    @Override
    public final void run() {
        // Toast offers only two lengths: durations over 2000 ms use LENGTH_LONG, and all others
        // LENGTH_SHORT.
        Toast.makeText(manager.activity, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
