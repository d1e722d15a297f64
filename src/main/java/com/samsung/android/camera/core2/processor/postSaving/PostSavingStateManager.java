/*
 * Runs one capture's post-saving work as a state machine: six state objects share one
 * SavingInfoContainer and report transitions back through onStateChanged, which swaps the current
 * state. Each public run, cancel, recovery and clear call takes mPostSavingStateLock and forwards
 * to whatever state is current, so the outcome depends on which transition happened last. Entering
 * COMPLETE tells the owning PostSavingStateCallback that the sequence is done, while entering
 * RECOVERY or PARTIAL_PROCESSED immediately calls back into the new state. The partial-processed
 * state also gets a Condition from the same lock and a supplier for the shared GPPM manager.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import android.content.Context;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.DraftNodeChainAccessor;
import com.samsung.android.camera.core2.processor.gppm.GppmProcessingManager;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingState;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateChangedCallback;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateComplete;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateDraft;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateIdle;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStatePartialProcessed;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateProcessed;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateRecovery;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.EnumMap;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateManager implements PostSavingStateChangedCallback {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateManager.class.getSimpleName());

    /**
     * One instance per state type, built once in the constructor; onStateChanged only looks states
     * up here, so each state object is reused across transitions rather than recreated.
     */
    private final EnumMap<PostSavingState.StateType, PostSavingState> mPostSavingStateMap =
            new EnumMap<>(PostSavingState.StateType.class);

    /**
     * Non-fair lock guarding calls into the current state; the Condition handed to the
     * partial-processed state belongs to it, so that condition can only be awaited or signalled
     * while this lock is held.
     */
    private final ReentrantLock mPostSavingStateLock = new ReentrantLock(false);
    private final PostSavingStateCallback mPostSavingStateCallback;
    private final SavingInfoContainer mSavingInfoContainer;

    /**
     * Starts at IDLE or DRAFT depending on the constructor and is replaced only in onStateChanged.
     */
    private PostSavingState mCurrentPostSavingModuleState;

    /**
     * Builds a fresh container from the context, id and file, and starts in IDLE.
     */
    public PostSavingStateManager(Context context, int ppSequenceId, File resultFile,
                                  PostSavingStateCallback postSavingStateCallback,
                                  DraftNodeChainAccessor draftNodeChainAccessor,
                                  Supplier<GppmProcessingManager> gppmProcessingManagerSupplier) {
        mSavingInfoContainer = new SavingInfoContainer(context, ppSequenceId, resultFile);
        mPostSavingStateCallback = postSavingStateCallback;
        initPostSavingStateMap(mSavingInfoContainer, draftNodeChainAccessor, gppmProcessingManagerSupplier);

        mCurrentPostSavingModuleState = mPostSavingStateMap.get(PostSavingState.StateType.IDLE);
    }

    /**
     * Reuses a container prepared elsewhere, so its id, buffer and paths carry over, and starts
     * directly in DRAFT instead of IDLE.
     */
    public PostSavingStateManager(PostSavingStateCallback postSavingStateCallback,
                                  SavingInfoContainer savingInfoContainer,
                                  DraftNodeChainAccessor draftNodeChainAccessor,
                                  Supplier<GppmProcessingManager> gppmProcessingManagerSupplier) {
        mSavingInfoContainer = savingInfoContainer;
        mPostSavingStateCallback = postSavingStateCallback;
        initPostSavingStateMap(mSavingInfoContainer, draftNodeChainAccessor, gppmProcessingManagerSupplier);

        mCurrentPostSavingModuleState = mPostSavingStateMap.get(PostSavingState.StateType.DRAFT);
    }

    /**
     * Every state receives this manager as its state-changed callback and the same container, so
     * data stored by one state is visible to the next.
     */
    private void initPostSavingStateMap(SavingInfoContainer savingInfoContainer,
                                        DraftNodeChainAccessor draftNodeChainAccessor,
                                        Supplier<GppmProcessingManager> gppmProcessingManagerSupplier) {
        mPostSavingStateMap.put(PostSavingState.StateType.IDLE, new PostSavingStateIdle(savingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.DRAFT, new PostSavingStateDraft(savingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.PROCESSED, new PostSavingStateProcessed(savingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.PARTIAL_PROCESSED, new PostSavingStatePartialProcessed(
                savingInfoContainer, this, mPostSavingStateLock.newCondition(), gppmProcessingManagerSupplier));
        mPostSavingStateMap.put(PostSavingState.StateType.COMPLETE, new PostSavingStateComplete(savingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.RECOVERY, new PostSavingStateRecovery(savingInfoContainer, this, draftNodeChainAccessor));
    }

    /**
     * Delegates to the current state under the lock; the boolean is whatever that state returns
     * for a draft request.
     */
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle,
                            Consumer<SavingInfoContainer> sendCommandCallback) {
        mPostSavingStateLock.lock();
        try {
            return mCurrentPostSavingModuleState.runDraft(imageBuffer, extraBundle, sendCommandCallback);
        } finally {
            mPostSavingStateLock.unlock();
        }
    }

    /**
     * Same as the other overload but also passes a supplier for a previous image; this one is also
     * synchronized on the manager object, so it holds both the monitor and mPostSavingStateLock.
     */
    public synchronized boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> preImageSupplier,
                                         Consumer<SavingInfoContainer> sendCommandCallback) {
        mPostSavingStateLock.lock();
        try {
            return mCurrentPostSavingModuleState.runDraft(imageBuffer, extraBundle, preImageSupplier, sendCommandCallback);
        } finally {
            mPostSavingStateLock.unlock();
        }
    }

    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle,
                               Consumer<SavingInfoContainer> sendCommandCallback) {
        mPostSavingStateLock.lock();
        try {
            return mCurrentPostSavingModuleState.runComplete(imageBuffer, extraBundle, sendCommandCallback);
        } finally {
            mPostSavingStateLock.unlock();
        }
    }

    /**
     * Cancel is routed to the current state like the run calls, so its effect differs from state
     * to state.
     */
    public boolean runCancel(Consumer<SavingInfoContainer> sendCommandCallback) {
        mPostSavingStateLock.lock();
        try {
            return mCurrentPostSavingModuleState.runCancel(sendCommandCallback);
        } finally {
            mPostSavingStateLock.unlock();
        }
    }

    public void recovery() {
        mPostSavingStateLock.lock();
        try {
            mCurrentPostSavingModuleState.recovery();
        } finally {
            mPostSavingStateLock.unlock();
        }
    }

    /**
     * Releases only the container's image buffer; the current state is left unchanged.
     */
    public void clear() {
        mPostSavingStateLock.lock();
        try {
            PLog.i(TAG, "PostSavingStateManager clear");
            mSavingInfoContainer.clearImageBuffer();
        } finally {
            mPostSavingStateLock.unlock();
        }
    }

    public SavingInfoContainer getSavingInfoContainer() {
        return mSavingInfoContainer;
    }

    /**
     * Reads the current state without taking the lock.
     */
    public String getCurrentPostSavingStateName() {
        return mCurrentPostSavingModuleState.getStateType().name();
    }

    /**
     * Called by the state objects to move to postSavingStateType; the log reads the old state
     * before the lookup replaces it. Transitions to IDLE, DRAFT or PROCESSED only switch the
     * state, while the others trigger the follow-up work below.
     */
    @Override
    public void onStateChanged(PostSavingState.StateType postSavingStateType) {
        PLog.i(TAG, "postSavingStateChanged(ppSequenceId:" + mCurrentPostSavingModuleState.getPpSequenceId() + ")  E : " +
                mCurrentPostSavingModuleState.getStateType().name() + "->" + postSavingStateType.name());
        mCurrentPostSavingModuleState = mPostSavingStateMap.get(postSavingStateType);
        switch (postSavingStateType) {
            case COMPLETE: {
                // The group's onStateDone removes this manager from its store and clears the image
                // buffer, so later calls for this id are rejected there.
                mPostSavingStateCallback.onStateDone(mSavingInfoContainer.getPpSequenceId());
                break;
            }
            case RECOVERY: {
                // Starts recovery at once on the newly current recovery state; the Optional only
                // guards against a missing map entry.
                Optional.ofNullable(mCurrentPostSavingModuleState).ifPresent(PostSavingState::recovery);
                break;
            }
            case PARTIAL_PROCESSED: {
                SavingInfoContainer savingInfoContainer = getSavingInfoContainer();
                // Replays completion right away with the buffer and bundle already saved in the
                // container, passing no command callback.
                mCurrentPostSavingModuleState.runComplete(savingInfoContainer.getImageBuffer(),
                        savingInfoContainer.getExtraBundle(), null);
                break;
            }
        }
        PLog.i(TAG, "postSavingStateChanged  X");
    }
}
