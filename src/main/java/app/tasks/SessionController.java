/*
 * Contract for a controllable session. Callers configure it with an accessor and entries, start or
 * reset it, and query its state, readiness, connection, id, channels and sessions.
 */
package app.tasks;

import app.client.ClientListener;
import app.client.ServiceAccessor;
import app.common.Clock;
import app.core.Feature;
import java.util.Set;

public interface SessionController {
   boolean isActive();

   void configure(ServiceAccessor accessor, Set entries);

   Set getSessions();

   void setName(String name);

   int getState();

   boolean isReady();

   Feature[] getChannels();

   void reset();

   String getId();

   void start();

   boolean isConnected();

   void setCallback(Clock clock);

   void setListener(ClientListener listener);
}
