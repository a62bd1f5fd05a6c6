package coroutines;

/**
 * Links suspended frames so they can be walked from callee to caller for debugging.
 */
public interface CoroutineStackFrame {
    CoroutineStackFrame getCallerFrame();

    StackTraceElement getStackTraceElement();
}
