package com.samsung.android.camera.core2.processor.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.camera.core2.util.CLog;

/**
 * The binding to PostProcessorLoggingService: messages go to the Messenger its binder stands for,
 * and are dropped while it isn't connected.
 */
public class PostProcessorLoggingServiceConnection implements ServiceConnection {
    private static final CLog.Tag TAG = new CLog.Tag("PPLoggingServiceConnection");

    private volatile Messenger mMessenger;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mMessenger = new Messenger(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mMessenger = null;
    }

    /**
     * what is one of PostProcessorLoggingService's MSG_* codes.
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        Messenger messenger = mMessenger;
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(Message.obtain(null, what, arg1, arg2, obj));
        } catch (RemoteException e) {
            CLog.w(TAG, "sendMessage(%d) failed - %s", what, e);
        }
    }
}
