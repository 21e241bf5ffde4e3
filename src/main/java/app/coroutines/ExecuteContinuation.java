/*
 * Holds the suspended state of SuspendingOperation.execute, namely a captured handle, a spilled
 * int, the last resumed result and a state label. Resuming hands this object back to execute.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import state.Handle;

public final class ExecuteContinuation extends ContinuationImpl
{
    public Handle capturedHandle;
    public int spilledInt;
    public Object result;
    public int label;

    public final SuspendingOperation owner;

    public ExecuteContinuation(final SuspendingOperation operation, final ContinuationImpl continuation)
    {
        super(continuation);
        this.owner = operation;
    }

    @Override
    public final Object invokeSuspend(final Object result)
    {
        this.result = result;
        // Sets the sign bit of label and leaves its low bits as they are, then re-enters execute
        // with a null first argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
