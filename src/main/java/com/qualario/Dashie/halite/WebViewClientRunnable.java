/*
 * Posts work back to the web-view client, the kind choosing between its deferred and delayed
 * tasks.
 */
package com.qualario.Dashie.halite;

/**
 * Runnables posted by the web-view client.
 */
public final class WebViewClientRunnable implements Runnable {
    public final int kind;
    public final DashieWebViewClient client;

    public WebViewClientRunnable(DashieWebViewClient client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        // Any kind besides 0 runs the delayed task.
        switch (this.kind) {
            case 0 -> DashieWebViewClient.runDeferredTask(this.client);
            default -> DashieWebViewClient.runDelayedTask(this.client);
        }

    }
}
