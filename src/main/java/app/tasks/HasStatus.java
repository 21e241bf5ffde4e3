/*
 * Contract for results that expose a Play services Status.
 */
package app.tasks;

import com.google.android.gms.common.api.Status;

public interface HasStatus {
   Status getStatus();
}
