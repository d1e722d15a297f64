/*
 * Shared base for the Handler-based forwarders: it holds the target and the Handler whose thread
 * runs delivered callbacks, checks both with ConditionChecker, and offers cancellation of
 * token-tagged tasks.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

public abstract class CallbackForwarder<Callback_T> {
    protected static final CLog.Tag TAG = new CLog.Tag("CallbackForwarder");
    protected final Handler mHandler;
    /**
     * A separate token per instance, so cancelling one forwarder never removes another forwarder's
     * tasks on a shared handler.
     */
    protected final Object mForwardToken = new Object();
    protected final Callback_T mTarget;

    public CallbackForwarder(Callback_T target, Handler handler) {
        ConditionChecker.checkNotNull(target, "target");
        ConditionChecker.checkNotNull(handler, "handler");
        this.mTarget = target;
        this.mHandler = handler;
    }

    /**
     * Removes only pending tasks posted with this token; tasks posted with plain post() carry no
     * token and stay queued, and a task already running is not stopped.
     */
    public void cancelForwardedCallbacksWithToken() {
        this.mHandler.removeCallbacksAndMessages(this.mForwardToken);
    }
}
