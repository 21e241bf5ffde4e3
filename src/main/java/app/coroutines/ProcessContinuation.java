package app.coroutines;

import continuations.SuspendContinuation;

public final class ProcessContinuation extends SuspendContinuation
{
    public Object result;
    public int label;

    public final SuspendingService this$0;

    public ProcessContinuation(final SuspendingService service, final SuspendContinuation continuation)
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
