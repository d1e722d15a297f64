package errorlog;

import android.content.Context;

/**
 * Holds the context whose system settings TaskWrapper.isErrorLogAgreed reads the error-log consent
 * from.
 */
public final class ContextHolder {
    public Context context;
}
