/*
 * Keeps one process-wide holder of a shared-preferences file, created on first request under a
 * class-level lock so concurrent callers get the same instance.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

import app.common.Preconditions;

public final class SignInPrefs {
    public static SignInPrefs instance;
    public static final ReentrantLock classLock = new ReentrantLock();
    public final ReentrantLock lock = new ReentrantLock();
    public final SharedPreferences prefs;

    public SignInPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    // Lazily creates the shared instance, bound to the application context.
    public static SignInPrefs getInstance(Context context) {
        Preconditions.checkNotNull(context);
        ReentrantLock reentrantLock = classLock;
        reentrantLock.lock();
        try {
            if (instance == null) {
                instance = new SignInPrefs(context.getApplicationContext());
            }
            return instance;
        } finally {
            // Unlocked in finally so an exception from the constructor does not leave the class
            // lock held.
            reentrantLock.unlock();
        }
    }
}
