package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.api.Status;

import app.tasks.HasStatus;

/**
 * Stands in for play-services' BasePendingResult, with createFailedResult under its R8 name S.
 */
public abstract class BasePendingResult {
    public BasePendingResult(Looper looper) {
    }

    public abstract HasStatus S(Status status);
}
