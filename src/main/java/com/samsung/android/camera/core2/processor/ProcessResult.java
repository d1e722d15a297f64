/*
 * Holds one output of a processing chain, tagged with the chain key, the sequence id and the
 * progress counts copied from the request, so that consumers can match it to its sequence. A
 * result without data counts as partial.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.NodeChain;

public class ProcessResult<Data_T> {
    private final NodeChain.Key mKey;
    private final Data_T mData;
    private final ExtraBundle mBundle;
    private final int mPpSequenceId;
    private final int mCurrentProcessCount;
    private final int mTotalProcessCount;

    public ProcessResult(NodeChain.Key key, Data_T data, ExtraBundle extraBundle, int ppSequenceId, int currentProcessCount, int totalProcessCount) {
        mKey = key;
        mData = data;
        mBundle = extraBundle;
        mPpSequenceId = ppSequenceId;
        mCurrentProcessCount = currentProcessCount;
        mTotalProcessCount = totalProcessCount;
    }

    public int getCurrentProcessCount() {
        return mCurrentProcessCount;
    }

    public Data_T getData() {
        return mData;
    }

    public ExtraBundle getExtraBundle() {
        return mBundle;
    }

    public NodeChain.Key getKey() {
        return mKey;
    }

    public int getPpSequenceId() {
        return mPpSequenceId;
    }

    public int getTotalProcessCount() {
        return mTotalProcessCount;
    }

    /**
     * Any null data marks the result as partial, even when the bundle carries entries.
     */
    public boolean isPartialResult() {
        return mData == null;
    }
}
