/*
 * Contract for objects that accept a Listener to notify.
 */
package app.tasks;

import app.core.Listener;

public interface ListenerRegistry {
   void addListener(Listener listener);
}
