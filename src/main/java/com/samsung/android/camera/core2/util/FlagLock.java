/*
 * A reentrant lock carrying a boolean flag that is only written while the lock is held.
 */
package com.samsung.android.camera.core2.util;

import java.util.concurrent.locks.ReentrantLock;

public class FlagLock extends ReentrantLock {
    private boolean mFlag;

    public FlagLock() {
        super();
    }

    public FlagLock(boolean fair) {
        super(fair);
    }

    public void enableFlag(boolean flag) {
        lock();
        try {
            mFlag = flag;
        } finally {
            unlock();
        }
    }

    /**
     * Returns true with the lock still held, so the caller must unlock; on false the lock has
     * already been released.
     */
    public boolean lockIfFlagEnabled() {
        lock();
        if (mFlag) {
            return true;
        } else {
            unlock();
            return false;
        }
    }
}
