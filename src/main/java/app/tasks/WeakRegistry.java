/*
 * Process-wide set whose entries are held weakly through WeakHashMap keys.
 */
package app.tasks;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class WeakRegistry {
   public static final Set registry = Collections.newSetFromMap(new WeakHashMap());
}
