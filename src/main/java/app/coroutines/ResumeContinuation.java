/*
 * Continuation for a suspendable task: each resume stores the incoming value, sets the top bit of
 * label, and re-enters the owning task's execute with this same object.
 */
package app.coroutines;

import app.work.SuspendTask;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final SuspendTask owner;

   public ResumeContinuation(SuspendTask owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * The return value is whatever owner.execute returns for this continuation. That lets execute
    * read result and label and pick up where it stopped.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // mark the state machine as resumed
      this.label |= Integer.MIN_VALUE;
      return this.owner.execute(this);
   }
}
