/*
 * Thin StatusCarrier that wraps a given Status.
 */
package app.tasks;

import app.status.StatusCarrier;
import com.google.android.gms.common.api.Status;

public final class StatusResult extends StatusCarrier {
   public StatusResult(Status status) {
      super(status);
   }
}
