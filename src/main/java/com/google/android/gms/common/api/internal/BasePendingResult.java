package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.api.Status;

import app.tasks.HasStatus;

/**
 * Stands in for play-services' BasePendingResult.
 */
public abstract class BasePendingResult {
    public BasePendingResult(Looper looper) {
    }

    /**
     * Subclasses build the result reported when the request fails with this status.
     */
    public abstract HasStatus createFailedResult(Status status);
}
