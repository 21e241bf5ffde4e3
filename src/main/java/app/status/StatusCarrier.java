package app.status;

import com.google.android.gms.common.api.Status;

/**
 * Stands in for play-services' ApiException: an exception carrying a Status.
 */
public class StatusCarrier extends Exception {
    /**
     * No message is passed to Exception, so getMessage() returns null.
     */
    public final Status status;

    public StatusCarrier(Status status) {
        this.status = status;
    }
}
