/*
 * Pairs an IndexedAction with a Looper. The shared INSTANCE is bound to the main thread's looper.
 */
package app.tasks;

import android.os.Looper;
import app.shared.IndexedAction;

public final class MainExecutor {
   /**
    * Created once when the class loads.
    */
   public static final MainExecutor INSTANCE = new MainExecutor(new IndexedAction(25), Looper.getMainLooper());

   public final IndexedAction action;
   public final Looper looper;

   public MainExecutor(IndexedAction action, Looper looper) {
      this.action = action;
      this.looper = looper;
   }
}
