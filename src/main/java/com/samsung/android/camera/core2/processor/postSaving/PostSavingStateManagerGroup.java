/*
 * Keeps one PostSavingStateManager per ppSequenceId in a concurrent map and routes each run,
 * cancel and recovery request to the manager for that id, returning false or doing nothing when
 * none is stored. Managers are created in IDLE or, from a prepared container, in DRAFT, and each
 * receives this group as its completion callback. When a manager reports COMPLETE, onStateDone
 * removes it and frees its image buffer. A single GppmProcessingManager is shared by all managers
 * through GppmManagerSupplier, and lookups by media URI scan the stored containers.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.DraftNodeChainAccessor;
import com.samsung.android.camera.core2.processor.gppm.GppmProcessingManager;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateManagerGroup implements PostSavingStateCallback {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateManagerGroup.class.getSimpleName());

    private final Context mContext;
    /**
     * A ConcurrentHashMap, so the URI lookups can stream over the values while entries are added
     * or removed, seeing a weakly consistent view.
     */
    private final Map<Integer, PostSavingStateManager> mPostSavingStateManagerStore = new ConcurrentHashMap<>();
    /**
     * One manager for the whole group, created eagerly; it is started only through
     * getGppmProcessingManager.
     */
    private final GppmProcessingManager mGppmProcessingManager = new GppmProcessingManager();

    public PostSavingStateManagerGroup(Context context) {
        mContext = context;
    }

    /**
     * A later create with the same ppSequenceId replaces the stored manager.
     */
    public void createPostSavingState(int ppSequenceId, File resultFile,
                                      DraftNodeChainAccessor draftNodeChainAccessor) {
        PLog.i(TAG, "createPostSavingState - ppSequenceId : " + ppSequenceId + ", state : IDLE");
        mPostSavingStateManagerStore.put(ppSequenceId,
                new PostSavingStateManager(mContext, ppSequenceId, resultFile, this, draftNodeChainAccessor,
                        new GppmManagerSupplier(this, GppmManagerSupplier.GET_GPPM_MANAGER)));
    }

    /**
     * The manager starts in DRAFT around the given container; the container's own id is not
     * checked against ppSequenceId.
     */
    public void createDraftPostSavingState(int ppSequenceId, SavingInfoContainer savingInfoContainer,
                                           DraftNodeChainAccessor draftNodeChainAccessor) {
        PLog.i(TAG, "createDraftPostSavingState - ppSequenceId : " + ppSequenceId + ", state : DRAFT");
        mPostSavingStateManagerStore.put(ppSequenceId,
                new PostSavingStateManager(this, savingInfoContainer, draftNodeChainAccessor,
                        new GppmManagerSupplier(this, GppmManagerSupplier.GET_DRAFT_GPPM_MANAGER)));
    }

    public void destroyGppmProcessingManager() {
        mGppmProcessingManager.stop();
    }

    /**
     * Calls start on every request, so each supplier get starts the manager before handing it out;
     * destroyGppmProcessingManager stops it.
     */
    public GppmProcessingManager getGppmProcessingManager() {
        mGppmProcessingManager.start(mContext);
        return mGppmProcessingManager;
    }

    /**
     * Matches on each container's own id rather than the map key, and returns null both when no
     * container matches and when the match has no URI yet.
     */
    public Uri getSecMpUriFromSequenceId(int ppSequenceId) {
        return mPostSavingStateManagerStore.values()
                .stream()
                .map(PostSavingStateManager::getSavingInfoContainer)
                .filter(savingInfoContainer -> savingInfoContainer.getPpSequenceId() == ppSequenceId)
                .findFirst()
                .map(SavingInfoContainer::getSecMpUri)
                .orElse(null);
    }

    /**
     * Compares secMpId with the last path segment of each stored URI, so a URI ending in segment
     * 42 matches secMpId "42"; containers without a URI are skipped first, and -1 means no match.
     */
    public int getPpSequenceIdFromSecMpId(String secMpId) {
        return mPostSavingStateManagerStore.values()
                .stream()
                .map(PostSavingStateManager::getSavingInfoContainer)
                .filter(savingInfoContainer -> savingInfoContainer.getSecMpUri() != null)
                .filter(savingInfoContainer -> Objects.equals(secMpId, savingInfoContainer.getSecMpUri().getLastPathSegment()))
                .findFirst()
                .map(SavingInfoContainer::getPpSequenceId)
                .orElse(-1);
    }

    /**
     * Returns false when no manager exists for the id, which includes sequences already removed by
     * onStateDone.
     */
    public boolean runDraft(int ppSequenceId, ImageBuffer imageBuffer, ExtraBundle extraBundle,
                            Consumer<SavingInfoContainer> sendCommandCallback) {
        PostSavingStateManager postSavingStateManager = mPostSavingStateManagerStore.get(ppSequenceId);
        if (postSavingStateManager == null) {
            return false;
        }

        PLog.i(TAG, "runDraft - ppSequenceId : " + ppSequenceId
                + ", state : " + postSavingStateManager.getCurrentPostSavingStateName());
        return postSavingStateManager.runDraft(imageBuffer, extraBundle, sendCommandCallback);
    }

    /**
     * Passes the previous-image supplier through to the manager's synchronized overload.
     */
    public boolean runDraft(int ppSequenceId, ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> preImageSupplier,
                            Consumer<SavingInfoContainer> sendCommandCallback) {
        PostSavingStateManager postSavingStateManager = mPostSavingStateManagerStore.get(ppSequenceId);
        if (postSavingStateManager == null) {
            return false;
        }

        PLog.i(TAG, "runDraft - ppSequenceId : " + ppSequenceId
                + ", state : " + postSavingStateManager.getCurrentPostSavingStateName());
        return postSavingStateManager.runDraft(imageBuffer, extraBundle, preImageSupplier, sendCommandCallback);
    }

    public boolean runComplete(int ppSequenceId, ImageBuffer imageBuffer, ExtraBundle extraBundle,
                               Consumer<SavingInfoContainer> sendCommandCallback) {
        PostSavingStateManager postSavingStateManager = mPostSavingStateManagerStore.get(ppSequenceId);
        if (postSavingStateManager == null) {
            return false;
        }

        PLog.i(TAG, "runComplete - ppSequenceId : " + ppSequenceId
                + ", state : " + postSavingStateManager.getCurrentPostSavingStateName());
        return postSavingStateManager.runComplete(imageBuffer, extraBundle, sendCommandCallback);
    }

    public boolean runCancel(int ppSequenceId, Consumer<SavingInfoContainer> sendCommandCallback) {
        PostSavingStateManager postSavingStateManager = mPostSavingStateManagerStore.get(ppSequenceId);
        if (postSavingStateManager == null) {
            return false;
        }

        PLog.i(TAG, "runCancel - ppSequenceId : " + ppSequenceId
                + ", state : " + postSavingStateManager.getCurrentPostSavingStateName());
        return postSavingStateManager.runCancel(sendCommandCallback);
    }

    /**
     * Unknown ids are ignored silently, unlike the run methods, which report false.
     */
    public void recovery(int ppSequenceId) {
        Optional.ofNullable(mPostSavingStateManagerStore.get(ppSequenceId))
                .ifPresent(pssm -> recoverForSequence(ppSequenceId, pssm));
    }

    private static void recoverForSequence(int ppSequenceId, PostSavingStateManager pssm) {
        PLog.i(TAG, "recovery - ppSequenceId : " + ppSequenceId
                + ", state : " + pssm.getCurrentPostSavingStateName());
        pssm.recovery();
    }

    /**
     * Removing before clearing means no new request can reach this manager once it is done; an id
     * with no entry is only logged.
     */
    @Override
    public void onStateDone(int ppSequenceId) {
        PLog.i(TAG, "onStateDone : " + ppSequenceId);
        Optional<PostSavingStateManager> savedPostSavingStateManager = Optional.ofNullable(
                mPostSavingStateManagerStore.remove(ppSequenceId));

        savedPostSavingStateManager.ifPresent(PostSavingStateManager::clear);
    }
}
