/*
 * Holds the resume state of SuspendingService.process. invokeSuspend records the resumed result,
 * sets the sign bit of label and calls process again with a null first argument and this object.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl
{
    public Object result;
    public int label;

    public final SuspendingService owner;

    public ProcessContinuation(final SuspendingService service, final ContinuationImpl continuation)
    {
        super(continuation);
        this.owner = service;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
