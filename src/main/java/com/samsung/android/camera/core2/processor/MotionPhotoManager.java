/*
 * Process-wide singleton that binds a motion photo composer, reserves a composer request id for
 * each picture sequence, and stores composed files. store blocks until the composer reports
 * completion or cancellation, or until a timeout. onCreate binds the holder and clears the
 * per-sequence state. prepareMotionPhotoPPP maps a ppSequenceId to the id returned by
 * prepareStore, store hands the file to the composer and waits on a Condition for that request,
 * and onInfo signals that Condition from the composer callback. mLock guards the holder, the
 * condition depot and the canceled list. onDestroy releases the holder, after which prepare and
 * store return early.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.samsung.android.apex.motionphoto.composer.SemMotionPhotoComposer;
import com.samsung.android.apex.motionphoto.composer.SemMotionPhotoComposerHolder;
import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MotionPhotoManager implements SemMotionPhotoComposer.OnInfoListener {
    private static final CLog.Tag TAG = new CLog.Tag(MotionPhotoManager.class.getSimpleName());

    private static final String MOTION_PHOTO_COMPOSER_REF_TAG = "CameraMotionPhotoComposerReferenceTag";
    private static final int MOTION_PHOTO_COMPLETE_TIMEOUT_MILLIS = 10000;

    /**
     * Maps a request id to the Condition its store call waits on. An entry is added just before
     * the composer is given the bundle and removed once the wait ends.
     */
    private final LongSparseArray<Condition> mStoreCompletedConditionDepot = new LongSparseArray<>();
    /**
     * A ConcurrentHashMap because getRequestId and isMotionPhotoEnabled read it without mLock.
     * Entries are added by prepareMotionPhotoPPP and removed only by init's clear.
     */
    private final Map<Integer, Long> mMotionPhotoInfoMap = new ConcurrentHashMap<>();
    /**
     * Request ids that the composer reported as canceled. store checks for its own id here and
     * removes it.
     */
    private final ArrayList<Long> mStoreCanceledList = new ArrayList<>();

    private ReentrantLock mLock = new ReentrantLock();
    private SemMotionPhotoComposerHolder mMotionPhotoComposerHolder = null;

    private static final String DB_SEF_TYPE = "sef_file_type";
    private static final int MOTION_PHOTO_DATA = 0xA30;

    /**
     * The JVM creates INSTANCE when LazyHolder is first initialized, which happens on the first
     * getInstance call, so creation is lazy and happens once.
     */
    public static class LazyHolder {
        private static final MotionPhotoManager INSTANCE = new MotionPhotoManager();

        private LazyHolder() {
        }
    }

    public static MotionPhotoManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Called from onCreate under mLock. It keeps any bound holder but drops every mapping, so ids
     * from an earlier session then report -1 and not enabled.
     */
    private void init() {
        CLog.i(TAG, "init");

        mMotionPhotoInfoMap.clear();
        mStoreCanceledList.clear();
    }

    /**
     * Returns -1 when no request id was prepared for the sequence.
     */
    public long getRequestId(int ppSequenceId) {
        return Optional.ofNullable(mMotionPhotoInfoMap.get(ppSequenceId)).orElse(-1L);
    }

    /**
     * Returns whether or not the motion photo is enabled.
     *
     * @param ppSequenceId The id of a sequence for picture.
     * @return true if the motion photo mode of the sequence is enabled.
     */
    public boolean isMotionPhotoEnabled(int ppSequenceId) {

        if (ppSequenceId < 0) {
            CLog.e(TAG, "isMotionPhotoEnabled -  Invalid sequence id(" + ppSequenceId + ")");
            return false;
        }

        // True once prepareMotionPhotoPPP has recorded a non-negative request id for the sequence.
        return mMotionPhotoInfoMap.get(ppSequenceId) != null;
    }

    public void onCreate() {
        CLog.i(TAG, "onCreate");
        mLock.lock();
        try {
            // A repeated onCreate reuses the holder that is already bound instead of binding
            // again, but init still clears the state.
            if (mMotionPhotoComposerHolder == null) {
                mMotionPhotoComposerHolder = SemMotionPhotoComposerHolder.bindComposerWithTag(MOTION_PHOTO_COMPOSER_REF_TAG);
                mMotionPhotoComposerHolder.setOnInforListener(this);
            }
            init();
        } finally {
            mLock.unlock();
        }
    }

    public void onDestroy() {
        CLog.i(TAG, "onDestroy");
        mLock.lock();
        try {
            if (mMotionPhotoComposerHolder != null) {
                // The listener is cleared before release and the field is set to null, so later
                // prepare and store calls see a released holder and return.
                mMotionPhotoComposerHolder.setOnInforListener(null);
                mMotionPhotoComposerHolder.release();
                mMotionPhotoComposerHolder = null;
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onInfo(int what, int ext1, int ext2, Object data) {
        CLog.i(TAG, "onInfo - what " + what + " ext1 " + ext1 + " data " + data);
        // Taking mLock here is needed because a Condition from a ReentrantLock may only be
        // signalled while that lock is held. store's await gives up the lock while it waits, which
        // lets this callback get in.
        mLock.lock();
        try {
            if (what == 10010) { // store completed
                long requestId = ((Bundle) data).getLong("id");

                Condition storeCompletedCondition = mStoreCompletedConditionDepot.get(requestId);
                if (storeCompletedCondition != null) {
                    storeCompletedCondition.signal();
                } else {
                    CLog.w(TAG, "APEX_INFO_STORE_COMPLETED : storeCompletedCondition is null");
                }
            } else if (what == 10011) { // store canceled
                long requestId = ((Bundle) data).getLong("id");

                Condition storeCompletedCondition = mStoreCompletedConditionDepot.get(requestId);
                if (storeCompletedCondition != null) {
                    CLog.w(TAG, "APEX_INFO_STORE_CANCELED : req id - " + requestId);
                    // The cancellation is recorded before the signal, so store sees it as soon as
                    // it wakes.
                    mStoreCanceledList.add(requestId);
                    storeCompletedCondition.signal();
                } else {
                    CLog.w(TAG, "APEX_INFO_STORE_CANCELED : storeCompletedCondition is null");
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    public void prepareMotionPhotoPPP(int ppSequenceId, long dateTaken, int imageFormat, Location location) {
        mLock.lock();
        try {
            if (mMotionPhotoComposerHolder != null) {
                long requestId = mMotionPhotoComposerHolder.prepareStore(imageFormat, dateTaken, location);
                // A negative id means prepareStore failed. Nothing is mapped, so a later store for
                // this sequence returns false.
                if (requestId < 0) {
                    CLog.e(TAG, "prepareMotionPhotoPPP - prepareMotionPhoto failed (" + ppSequenceId + ")");
                    return;
                }

                mMotionPhotoInfoMap.put(ppSequenceId, requestId);
                CLog.i(TAG, "prepareMotionPhotoPPP - " + ppSequenceId + "," + requestId + "," + imageFormat);
            } else {
                CLog.e(TAG, "prepareMotionPhotoPPP - Returned, because mMotionPhotoComposerHolder is already released (" + ppSequenceId + ")");
            }
        } catch (RemoteException e) {
            CLog.e(TAG, "prepareMotionPhotoPPP - prepareMotionPhoto failed (" + ppSequenceId + ") : " + e);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Example: if sequence 3 is mapped to request 42, the bundle gets id 42 and the caller waits
     * up to 10000 ms. The method returns true once the composer has the bundle, even if the wait
     * times out or the store is canceled. It returns false for a negative id, a missing mapping, a
     * released holder, or a RemoteException or InterruptedException.
     */
    public boolean store(int ppSequenceId, ContentValues values, Bundle bundle) {
        boolean result = false;

        if (ppSequenceId < 0) {
            CLog.e(TAG, "store - invalid ppSequenceId : " + ppSequenceId);
            return false;
        }

        mLock.lock();
        try {
            long requestId = Optional.ofNullable(mMotionPhotoInfoMap.get(ppSequenceId)).orElse(-1L);
            if (requestId < 0) {
                CLog.e(TAG, "store - mp info is not exist (" + ppSequenceId + ")");
                return false;
            }

            if (mMotionPhotoComposerHolder == null) {
                CLog.e(TAG, "store - Returned, because mMotionPhotoComposerHolder is already released (" + ppSequenceId + "," + requestId + ")");
                return false;
            } else {
                CLog.i(TAG, "store E - " + ppSequenceId + "," + requestId);
            }

            String filePath = values.getAsString(MediaStore.Files.FileColumns.DATA);
            // The Condition comes from mLock and is registered under the request id before the
            // bundle is handed over, so onInfo can find it by the id it reports.
            Condition storeCompletedCondition = mLock.newCondition();
            mStoreCompletedConditionDepot.put(requestId, storeCompletedCondition);
            bundle.putLong("id", requestId);
            bundle.putParcelable("key-value", values);
            bundle.putString("writable-path", filePath);
            bundle.putBoolean("skip-db-update", true);
            mMotionPhotoComposerHolder.store(bundle);
            CLog.i(TAG, "store - wait ...");
            // await releases mLock while it waits and takes it back before returning. A timeout is
            // only logged, and the method goes on.
            if (!storeCompletedCondition.await(MOTION_PHOTO_COMPLETE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                CLog.w(TAG, "store - wait timeout");
            }
            // A long cannot narrow to int, so remove boxes it and uses the remove(Object)
            // overload. This deletes the id itself, not an element at that index.
            if (mStoreCanceledList.contains(requestId)) {
                CLog.w(TAG, "store - canceled");
                mStoreCanceledList.remove(requestId);
            } else {
                // The SEF type is set for every store that was not canceled, including one whose
                // wait timed out.
                values.put(DB_SEF_TYPE, MOTION_PHOTO_DATA);
            }

            mStoreCompletedConditionDepot.remove(requestId);
            result = true;
        } catch (RemoteException | InterruptedException e) {
            CLog.e(TAG, "store - store failed : " + e);
        } finally {
            mLock.unlock();
        }

        CLog.i(TAG, "store X");
        return result;
    }
}
