/*
 * Pending result that holds a fixed Status, given at construction, for use as a failure outcome.
 */
package app.tasks;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult extends BasePendingResult {
   public final Status status;

   public StatusPendingResult(Status status) {
      super(null);
      this.status = status;
   }

   /**
    * Ignores the status argument and returns the one stored at construction.
    */
   @Override
   public final HasStatus createFailedResult(Status status) {
      return this.status;
   }
}
