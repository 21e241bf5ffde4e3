package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl
{
    public Object result;
    public int label;

    public final SuspendingService this$0;

    public ProcessContinuation(final SuspendingService service, final ContinuationImpl continuation)
    {
        super(continuation);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit marks a resume, so process continues from the saved label instead of
        // starting again.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.process(null, this);
    }
}
