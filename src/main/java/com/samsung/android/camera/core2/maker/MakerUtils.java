/*
 * Shared helpers for camera makers: a session state enum whose allowed moves come from a fixed
 * table, and a background executor that copies camera frames into one reused NV21 buffer and hands
 * them to a node chain on a single worker thread. Callers check a move with checkTransitState
 * before storing the new state, and checkState or compareState test the current value. The
 * executor takes each frame on the caller's thread in execute, and the chain runs later on its
 * worker. release stops the worker before it frees the buffer and then the chain.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MakerUtils {
    public enum CamDeviceSessionState {
        DISCONNECTING,
        DISCONNECTED,
        CONNECTING,
        RECONNECTING,
        CONNECTED,
        CONNECT_FAILED,
        DEVICE_CLOSED,
        ;

        /**
         * Returns this on a match so the call can be chained; any other state throws
         * IllegalStateException naming both states, e.g. CONNECTING.checkState(CONNECTED) fails.
         */
        public CamDeviceSessionState checkState(CamDeviceSessionState target) {
            if (this != target) {
                throw new IllegalStateException(String.format(Locale.UK,
                        "checkState is fail - current %s state is not %s state", name(), target.name()));
            }
            return this;
        }

        /**
         * Non-throwing form of checkState.
         */
        public boolean compareState(CamDeviceSessionState target) {
            return this == target;
        }

        /**
         * Looks up this state's list in Rule and throws IllegalStateException if target is not in
         * it, so the method never returns false. For example CONNECTED may move to RECONNECTING,
         * but DISCONNECTED may only move to CONNECTING, and no state lists itself.
         */
        public boolean checkTransitState(CamDeviceSessionState target) {
            if (!Rule.getPossibleNextStates().get(this).contains(target)) {
                throw new IllegalStateException(String.format(Locale.UK,
                        "checkTransitState is fail - invalid state transition: current %s state -> next %s state",
                        name(), target.name()));
            }
            return true;
        }

        public static class Rule {
            // Allowed next states for each session state
            private static final Map<CamDeviceSessionState, List<CamDeviceSessionState>> POSSIBLE_NEXT_STATES = new EnumMap<>(CamDeviceSessionState.class);

            static {
                // Each of the seven constants falls into one of the cases, so every state has an
                // entry and get(this) in checkTransitState never returns null; the three ended
                // states can only restart through CONNECTING.
                for (CamDeviceSessionState state : values()) {
                    switch (state) {
                        case DEVICE_CLOSED:
                        case CONNECT_FAILED:
                        case DISCONNECTED:
                            POSSIBLE_NEXT_STATES.put(state, Collections.singletonList(CONNECTING));
                            break;
                        case CONNECTING:
                        case RECONNECTING:
                            POSSIBLE_NEXT_STATES.put(state, Arrays.asList(DISCONNECTED, CONNECTED, CONNECT_FAILED,
                                    DEVICE_CLOSED));
                            break;
                        case CONNECTED:
                            POSSIBLE_NEXT_STATES.put(state, Arrays.asList(RECONNECTING, DISCONNECTING, DISCONNECTED,
                                    DEVICE_CLOSED));
                            break;
                        case DISCONNECTING:
                            POSSIBLE_NEXT_STATES.put(state, Arrays.asList(DISCONNECTED, DEVICE_CLOSED));
                            break;
                    }
                }
            }

            public static Map<CamDeviceSessionState, List<CamDeviceSessionState>> getPossibleNextStates() {
                return POSSIBLE_NEXT_STATES;
            }
        }
    }

    /**
     * Holds the chain that subclasses feed; release passes straight to it.
     */
    public abstract static class NodeChainExecutorBase<InputData_T, ProcessData_T, OutputData_T> {
        protected final NodeChain<ProcessData_T, OutputData_T> mNodeChain;

        public NodeChainExecutorBase(NodeChain<ProcessData_T, OutputData_T> nodeChain) {
            mNodeChain = nodeChain;
        }

        public void release() {
            mNodeChain.release();
        }
    }

    public static class BgNodeChainExecutor extends NodeChainExecutorBase<Image, ImageBuffer, Void> {
        private static final CLog.Tag TAG = new CLog.Tag("BgNodeChainExecutor");
        /**
         * One core interface per node, fetched for the chain key's port type in chain order;
         * checkAvailableNode polls them before each frame.
         */
        private final List<Node.CoreInterface<ImageBuffer>> mNodeCoreInterfaceList = new ArrayList<>();
        private final Size mImageSize;
        private ImageBuffer mImageBuffer;
        /**
         * A single worker thread, so chain runs never overlap.
         */
        private final ExecutorServiceEx mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
        /**
         * Future of the last submitted chain run; execute checks it to drop frames while a run is
         * still reading mImageBuffer.
         */
        private Future<?> mFuture;
        private boolean mIsActivated = true;

        public BgNodeChainExecutor(NodeChain<ImageBuffer, Void> nodeChain, Size imageSize) {
            super(nodeChain);

            mImageSize = imageSize;

            Node.PortType<ImageBuffer> portKeyType = mNodeChain.getKey().getPortType();
            for (Node node : nodeChain.getNodeList()) {
                mNodeCoreInterfaceList.add(node.getCoreInterface(portKeyType));
            }
        }

        /**
         * Returns true as soon as any node reports it needs processing; with an empty node list it
         * returns false and execute skips every frame.
         */
        private boolean checkAvailableNode() {
            for (Node.CoreInterface<ImageBuffer> nodeCoreInterface : mNodeCoreInterfaceList) {
                if (nodeCoreInterface.needProcess()) {
                    return true;
                }
            }
            return false;
        }

        private static void populateImageInfo(Image image, ImageInfo imageInfo) {
            imageInfo.setSize(new Size(image.getWidth(), image.getHeight()));
            imageInfo.setFormat(image.getFormat());
            imageInfo.setTimestamp(image.getTimestamp());
            imageInfo.setStrideInfo(new StrideInfo(image));
        }

        /**
         * Always returns null. A frame is dropped when the executor is deactivated, no node wants
         * work, a previous run is unfinished or the pool is shut down; any exception from copying
         * or submitting is logged, not thrown.
         */
        public synchronized Void execute(Image image, ExtraBundle extra) {
            if (!isActivated() || !checkAvailableNode()) {
                return null;
            }

            // Skipping here keeps the copy below from overwriting mImageBuffer while the worker's
            // chain run may still be reading it.
            if (mFuture != null && !mFuture.isDone()) {
                return null;
            }

            try {
                if (mThreadPool.isShutdown()) {
                    return null;
                }

                // Allocated once, sized from the constructor's mImageSize and tagged with the
                // first frame's size, format, timestamp and strides; later frames reuse it until
                // release.
                if (mImageBuffer == null) {
                    ImageInfo imageInfo = ImageInfo.create(info -> populateImageInfo(image, info));
                    mImageBuffer = ImageBuffer.allocate(ImageUtils.getNV21BufferSize(mImageSize), imageInfo);
                }

                // Resets the position so each frame is written from the start of the buffer.
                mImageBuffer.rewind();

                StrideInfo strideInfo = new StrideInfo(image);
                // Frames whose planes are already packed are copied as they are and refresh the
                // buffer's info; other YUV layouts are repacked into NV21.
                if (strideInfo.isPackedFormat()) {
                    mImageBuffer.putAndUpdateImageInfo(image, null);
                } else {
                    ImageUtils.convertFlexibleYuvToPackedNV21(image, mImageBuffer);
                }

                // The task reads the mImageBuffer field when it runs, not a value captured here.
                mFuture = mThreadPool.submit(new BackgroundNodeChainTask(extra));
            } catch (Exception e) {
                CLog.e(TAG, "execute fail - " + e);
            }

            return null;
        }

        public boolean isActivated() {
            return mIsActivated;
        }

        public void setActivate(boolean activate) {
            mIsActivated = activate;
        }

        @Override
        public void release() {
            // The worker is shut down before the buffer is freed; after that, execute sees
            // isShutdown and returns before allocating again, and the lock waits out any execute
            // already in progress.
            mThreadPool.shutdownSafely(TAG, 3L);
            synchronized (this) {
                if (mImageBuffer != null) {
                    mImageBuffer.release();
                    mImageBuffer = null;
                }
            }

            // The chain is released last, after the worker is stopped and the buffer freed.
            super.release();
        }

        public class BackgroundNodeChainTask implements Runnable {
            private final ExtraBundle mBundle;

            private BackgroundNodeChainTask(ExtraBundle bundle) {

                mBundle = bundle;
            }

            @Override
            public void run() {
                try {
                    // An InvalidOperationException is logged and ends the task; other exceptions
                    // are not caught here.
                    mNodeChain.process(mImageBuffer, mBundle);
                } catch (InvalidOperationException e) {
                    AppUtils.logErrorWithInvalidOp("BackgroundNodeChainTask fail - ", e, TAG);
                }
            }
        }
    }
}
