/*
 * Base class for the post-saving states. Each state shares one SavingInfoContainer, queues
 * PostSavingModule steps with addModule, and runs them in insertion order through runModules. It
 * then reports the next state through the callback. Subclasses choose which modules to queue for
 * draft, complete and cancel requests. The queue is emptied after every run, whether the run
 * succeeds or fails, so each request starts from an empty queue. processProExpertSaveOption reuses
 * that queue for a second pass that writes a DNG file through its own container.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.LinkedList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class PostSavingState {
    /**
     * A LinkedList keeps the modules in the order they were added, and they run in that order.
     */
    protected final LinkedList<PostSavingModule> mPostSavingModuleStore = new LinkedList<>();
    protected final PostSavingStateChangedCallback mPostSavingStateChangedCallback;
    protected final SavingInfoContainer mSavingInfoContainer;

    public PostSavingState(SavingInfoContainer savingInfo, PostSavingStateChangedCallback callback) {
        mSavingInfoContainer = savingInfo;
        mPostSavingStateChangedCallback = callback;
    }

    public void addModule(PostSavingModule module) {
        mPostSavingModuleStore.add(module);
    }

    public int getPpSequenceId() {
        return mSavingInfoContainer.getPpSequenceId();
    }

    abstract public StateType getStateType();

    abstract public CLog.Tag getTag();

    /**
     * Only the value 3 starts the DNG pass. Both callers check that the key is non-null before
     * calling, because intValue is invoked on the stored value.
     */
    public void processProExpertSaveOption(ExtraBundle extraBundle) {
        if (extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION).intValue() == 3) {
            // The DNG path is the result file with its extension changed to .dng. For example,
            // IMG_1.jpg becomes IMG_1.dng, with the name regenerated if that file already exists.
            File dngFile = new File(FileUtils.regenerateFileNameIfExists(FileUtils.convertFileExtension(
                    mSavingInfoContainer.getResultFile().toPath(),".dng").toString()));
            SavingInfoContainer savingInfoDng  = new SavingInfoContainer(
                    mSavingInfoContainer.getContext(), mSavingInfoContainer.getPpSequenceId(), dngFile);
            savingInfoDng.setImageBuffer(extraBundle.get(ExtraBundle.DNG_RESULT_DNG));
            savingInfoDng.setExtraBundle(extraBundle);
            // Every DNG module carries savingInfoDng as its extra container. So although
            // runModulesInternal passes mSavingInfoContainer, these modules act on the DNG
            // container.
            addModule(new PostSavingModuleSefInsert().setExtraSavingInfoContainer(savingInfoDng));
            addModule(new PostSavingModuleSecMpInsert().setExtraSavingInfoContainer(savingInfoDng));
            addModule(new PostSavingModuleImageWrite().setExtraSavingInfoContainer(savingInfoDng));
            addModule(new PostSavingModuleSecMpUpdate().setExtraSavingInfoContainer(savingInfoDng));
            // runModules has already emptied the queue, so on failure the recovery module runs by
            // itself against the DNG container.
            if (!runModules()) {
                addModule(new PostSavingModuleRecovery().setExtraSavingInfoContainer(savingInfoDng));
                runModules();
            }
            // On both paths, the DNG buffer is removed from the bundle and the DNG container's
            // buffer is cleared afterwards.
            extraBundle.remove(ExtraBundle.DNG_RESULT_DNG);
            savingInfoDng.clearImageBuffer();
        }
    }
    abstract public void recovery();

    abstract public boolean runCancel(Consumer<SavingInfoContainer> completedCallback);

    abstract public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> completedCallback);

    abstract public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> completedCallback);
    abstract public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> copiedImageBufferSupplier, Consumer<SavingInfoContainer> callback);
    /**
     * Returns false instead of throwing when a module throws an Exception, and any modules after
     * it are skipped. The finally block empties the queue so that a failed run leaves nothing
     * behind for the next request.
     */
    public boolean runModules() {
        PLog.i(getTag(), "runModules");
        boolean success = true;
        try {
            runModulesInternal();
        } catch (Exception e) {
            PLog.i(getTag(), "runModules is failed - recovery start : "+ e);
            success = false;
        } finally {
            mPostSavingModuleStore.clear();
        }
        return success;
    }

    /**
     * Every module receives the state's own container, and exceptions pass through to runModules.
     * The queue is also cleared here on success.
     */
    public void runModulesInternal() {
        PLog.i(getTag(), "runModulesInternal");
        for (PostSavingModule module : mPostSavingModuleStore) {
            PLog.i(getTag(), module.getName() + " - runModulesInternal E");
            module.runModule(mSavingInfoContainer);
            PLog.i(getTag(), module.getName() + " - runModulesInternal X");
        }
        mPostSavingModuleStore.clear();
    }

    /**
     * Reads media_id from the SecMp uri. When it is found, it builds the media uri, choosing the
     * SD or internal form from the result file's path, and broadcasts NEW_PICTURE with it. A null
     * id only logs a warning.
     */
    public void sendBroadcastNewPicture() {
        Context context = mSavingInfoContainer.getContext();
        PLog.i(getTag(), "sendBroadcastNewPicture E");
        Integer mpId = PostProcessDBHelper.getSingleColumnDataFromUri(context, mSavingInfoContainer.getSecMpUri(), "media_id", Integer.class);
        if (mpId != null) {
            boolean isSD = SDCardStorageVolManager.getInstance().isSDCardStoragePath(context, mSavingInfoContainer.getResultFile().toPath());
            Uri uri = PostProcessDBHelper.getMediaMpUriFromId(mpId, isSD);
            Intent broadcast = new Intent("android.hardware.action.NEW_PICTURE", uri);
            context.sendBroadcast(broadcast);
            PLog.i(getTag(), "sendBroadcastNewPicture X : " + mpId);
        } else {
            PLog.w(getTag(), "sendBroadcastNewPicture X - is failed (mpId is null)");
        }
    }

    public enum StateType {
        IDLE,
        DRAFT,
        PROCESSED,
        PARTIAL_PROCESSED,
        COMPLETE,
        RECOVERY,
    }
}
