package com.samsung.android.camera.core2.processor;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainConfiguration;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

/**
 * One step of a picture-processing sequence: the data of that step, what it is used for and the
 * sequence's settings at the time it was issued. ProcessRequestImpl is the implementation.
 */
public interface ProcessRequest<Data_T> {
    void discardErrorUsage();

    CamCapability getCamCapability();

    int getCurrentProcessCount();

    Data_T getData();

    int getDsExtraInfo();

    int getDsMode();

    Integer getError();

    String getErrorReason();

    ExtraBundle getExtraBundle();

    NodeChainConfiguration getNodeChainConfiguration();

    int getPpSequenceId();

    ProcessType getProcessType();

    int getResultFormat();

    int getTotalProcessCount();

    Usage getUsage();

    /**
     * Where a sequence is processed. The type ids are what ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE
     * carries (ExtraBundle.PROCESS_TYPE_IMMEDIATE_PROCESS, PROCESS_TYPE_POST_PROCESS).
     */
    enum ProcessType {
        SINGLE_PROCESS(0),
        IMMEDIATE_PROCESS(ExtraBundle.PROCESS_TYPE_IMMEDIATE_PROCESS),
        POST_PROCESS(ExtraBundle.PROCESS_TYPE_POST_PROCESS);

        private final int mTypeId;

        ProcessType(int typeId) {
            mTypeId = typeId;
        }

        public int getTypeId() {
            return mTypeId;
        }
    }

    /**
     * What the data of a request is for.
     */
    enum Usage {
        RESOURCE_IMAGE,
        DRAFT_RESOURCE_IMAGE,
        DRAFT_IMAGE,
        ERROR,
        DISCARDED_ERROR
    }

    /**
     * A whole processing sequence that hands out its requests one by one.
     */
    interface Sequence<Data_T> {
        Sequence<Data_T> collect();

        ProcessRequest<Data_T> errorRequest(int error, String errorReason);

        <T> T get(ExtraBundle.Key<T> key);

        int getCurrentProcessCount();

        int getCurrentSequenceCount();

        int getDsExtraInfo();

        int getDsMode();

        DynamicShotInfo getDynamicShotInfo();

        int getError();

        String getErrorReason();

        int getId();

        ProcessType getProcessType();

        int getResultFormat();

        Size getResultSize();

        int getTotalProcessCount();

        int getTotalSequenceCount();

        boolean isCollectionCompleted();

        boolean isDone();

        boolean isError();

        boolean isInvalid();

        boolean needDepth();

        ProcessRequest<Data_T> nextRequest(Usage usage, Data_T data, CamCapability camCapability);

        void remove(ExtraBundle.Key key);

        <T> T set(ExtraBundle.Key<T> key, T value);

        <T extends BufferBase> boolean setBufferAsSingleUseFile(ExtraBundle.Key<T> key, T value);

        void setWatermarkGenerator(WatermarkGenerator watermarkGenerator);
    }
}
