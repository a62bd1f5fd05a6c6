package coroutines;

import app.context.Continuation;
import app.context.ContinuationInterceptor;
import app.context.CoroutineContext;
import app.coroutines.Intrinsics;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    private CoroutineContext context;
    private transient Continuation<Object> intercepted;

    @Override
    protected void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // Nothing goes back to the interceptor if none was ever obtained, or if interception
        // returned this frame itself.
        if (!(continuation == null || continuation == this)) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        // Caching a non-null marker keeps getIntercepted from intercepting a finished frame again.
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public final Continuation<Object> getIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation != null) {
            return continuation;
        }
        ContinuationInterceptor continuationInterceptor = getContext().get(ContinuationInterceptor.Key);
        // With no interceptor, or a null interception, the frame stands in for itself. Either way
        // the result is cached.
        Continuation<Object> interceptContinuation = continuationInterceptor == null ? null : continuationInterceptor.interceptContinuation(this);
        if (interceptContinuation == null) {
            interceptContinuation = this;
        }
        this.intercepted = interceptContinuation;
        return interceptContinuation;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        // The context must be set before the frame is used.
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }
}
