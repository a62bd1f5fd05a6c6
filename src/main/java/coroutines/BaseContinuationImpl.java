package coroutines;

import app.context.Continuation;
import app.coroutines.IntrinsicsKt;
import app.coroutines.Intrinsics;
import app.result.Result;
import app.result.ResultKt;

import java.io.Serializable;

/**
 * One frame of a suspended call chain. Its completion is the caller's continuation, so resuming
 * runs this frame and then passes the outcome up to each caller in turn.
 */
public abstract class BaseContinuationImpl implements Continuation<Object>, CoroutineStackFrame, Serializable {
    private Continuation<Object> completion;

    protected abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineStackFrame getCallerFrame() {
        Continuation<Object> continuation = this.completion;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    protected void releaseIntercepted() {
    }

    @Override
    public final void resumeWith(Object result) {
        Continuation continuation = this;
        // Unrolls the chain of completions iteratively instead of recursing
        do {
            DebugProbesKt.probeCoroutineResumed(continuation);
            BaseContinuationImpl frame = (BaseContinuationImpl) continuation;
            // The completion is read before invokeSuspend runs. A frame without a completion fails
            // here and is never resumed.
            continuation = frame.completion;
            Intrinsics.checkNotNull(continuation);
            try {
                Object outcome = frame.invokeSuspend(result);
                // Suspending stops the whole unroll. This frame will be resumed later, and its
                // callers get no result now.
                if (outcome == IntrinsicsKt.suspended()) {
                    return;
                }
                Result.Companion companion = Result.Companion;
                result = Result.constructorImpl(outcome);
            } catch (Throwable e) {
                Result.Companion companion = Result.Companion;
                // A thrown exception becomes a failed result for the caller instead of propagating
                // out of resumeWith.
                result = Result.constructorImpl(ResultKt.createFailure(e));
            }
            // Released only after the frame has finished, never on suspension.
            frame.releaseIntercepted();
        } while (continuation instanceof BaseContinuationImpl);
        // The first completion that is not a BaseContinuationImpl receives the final result
        // through its own resumeWith.
        continuation.resumeWith(result);
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return DebugMetadataKt.getStackTraceElement(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Continuation at ");
        StackTraceElement stackTraceElement = getStackTraceElement();
        Object location = stackTraceElement;
        // Falls back to the class name when no debug metadata gives a location.
        if (stackTraceElement == null) {
            location = getClass().getName();
        }
        sb.append(location);
        return sb.toString();
    }
}
