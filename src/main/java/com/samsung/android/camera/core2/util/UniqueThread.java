/*
 * Ties threads to names through a static map, locked on itself, from each name to a
 * UniqueThreadGroup. The group holds the running thread and any queued ones in arrival order.
 * start uses the thread's policy to either drop a second thread with a busy name or queue it,
 * optionally interrupting the group first. Each thread body runs through runAndFinish. Its finally
 * step removes the thread from the group, starts the next queued one and drops the map entry once
 * the group is empty.
 */
package com.samsung.android.camera.core2.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Thread of which only one with the same name runs at a time; the others are ignored or queued.
 */
public class UniqueThread extends Thread {
    private static final CLog.Tag TAG = new CLog.Tag("UniqueThread");
    /**
     * An entry is removed as soon as finishThread reports its group empty, so a name absent from
     * the map is free.
     */
    private static final Map<String, UniqueThreadGroup> UNIQUE_THREAD_GROUP_MAP = new HashMap<>();

    /**
     * Defaults to IGNORE, so without setRunningThreadPolicy a start under a busy name does
     * nothing.
     */
    private RunningThreadPolicy mRunningThreadPolicy = RunningThreadPolicy.IGNORE;

    private UniqueThread(Runnable target, String name) {
        // Wrapping the target puts the cleanup on the new thread itself, so finishCurrentThread
        // can find the group through Thread.currentThread().
        super(() -> runAndFinish(target), name);
    }

    /**
     * Defines what happens when a thread which has the same name is already running.
     */
    public enum RunningThreadPolicy {
        IGNORE,
        APPEND,
        APPEND_AND_INTERRUPT
    }

    public static CLog.Tag getTag() {
        return TAG;
    }

    public static UniqueThread create(Runnable target, String threadName) {
        return new UniqueThread(target, threadName);
    }

    /**
     * The finally block makes a task that throws still release its name and hand over to the next
     * queued thread. Without it, the name would stay blocked.
     */
    public static void runAndFinish(Runnable target) {
        try {
            target.run();
        } finally {
            finishCurrentThread();
        }
    }

    /*
     * Removes the current thread from its group and starts the next thread of the group, if any.
     */
    private static void finishCurrentThread() {
        Thread finishedThread = Thread.currentThread();
        CLog.d(TAG, "%s is finished", finishedThread);
        synchronized (UNIQUE_THREAD_GROUP_MAP) {
            // The lookup goes by the thread's current name, so renaming a thread after it starts
            // would miss its group.
            UniqueThreadGroup uniqueThreadGroup = UNIQUE_THREAD_GROUP_MAP.get(finishedThread.getName());
            if (uniqueThreadGroup != null && uniqueThreadGroup.finishThread(finishedThread)) {
                UNIQUE_THREAD_GROUP_MAP.remove(finishedThread.getName());
            }
        }
    }

    /*
     * Starts the thread without checking the thread group.
     * Each UniqueThread instance can be started only once.
     */
    private void forceStart() {
        CLog.d(TAG, "%s is started(internally)", this);
        // Calls Thread.start directly. The overridden start would find the group already present
        // and drop or re-queue this thread.
        super.start();
    }

    public void setRunningThreadPolicy(RunningThreadPolicy policy) {
        mRunningThreadPolicy = policy;
    }

    @Override
    public void start() {
        final String threadName = getName();
        RunningThreadPolicy policy = mRunningThreadPolicy;
        synchronized (UNIQUE_THREAD_GROUP_MAP) {
            // A null policy makes this switch throw NullPointerException before the map changes.
            switch (policy) {
                case APPEND:
                case APPEND_AND_INTERRUPT:
                    // putIfAbsent tests and registers in one step. A null result means this thread
                    // created the group and may start now. A non-null result means a group exists,
                    // and this thread is queued instead.
                    UniqueThreadGroup appendedUniqueThreadGroup =
                            UNIQUE_THREAD_GROUP_MAP.putIfAbsent(threadName, new UniqueThreadGroup(threadName, this));
                    if (appendedUniqueThreadGroup != null) {
                        // With APPEND_AND_INTERRUPT, every member already in the group, running or
                        // queued, is interrupted before this thread is added. The thread is
                        // started later by finishThread.
                        appendedUniqueThreadGroup.addThread(this, RunningThreadPolicy.APPEND_AND_INTERRUPT == policy);
                        CLog.d(TAG, "%s is appended, already the thread which has the same name was started", this);
                        return;
                    }
                    break;
                case IGNORE:
                    UniqueThreadGroup ignoredOrReplacedUniqueThread =
                            UNIQUE_THREAD_GROUP_MAP.putIfAbsent(threadName, new UniqueThreadGroup(threadName, this));
                    // The thread is neither started nor recorded, so it can be started again once
                    // the name is free.
                    if (ignoredOrReplacedUniqueThread != null) {
                        CLog.d(TAG, "starting %s is ignored, already the thread which has the same name was started", this);
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        CLog.d(TAG, "%s is started", this);
        // Runs outside the lock. The thread is already registered, so a same-name start in between
        // sees the group.
        super.start();
    }

    public static class UniqueThreadGroup {
        /**
         * Insertion order makes queued threads start in the order of their start calls. Adding the
         * same thread twice has no effect.
         */
        private final Set<UniqueThread> mThreads = new LinkedHashSet<>();
        private final String mUniqueName;

        public UniqueThreadGroup(String uniqueName, UniqueThread firstThread) {
            mUniqueName = uniqueName;
            mThreads.add(firstThread);
        }

        public static void restartThread(UniqueThread t) {
            try {
                t.forceStart();
            } catch (IllegalThreadStateException e) {
                // Errors are logged instead of thrown, so the finishing thread's cleanup
                // completes.
                CLog.e(getTag(), "%s can't be started again", t);
            }
        }

        public static boolean isSameThread(Thread source, UniqueThread target) {
            return target.getId() == source.getId();
        }

        public static void interruptThread(UniqueThread t) {
            try {
                // A throw from interrupt, such as SecurityException, is swallowed so the remaining
                // members are still interrupted.
                t.interrupt();
            } catch (Exception e) {
                // suppress
            }
        }

        public void addThread(UniqueThread newThread, boolean needForcefullyInterruptThreads) {
            if (needForcefullyInterruptThreads) {
                mThreads.forEach(UniqueThreadGroup::interruptThread);
            }
            mThreads.add(newThread);
        }

        public boolean finishThread(Thread finishedThread) {
            // Matches are collected to a list first, because removing from mThreads while
            // streaming over it would throw ConcurrentModificationException.
            mThreads.stream().filter(t -> isSameThread(finishedThread, t)).collect(Collectors.toList()).forEach(mThreads::remove);
            mThreads.stream().findFirst().ifPresent(UniqueThreadGroup::restartThread);
            // Suppose A is running and B and C are queued. A's finish removes A, starts B and
            // returns false. After C finishes, this returns true and the caller drops the map
            // entry.
            return mThreads.isEmpty();
        }

        public String getUniqueName() {
            return mUniqueName;
        }
    }
}
