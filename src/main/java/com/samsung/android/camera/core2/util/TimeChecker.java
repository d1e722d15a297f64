/*
 * Tracks whether a set duration has passed since a reference instant. TimeChecker forwards each
 * call to one ElapseTimeChecker, which keeps the duration, its unit and the System.nanoTime of the
 * last reset. Both setElapseTime and checkTime reset that reference. isElapsed measures from it.
 */
package com.samsung.android.camera.core2.util;

import java.util.concurrent.TimeUnit;

public class TimeChecker {
    private ElapseTimeChecker mElapseTimeChecker;

    public TimeChecker(long elapseTime, TimeUnit timeUnit) {
        mElapseTimeChecker = new ElapseTimeChecker(elapseTime, timeUnit);
    }

    public void checkTime() {
        mElapseTimeChecker.checkTime();
    }

    public long getElapseTime(TimeUnit timeUnit) {
        return mElapseTimeChecker.getElapseTime(timeUnit);
    }

    public boolean isElapsed() {
        return mElapseTimeChecker.isElapsed();
    }

    public void setElapseTime(long elapseTime, TimeUnit timeUnit) {
        mElapseTimeChecker.setElapseTime(elapseTime, timeUnit);
    }

    /**
     * This class is designed to check elapsing time for specific action.
     */
    public static class ElapseTimeChecker {
        /**
         * The duration stays in mTimeUnit. The measured time is converted into this unit for
         * comparison, not the other way round.
         */
        private long mElapseTime;
        private long mLastCheckTime;
        private TimeUnit mTimeUnit;

        public ElapseTimeChecker(long elapseTime, TimeUnit timeUnit) {
            setElapseTime(elapseTime, timeUnit);
        }

        public void checkTime() {
            mLastCheckTime = System.nanoTime();
        }

        public long getElapseTime(TimeUnit timeUnit) {
            ConditionChecker.checkNotNull(timeUnit, "timeUnit");
            // Converting to a coarser unit truncates, so 1500 ms read in SECONDS returns 1.
            return timeUnit.convert(mElapseTime, mTimeUnit);
        }

        public boolean isElapsed() {
            // The nanosecond gap is truncated into mTimeUnit before a strict comparison. With a
            // duration of 1 SECONDS, 1.9 s converts to 1, which is not greater than 1, so this
            // stays false until 2 full seconds have passed.
            return mTimeUnit.convert(System.nanoTime() - mLastCheckTime, TimeUnit.NANOSECONDS) > mElapseTime;
        }

        public void setElapseTime(long elapseTime, TimeUnit timeUnit) {
            ConditionChecker.checkNonnegative(elapseTime, "elapseTime");
            ConditionChecker.checkNotNull(timeUnit, "timeUnit");
            mElapseTime = elapseTime;
            mTimeUnit = timeUnit;
            // Changing the duration also restarts the measurement, so elapsed time counts from
            // this call.
            mLastCheckTime = System.nanoTime();
        }
    }
}
