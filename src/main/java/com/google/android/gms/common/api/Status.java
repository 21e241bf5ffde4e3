package com.google.android.gms.common.api;

import app.tasks.HasStatus;

/**
 * Stands in for play-services' Status, which is its own Result.
 */
public final class Status implements HasStatus {
    @Override
    public Status getStatus() {
        // It is its own result, so getStatus always returns this same object.
        return this;
    }
}
