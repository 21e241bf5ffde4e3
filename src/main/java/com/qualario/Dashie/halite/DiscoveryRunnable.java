/*
 * Carries everything a scan needs so it can run on another thread: the result list, callback,
 * timeout and latch, all passed unchanged to one of two static scan methods chosen by kind.
 */
package com.qualario.Dashie.halite;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runnables for Home Assistant discovery scans.
 */
public final class DiscoveryRunnable implements Runnable {
    public final int kind;
    public final HaDiscovery discovery;
    /**
     * A CopyOnWriteArrayList allows adds from several threads, so one list can be handed to more
     * than one scan runnable.
     */
    public final CopyOnWriteArrayList list;
    public final HaDiscovery.DiscoveryCallback callback;
    public final long timeoutMillis;
    public final CountDownLatch latch;

    public DiscoveryRunnable(HaDiscovery discovery, CopyOnWriteArrayList list, HaDiscovery.DiscoveryCallback callback, long timeoutMillis, CountDownLatch latch, int kind) {
        this.kind = kind;
        this.discovery = discovery;
        this.list = list;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // Kind 0 scans the subnet; any other value runs the service scan.
        switch (this.kind) {
            case 0 -> HaDiscovery.runSubnetScan(this.discovery, this.list, this.callback, this.timeoutMillis, this.latch);
            default -> HaDiscovery.runServiceScan(this.discovery, this.list, this.callback, this.timeoutMillis, this.latch);
        }

    }
}
