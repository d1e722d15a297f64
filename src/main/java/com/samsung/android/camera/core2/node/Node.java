/*
 * Tracks a processing node through its life cycle and moves data through its ports. initialize,
 * deinitialize and setActivate walk the State table, and every change happens under mStateLock.
 * Threads that must wait for an initialization to finish wait on mInitializedCond. nativeCall is
 * refused outside the callable states. tryNativeCall instead keeps the call, and
 * initializeInternal replays it through onInitialized once loadNode has run. Static set drives a
 * chain: the input port's CoreInterface calls the overridable process* methods, and a non-null
 * result goes through the output port to its PortDataCallback and then to the next connected input
 * port.
 */
package com.samsung.android.camera.core2.node;

import android.media.Image;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ReflectionUtils;
import com.samsung.android.camera.core2.util.TimeoutExecutor;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of every processing node. A node owns a native node of its id (loaded on initialize and
 * released on deinitialize), a state machine guarded by mStateLock, and input and output ports.
 * Data set on an input port is processed by the port's CoreInterface and the result is handed on
 * through the connected output port, to the next node's input port or to a PortDataCallback. A
 * node id of -1 marks a dummy node, which never loads a native node.
 */
public abstract class Node extends NativeNode {

    /**
     * Compile-time switch: the two timeout executors are built only while it is true, so otherwise
     * both fields stay null, and every later use of them checks for null first.
     */
    protected static final boolean DEBUG = false;

    /**
     * Each port type is an anonymous subclass (the trailing braces) so PortType.getType can read T
     * from the generic superclass at run time; for this one it gives ImageBuffer. These shared
     * instances are the keys of the port maps.
     */
    public static final PortType<ImageBuffer> PORT_TYPE_PICTURE = new PortType<ImageBuffer>("PICTURE") {
    };
    public static final PortType<ImageFile> PORT_TYPE_PICTURE_FILE = new PortType<ImageFile>("PICTURE_FILE") {
    };
    public static final PortType<Image> PORT_TYPE_PREVIEW = new PortType<Image>("PREVIEW") {
    };
    public static final PortType<ImageBuffer> PORT_TYPE_BACKGROUND_PREVIEW = new PortType<ImageBuffer>("BACKGROUND_PREVIEW") {
    };
    public static final PortType<ImageBuffer> PORT_TYPE_DEPTHMAP = new PortType<ImageBuffer>("DEPTHMAP") {
    };

    /**
     * Longest time deinitialize, or a native call from a thread other than the initializing one,
     * waits on mInitializedCond for an initialization to end.
     */
    private static final long WAIT_INITIALIZING_TIMEOUT_MILLIS = 5000L;
    private static final long PICTURE_PROCESS_TIMEOUT_MILLIS = 10000L;

    protected final int mNodeId;
    protected final ReentrantLock mStateLock = new ReentrantLock();
    protected final Condition mInitializedCond = mStateLock.newCondition();
    protected volatile State mState = State.DEINITIALIZED;
    /**
     * Only this thread may make native calls while the state is INITIALIZING. It stays -1 while no
     * thread owns the initialization, as before an async initialize's timer fires, and since no
     * thread has id -1 every caller then waits.
     */
    protected volatile long mInitializingThreadId = -1;
    protected TimeoutExecutor mInitTimeoutExecutor;
    protected TimeoutExecutor mPictureProcessTimeoutExecutor;

    /**
     * Registered to the native node, by key, every time it is loaded.
     */
    protected final Map<Integer, NativeNode.NativeCallback> mNativeCallbacks = new ConcurrentHashMap<>();
    /**
     * Commands whose first argument is a property id: tryNativeCall keeps one pending call per
     * property instead of one per command.
     */
    protected final Set<NativeNode.Command<?>> mPropertyTypeCommands = new HashSet<>();

    private final CLog.Tag mNodeTag;
    private final boolean mThreadSafe;
    /**
     * The InputPort and OutputPort constructors fill these maps while the port fields below are
     * created, so the maps must be declared above those fields. Each port type holds one port: a
     * later port of the same type replaces the earlier one.
     */
    private final Map<PortType<?>, InputPort<?>> mInputPortMap = new ConcurrentHashMap<>();
    private final Map<PortType<?>, OutputPort<?>> mOutputPortMap = new ConcurrentHashMap<>();
    /**
     * tryNativeCall keeps here the calls made while the native node can't take them; they are
     * handed to onInitialized on the next initialize.
     */
    private final Map<NativeNode.Command<?>, Object[]> mPendingNativeCalls = new LinkedHashMap<>();
    /**
     * Kept calls of the property type commands, by command and then by property id (args[0]), so
     * only the last call for each property is replayed. The mPendingNativeCalls monitor guards
     * this map too.
     */
    private final Map<NativeNode.Command<?>, Map<Object, Object[]>> mPendingPropertyCalls = new LinkedHashMap<>();
    /**
     * Set only once loadNode has returned, so a load that throws leaves nothing for
     * releaseNativeNode to release.
     */
    private boolean mNativeNodeLoaded;
    /**
     * Set by the picture that starts the processing timeout and cleared by a non-null result or
     * cancelPictureProcessTimeout, so null results in between don't start it again.
     */
    private volatile boolean mPictureProcessTimeoutPending;

    /**
     * The output ports are declared before the input ports because each input port's initializer
     * passes in its output port, and instance fields are initialized in declaration order.
     */
    public final OutputPort<ImageBuffer> OUTPUTPORT_PICTURE = new OutputPort<>(PORT_TYPE_PICTURE);
    public final OutputPort<ImageFile> OUTPUTPORT_PICTURE_FILE = new OutputPort<>(PORT_TYPE_PICTURE_FILE);
    public final OutputPort<Image> OUTPUTPORT_PREVIEW = new OutputPort<>(PORT_TYPE_PREVIEW);
    public final OutputPort<ImageBuffer> OUTPUTPORT_BACKGROUND_PREVIEW = new OutputPort<>(PORT_TYPE_BACKGROUND_PREVIEW);
    public final OutputPort<ImageBuffer> OUTPUTPORT_DEPTHMAP = new OutputPort<>(PORT_TYPE_DEPTHMAP);

    /**
     * Pictures go through processPictureWithTimeout rather than straight to processPicture, so
     * only this port starts the processing timeout and dumps results; the overridable
     * needProcessPicture decides whether it runs at all.
     */
    public final InputPort<ImageBuffer> INPUTPORT_PICTURE = new InputPort<>(PORT_TYPE_PICTURE, new CoreInterface<ImageBuffer>() {
        @Override
        public Object process(ImageBuffer input, ExtraBundle extra) {
            return processPictureWithTimeout(input, extra);
        }

        @Override
        public boolean needProcess() {
            return needProcessPicture();
        }
    }, OUTPUTPORT_PICTURE);

    public final InputPort<ImageFile> INPUTPORT_PICTURE_FILE = new InputPort<>(PORT_TYPE_PICTURE_FILE, new CoreInterface<ImageFile>() {
        @Override
        public Object process(ImageFile input, ExtraBundle extra) {
            return processPicture(input, extra);
        }

        @Override
        public boolean needProcess() {
            return needProcessPicture();
        }
    }, OUTPUTPORT_PICTURE_FILE);

    /**
     * The preview and depth map ports test isActivated directly, so unlike the picture and
     * background preview ports they have no needProcess hook for a subclass to override.
     */
    public final InputPort<Image> INPUTPORT_PREVIEW = new InputPort<>(PORT_TYPE_PREVIEW, new CoreInterface<Image>() {
        @Override
        public Object process(Image input, ExtraBundle extra) {
            return processPreview(input, extra);
        }

        @Override
        public boolean needProcess() {
            return isActivated();
        }
    }, OUTPUTPORT_PREVIEW);

    public final InputPort<ImageBuffer> INPUTPORT_BACKGROUND_PREVIEW = new InputPort<>(PORT_TYPE_BACKGROUND_PREVIEW, new CoreInterface<ImageBuffer>() {
        @Override
        public Object process(ImageBuffer input, ExtraBundle extra) {
            return processBackgroundPreview(input, extra);
        }

        @Override
        public boolean needProcess() {
            return needProcessBackgroundPreview();
        }
    }, OUTPUTPORT_BACKGROUND_PREVIEW);

    public final InputPort<ImageBuffer> INPUTPORT_DEPTHMAP = new InputPort<>(PORT_TYPE_DEPTHMAP, new CoreInterface<ImageBuffer>() {
        @Override
        public Object process(ImageBuffer input, ExtraBundle extra) {
            return processDepthMap(input, extra);
        }

        @Override
        public boolean needProcess() {
            return isActivated();
        }
    }, OUTPUTPORT_DEPTHMAP);

    public Node(int nodeId, CLog.Tag nodeTag) {
        this(nodeId, nodeTag, true);
    }

    /**
     * @param threadSafe true to run the processing of this node's ports one at a time, under the
     *                   node's monitor.
     */
    public Node(int nodeId, CLog.Tag nodeTag, boolean threadSafe) {
        mNodeId = nodeId;
        mNodeTag = nodeTag;
        mThreadSafe = threadSafe;
    }

    public CLog.Tag getNodeTag() {
        return mNodeTag;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "%s(id %d, %s)", mNodeTag, mNodeId, mState);
    }

    // ---------------------------------------------------------------------------------------------
    //   Life cycle
    // ---------------------------------------------------------------------------------------------

    public void initialize(boolean activate) {
        initialize(activate, false);
    }

    public void initialize(boolean activate, boolean asyncInit) {
        initialize(activate, asyncInit, 0L);
    }

    /**
     * Moves DEINITIALIZED to INITIALIZING and runs initializeInternal, on this thread or, with
     * asyncInit, on a timer thread after initializeDelayMills; the node then becomes ACTIVATED or
     * INITIALIZED as activate says. An initialized node only gets its activation adjusted.
     */
    public void initialize(final boolean activate, final boolean asyncInit, final long initializeDelayMills) {
        // A dummy node never leaves DEINITIALIZED, so isActivated stays false and its ports pass
        // data through unprocessed.
        if (-1 == mNodeId) {
            dummyInitialize();
            return;
        }

        mStateLock.lock();
        try {
            CLog.i(getNodeTag(), "initialize - activate %b, asyncInit %b(delay %dms)", activate, asyncInit, initializeDelayMills);

            // A call made during another initialize is dropped, and an already initialized node
            // only has its activation changed; neither case loads the native node again.
            if (isInitializing()) {
                CLog.w(getNodeTag(), "initialize - already node is initializing, ignore");
                return;
            } else if (isInitialized()) {
                if (isActivated() != activate) {
                    setActivate(activate);
                }
                CLog.w(getNodeTag(), "initialize - already node is initialized, ignore");
                return;
            }

            // Only DEINITIALIZED may move to INITIALIZING, so initialize during DEINITIALIZING
            // throws here, and the catch below rethrows it with the node tag.
            mState.checkTransitState(State.INITIALIZING);

            if (DEBUG) {
                mInitTimeoutExecutor = new TimeoutExecutor(
                        () -> CLog.e(getNodeTag(), "initialize - not finished in %d ms", WAIT_INITIALIZING_TIMEOUT_MILLIS),
                        WAIT_INITIALIZING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                mInitTimeoutExecutor.checkTimeout();
                mPictureProcessTimeoutExecutor = new TimeoutExecutor(
                        () -> CLog.e(getNodeTag(), "picture process - not finished in %d ms", PICTURE_PROCESS_TIMEOUT_MILLIS),
                        PICTURE_PROCESS_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            }

            // The timer task must take mStateLock before it sets its thread id, so even with a
            // zero delay it can't run finishInitialize before this method has set INITIALIZING and
            // released the lock. Until then mInitializingThreadId is -1 and all native callers
            // wait.
            if (asyncInit) {
                mInitializingThreadId = -1;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the one-shot Timer from inside its own task lets its thread
                        // end once this run returns.
                        timer.cancel();
                        mStateLock.lock();
                        try {
                            mInitializingThreadId = Thread.currentThread().getId();
                        } finally {
                            mStateLock.unlock();
                        }
                        finishInitialize(activate);
                    }
                }, initializeDelayMills);
            } else {
                // The synchronous path initializes on the caller's thread, so that thread's own
                // native calls in onInitialized pass canCallNative instead of waiting on the
                // condition.
                mInitializingThreadId = Thread.currentThread().getId();
            }

            mState = State.INITIALIZING;
        } catch (IllegalStateException e) {
            throw new IllegalStateException(
                    String.format(Locale.UK, "%s: initialize fail - state transition error, %s", getNodeTag(), e));
        } finally {
            mStateLock.unlock();
        }

        // finishInitialize runs after the lock is released, so other threads can enter
        // waitInitializing and wait on the condition while the native node loads.
        if (!asyncInit) {
            finishInitialize(activate);
        }
    }

    private void finishInitialize(boolean activate) {
        try {
            // On failure the state goes back to DEINITIALIZED and waiters are woken before the
            // exception goes on: to the caller, or on the async path to the timer thread.
            initializeInternal();
        } catch (RuntimeException e) {
            handleInitializingFailed(e);
            throw e;
        }

        mStateLock.lock();
        try {
            // Waiters are signalled only after the state has left INITIALIZING, so a native call
            // that wakes up finds the node callable.
            setActivate(activate);
            mInitializedCond.signalAll();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Loads the native node, registers the native callbacks and hands the pending tryNativeCall
     * commands to onInitialized. Runs with no lock held; the state stays INITIALIZING.
     */
    protected void initializeInternal() {
        TraceWrapper.traceBegin(getNodeTag() + "-initializeInternal");
        try {
            loadNode(mNodeId);
            mNativeNodeLoaded = true;
            // Callbacks are registered before the kept calls are replayed, so native events those
            // calls cause already have their handlers.
            for (Map.Entry<Integer, NativeNode.NativeCallback> entry : mNativeCallbacks.entrySet()) {
                setNativeCallback(entry.getKey(), entry.getValue());
            }

            Map<NativeNode.Command<?>, Object[]> pendingCalls;
            // The kept calls are copied and cleared under the monitor, so a tryNativeCall from
            // another thread during the replay can't change the map being replayed.
            synchronized (mPendingNativeCalls) {
                pendingCalls = new LinkedHashMap<>(mPendingNativeCalls);
                mPendingNativeCalls.clear();
            }
            onInitialized(pendingCalls);
        } finally {
            if (null != mInitTimeoutExecutor) {
                mInitTimeoutExecutor.cancelTimeout();
            }
            TraceWrapper.traceEnd();
        }
    }

    /**
     * Called on the initializing thread once the native node is loaded. The map holds, by command,
     * the arguments of the tryNativeCall calls made while the node wasn't initialized; they are
     * replayed here, after whatever native setup the subclass does before calling super.
     */
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> pendingCalls) {
        // Each kept command runs once with its latest arguments, in the order it was first kept.
        // For example, kept calls of one command with arguments a and then b replay only b.
        for (Map.Entry<NativeNode.Command<?>, Object[]> entry : pendingCalls.entrySet()) {
            nativeCall(entry.getKey(), entry.getValue());
        }

        // Property calls are gathered under the monitor and made outside it, after the plain
        // commands. Kept calls of one command for properties 5, 5 and 7 replay as the second call
        // for 5 and then the call for 7.
        List<Map.Entry<NativeNode.Command<?>, Object[]>> propertyCalls = new ArrayList<>();
        synchronized (mPendingNativeCalls) {
            for (Map.Entry<NativeNode.Command<?>, Map<Object, Object[]>> entry : mPendingPropertyCalls.entrySet()) {
                for (Object[] args : entry.getValue().values()) {
                    propertyCalls.add(Map.entry(entry.getKey(), args));
                }
            }
            mPendingPropertyCalls.clear();
        }
        for (Map.Entry<NativeNode.Command<?>, Object[]> entry : propertyCalls) {
            nativeCall(entry.getKey(), entry.getValue());
        }
    }

    public void handleInitializingFailed(Throwable e) {
        mStateLock.lock();
        try {
            CLog.e(getNodeTag(), "handleInitializingFailed - initializing failed by %s", e.toString());

            // Clearing the thread id and releasing the native node lets a later initialize start
            // again from DEINITIALIZED; the woken waiters then find the node not callable.
            mInitializingThreadId = -1;
            releaseNativeNode();

            mState.checkTransitState(State.DEINITIALIZED);
            mState = State.DEINITIALIZED;
            mInitializedCond.signalAll();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * With enable true the node is initialized and activated (asyncInit as given), otherwise it
     * is deinitialized.
     */
    public void initializeNode(boolean enable, boolean asyncInit) {
        if (enable) {
            initialize(true, asyncInit);
        } else {
            deinitialize();
        }
    }

    public void deinitialize() {
        if (-1 == mNodeId) {
            dummyDeinitialize();
            return;
        }

        mStateLock.lock();
        try {
            CLog.i(getNodeTag(), "deinitialize");

            if (isDeInitialized()) {
                CLog.w(getNodeTag(), "deinitialize - already node is deInitialized, ignore");
                return;
            } else if (isDeInitializing()) {
                CLog.w(getNodeTag(), "deinitialize - already node is deInitializing, ignore");
                return;
            } else if (isInitializing()) {
                try {
                    if (!mInitializedCond.await(WAIT_INITIALIZING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                        throw new InvalidOperationException(String.format(Locale.UK,
                                "%s: deinitialize fail - waiting time for node initializing is expired", getNodeTag()));
                    }
                } catch (InterruptedException e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "%s: deinitialize fail - get interrupt during waiting for node initializing, %s", getNodeTag(), e));
                }
            }

            // DEINITIALIZING still allows native calls, so onDeinitialized can use the native
            // node, while initialize refuses to start.
            mState.checkTransitState(State.DEINITIALIZING);
            mState = State.DEINITIALIZING;
        } catch (IllegalStateException e) {
            throw new IllegalStateException(
                    String.format(Locale.UK, "%s: deinitialize fail - state transition error, %s", getNodeTag(), e));
        } finally {
            mStateLock.unlock();
        }

        if (DEBUG) {
            if (null != mInitTimeoutExecutor) {
                mInitTimeoutExecutor.shutdown();
                mInitTimeoutExecutor = null;
            }
            if (null != mPictureProcessTimeoutExecutor) {
                mPictureProcessTimeoutExecutor.shutdown();
                mPictureProcessTimeoutExecutor = null;
            }
        }

        TraceWrapper.traceBegin(getNodeTag() + "-onDeinitialized");
        // onDeinitialized runs without mStateLock; any native calls it makes take the lock
        // themselves.
        onDeinitialized();
        TraceWrapper.traceEnd();

        mStateLock.lock();
        try {
            mInitializingThreadId = -1;
            // The native node is released and the state becomes DEINITIALIZED in one locked step,
            // so no caller sees the final state with the native node still loaded.
            releaseNativeNode();
            mState = State.DEINITIALIZED;
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Called on the deinitializing thread while the native node is still loaded.
     */
    protected void onDeinitialized() {
    }

    public void setActivate(boolean activate) {
        mStateLock.lock();
        try {
            CLog.i(getNodeTag(), "setActivate - activate %b", activate);

            // true gives ACTIVATED and false gives INITIALIZED. From DEINITIALIZED or
            // DEINITIALIZING the transition check fails, and the failure is only logged, not
            // thrown.
            State state = activate ? State.ACTIVATED : State.INITIALIZED;
            mState.checkTransitState(state);
            mState = state;
        } catch (IllegalStateException e) {
            CLog.w(getNodeTag(), "setActivate fail - " + e.getMessage());
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Deinitializes the node if needed. Subclasses free their own resources and call super.
     */
    public void release() {
        CLog.i(getNodeTag(), "release");
        // deinitialize also returns early while DEINITIALIZING, so a release that races a
        // deinitialize only logs.
        if (!isDeInitialized()) {
            deinitialize();
        }
    }

    public void reconfigure(Object param) {
        CLog.i(getNodeTag(), "reconfigure - %s", param);
    }

    /**
     * Both a failed initialization and deinitialize call this; the flag makes any call after the
     * first do nothing.
     */
    protected void releaseNativeNode() {
        if (mNativeNodeLoaded) {
            releaseNode();
            mNativeNodeLoaded = false;
        }
    }

    protected void dummyInitialize() {
        printDummyMethodCallingMessage("initialize");
    }

    protected void dummyDeinitialize() {
        printDummyMethodCallingMessage("deinitialize");
    }

    protected void printDummyMethodCallingMessage(String methodName) {
        CLog.w(getNodeTag(), "%s - dummy node does nothing", methodName);
    }

    public boolean isActivated() {
        return mState == State.ACTIVATED;
    }

    public boolean isInitialized() {
        // ACTIVATED counts as initialized; it only adds that the processing entry points run.
        return mState == State.INITIALIZED || mState == State.ACTIVATED;
    }

    public boolean isInitializing() {
        return mState == State.INITIALIZING;
    }

    public boolean isDeInitialized() {
        return mState == State.DEINITIALIZED;
    }

    public boolean isDeInitializing() {
        return mState == State.DEINITIALIZING;
    }

    public void cancelPictureProcessTimeout() {
        // The field is read once, so the null check and the call use the same executor even if
        // deinitialize clears the field meanwhile. The flag is cleared even when there is no
        // executor.
        TimeoutExecutor executor = mPictureProcessTimeoutExecutor;
        if (executor != null) {
            executor.cancelTimeout();
        }
        mPictureProcessTimeoutPending = false;
    }

    // ---------------------------------------------------------------------------------------------
    //   Native calls
    // ---------------------------------------------------------------------------------------------

    /**
     * Calls the native node; throws InvalidOperationException unless the node is initialized (or
     * being initialized or deinitialized by this call's own life-cycle step). A call made while
     * another thread initializes the node waits for it, at most 5 seconds.
     */
    @Override
    public <RET> RET nativeCall(NativeNode.Command<RET> command, Object... args) {
        return nativeCallInternal("nativeCall", mStateLock, mInitializedCond, command, args);
    }

    /**
     * Like nativeCall, but a call the node can't take now is kept and made on the next
     * initialize, and null is returned.
     */
    public <RET> RET tryNativeCall(NativeNode.Command<RET> command, Object... args) {
        return tryNativeCallInternal("tryNativeCall", mStateLock, mInitializedCond, command, args);
    }

    protected <RET> RET nativeCallInternal(String name, ReentrantLock lock, Condition initializedCond,
                                           NativeNode.Command<RET> command, Object[] args) {
        // The state lock stays held through the native call itself, so one node's native calls run
        // one at a time and never overlap a state change.
        lock.lock();
        try {
            waitInitializing(name, initializedCond);
            if (!canCallNative()) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "%s: %s(%s) fail - node state is %s", getNodeTag(), name, command, mState));
            }
            return super.nativeCall(command, args);
        } finally {
            lock.unlock();
        }
    }

    protected <RET> RET tryNativeCallInternal(String name, ReentrantLock lock, Condition initializedCond,
                                              NativeNode.Command<RET> command, Object[] args) {
        lock.lock();
        try {
            waitInitializing(name, initializedCond);
            if (canCallNative()) {
                return super.nativeCall(command, args);
            }

            CLog.v(getNodeTag(), "%s(%s) - node state is %s, call it on initializing", name, command, mState);
            synchronized (mPendingNativeCalls) {
                // A property type command with arguments is kept by its first argument. Any other
                // command keeps only its latest arguments, so a command kept twice runs once.
                if (mPropertyTypeCommands.contains(command) && args.length > 0) {
                    mPendingPropertyCalls.computeIfAbsent(command, key -> new LinkedHashMap<>()).put(args[0], args);
                } else {
                    mPendingNativeCalls.put(command, args);
                }
            }
            // null marks a kept call, but a call made now whose native result is null also returns
            // null.
            return null;
        } finally {
            lock.unlock();
        }
    }

    private void waitInitializing(String name, Condition initializedCond) {
        // Only threads other than the initializing one wait; the initializing thread would be
        // waiting on itself. A timeout or interrupt is only logged, and the caller then goes by
        // the state as it finds it.
        if (isInitializing() && mInitializingThreadId != Thread.currentThread().getId()) {
            try {
                if (!initializedCond.await(WAIT_INITIALIZING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                    CLog.w(getNodeTag(), "%s - waiting time for node initializing is expired", name);
                }
            } catch (InterruptedException e) {
                CLog.w(getNodeTag(), "%s - get interrupt during waiting for node initializing", name);
            }
        }
    }

    private boolean canCallNative() {
        State state = mState;
        // INITIALIZING allows only the thread running the initialization, and DEINITIALIZING
        // allows all, so onInitialized and onDeinitialized can reach the loaded native node.
        return state == State.INITIALIZED || state == State.ACTIVATED || state == State.DEINITIALIZING
                || (state == State.INITIALIZING && mInitializingThreadId == Thread.currentThread().getId());
    }

    /**
     * Registers a keyed callback to the loaded native node; call it from onInitialized.
     */
    public void setNativeCallback(NativeNode.NativeCallback callback) {
        // The key comes from the callback itself. Registering here doesn't add the callback to
        // mNativeCallbacks, so it isn't registered again on the next load.
        setNativeCallback(NativeNode.NativeCallback.getKey(callback), callback);
    }

    // ---------------------------------------------------------------------------------------------
    //   Processing entry points
    // ---------------------------------------------------------------------------------------------

    public boolean needProcessPicture() {
        return isActivated();
    }

    public boolean needProcessBackgroundPreview() {
        return isActivated();
    }

    public boolean needProcessCustom() {
        return isActivated();
    }

    /**
     * When true (the default) the picture port dumps its results if capture dumping is enabled.
     */
    public boolean needPictureDump() {
        return true;
    }

    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        return captureMetadata;
    }

    /**
     * The timeout runs from the first picture until a result comes out, so a multi-frame node
     * starts it once per capture.
     */
    private Object processPictureWithTimeout(ImageBuffer picture, ExtraBundle extra) {
        TimeoutExecutor executor = mPictureProcessTimeoutExecutor;
        // A null result, such as from a multi-frame node still collecting frames, leaves the flag
        // set; the next non-null result cancels the timeout and clears the flag.
        if (executor != null && !mPictureProcessTimeoutPending) {
            mPictureProcessTimeoutPending = true;
            executor.checkTimeout();
        }
        ImageBuffer result = processPicture(picture, extra);
        if (result != null) {
            cancelPictureProcessTimeout();
            // Only non-null results are dumped, named by the node tag.
            if (needPictureDump()) {
                FileUtils.dumpImageIfEnabled(result, getNodeTag().toString());
            }
        }
        return result;
    }

    /**
     * Hands the picture to the processPicture* method of its format; other formats pass through.
     */
    public ImageBuffer processPicture(ImageBuffer picture, ExtraBundle extra) {
        // A null picture gives null, and set stops the chain there.
        if (picture == null) {
            return null;
        }
        // For example, an NV21 picture goes to processPictureYuv and a RAW10 picture to
        // processPictureRaw; a format with no case comes back unchanged.
        switch (picture.getImageInfo().getFormat()) {
            case YUV_420_888:
            case NV21:
                return processPictureYuv(picture, extra);
            case RAW_SENSOR:
            case RAW10:
                return processPictureRaw(picture, extra);
            case JPEG:
                return processPictureJpeg(picture, extra);
            case HEIC:
                return processPictureHeic(picture, extra);
            case FLEX_RGBA_8888:
                return processPictureRgba(picture, extra);
            default:
                CLog.w(getNodeTag(), "processPicture - format %s is passed through", picture.getImageInfo().getFormat());
                return picture;
        }
    }

    public ImageFile processPicture(ImageFile picture, ExtraBundle extra) {
        return picture;
    }

    public ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extra) {
        return picture;
    }

    public ImageBuffer processPictureRaw(ImageBuffer picture, ExtraBundle extra) {
        return picture;
    }

    public ImageBuffer processPictureJpeg(ImageBuffer picture, ExtraBundle extra) {
        return picture;
    }

    public ImageBuffer processPictureHeic(ImageBuffer picture, ExtraBundle extra) {
        return picture;
    }

    public ImageBuffer processPictureRgba(ImageBuffer picture, ExtraBundle extra) {
        return picture;
    }

    public Image processPreview(Image preview, ExtraBundle extra) {
        return preview;
    }

    public ImageBuffer processBackgroundPreview(ImageBuffer preview, ExtraBundle extra) {
        return preview;
    }

    public ImageBuffer processDepthMap(ImageBuffer depthMap, ExtraBundle extra) {
        return depthMap;
    }

    public ImageBuffer processCustom(ImageBuffer input, ExtraBundle extra) {
        return input;
    }

    // ---------------------------------------------------------------------------------------------
    //   Ports
    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public <T> InputPort<T> getInputPort(PortType<T> portType) {
        // The cast holds because each port registers under its own PortType<T>; a type with no
        // port gives null.
        return (InputPort<T>) mInputPortMap.get(portType);
    }

    @SuppressWarnings("unchecked")
    public <T> OutputPort<T> getOutputPort(PortType<T> portType) {
        return (OutputPort<T>) mOutputPortMap.get(portType);
    }

    public <T> CoreInterface<T> getCoreInterface(PortType<T> portType) {
        InputPort<T> inputPort = getInputPort(portType);
        return inputPort != null ? inputPort.mCoreInterface : null;
    }

    public static <T> void connectPort(OutputPort<T> outputPort, InputPort<T> inputPort) {
        // An output port keeps one input port: connecting again replaces the earlier one.
        outputPort.mConnectedInputPort = inputPort;
    }

    public static <T> void setOutputPortDataCallback(OutputPort<T> outputPort, OutputPort.PortDataCallback<T> callback) {
        outputPort.mPortDataCallback = callback;
    }

    public static <T> Object set(InputPort<T> inputPort, T data) {
        return set(inputPort, data, new ExtraBundle());
    }

    /**
     * Processes the data on the port's node (unless the node doesn't need it, then it passes
     * through) and hands the result to the connected output port. Returns what the end of the
     * chain returns; a null result stops the chain.
     */
    public static <T> Object set(InputPort<T> inputPort, T data, ExtraBundle extra) {
        // A node that doesn't need the data returns it unchanged, so an inactive node passes data
        // on down the chain.
        Object result = inputPort.process(data, extra);
        OutputPort<?> outputPort = inputPort.mOutputPort;
        if (result == null || outputPort == null) {
            return result;
        }
        // The input port's output port is typed OutputPort<?>, so the result goes on through the
        // unchecked cast in setUnchecked.
        return setUnchecked(outputPort, result, extra);
    }

    /**
     * Hands the data to the port's data callback and to the connected input port, and returns
     * what that input port's chain returns, or the data itself at the end of a chain.
     */
    @SuppressWarnings("unchecked")
    public static <T> T set(OutputPort<T> outputPort, T data, ExtraBundle extra) {
        OutputPort.PortDataCallback<T> callback = outputPort.mPortDataCallback;
        if (callback != null) {
            // The callback gets the data on the calling thread, before the next node processes it.
            callback.onDataReceived(data, extra);
        }
        InputPort<T> inputPort = outputPort.mConnectedInputPort;
        if (inputPort == null) {
            return data;
        }
        return (T) set(inputPort, data, extra);
    }

    @SuppressWarnings("unchecked")
    private static Object setUnchecked(OutputPort<?> outputPort, Object data, ExtraBundle extra) {
        return set((OutputPort<Object>) outputPort, data, extra);
    }

    // ---------------------------------------------------------------------------------------------
    //   Nested types
    // ---------------------------------------------------------------------------------------------

    public enum State {
        DEINITIALIZED,
        INITIALIZING,
        INITIALIZED,
        ACTIVATED,
        DEINITIALIZING;

        /**
         * Throws IllegalStateException unless this state may move to next.
         */
        public void checkTransitState(State next) {
            boolean allowed;
            switch (this) {
                // Allowed moves: DEINITIALIZED to INITIALIZING; INITIALIZING to INITIALIZED, to
                // ACTIVATED, or back to DEINITIALIZED after a failure; INITIALIZED and ACTIVATED
                // to either of those two or to DEINITIALIZING; DEINITIALIZING only to
                // DEINITIALIZED. So ACTIVATED to INITIALIZED passes, and DEINITIALIZED to
                // ACTIVATED throws.
                case DEINITIALIZED:
                    allowed = next == INITIALIZING;
                    break;
                case INITIALIZING:
                    allowed = next == INITIALIZED || next == ACTIVATED || next == DEINITIALIZED;
                    break;
                case INITIALIZED:
                case ACTIVATED:
                    allowed = next == INITIALIZED || next == ACTIVATED || next == DEINITIALIZING;
                    break;
                default:
                    allowed = next == DEINITIALIZED;
                    break;
            }
            if (!allowed) {
                throw new IllegalStateException(String.format(Locale.UK, "can't transit state from %s to %s", this, next));
            }
        }
    }

    /**
     * Names the kind of data a port carries; T is read from the type argument of the (anonymous)
     * subclass.
     */
    public abstract static class PortType<T> {
        private final String mName;

        public PortType(String name) {
            mName = name;
        }

        @SuppressWarnings("unchecked")
        public Class<T> getType() {
            // Reads the first type argument of the concrete subclass, which is why each port type
            // is made as an anonymous subclass with its type argument.
            return (Class<T>) ReflectionUtils.getGenericSuperParameterClass(getClass(), 0);
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public interface CoreInterface<T> {
        Object process(T input, ExtraBundle extra);

        boolean needProcess();
    }

    /**
     * Entry of a node for one port type. It registers itself to its node, and the result of its
     * CoreInterface goes on through the output port it is connected to.
     */
    public class InputPort<T> {
        private final PortType<T> mPortType;
        private CoreInterface<T> mCoreInterface;
        private OutputPort<?> mOutputPort;

        public InputPort(PortType<T> portType, CoreInterface<T> coreInterface, OutputPort<?> outputPort) {
            mPortType = portType;
            mCoreInterface = coreInterface;
            mOutputPort = outputPort;
            // Because the port registers itself in its constructor, getInputPort also finds input
            // ports that subclasses declare as fields.
            mInputPortMap.put(portType, this);
        }

        public PortType<T> getPortType() {
            return mPortType;
        }

        public void setCoreInterface(CoreInterface<T> coreInterface) {
            mCoreInterface = coreInterface;
        }

        /**
         * null leaves the results with the caller of set instead of handing them on.
         */
        public void connectOutputPort(OutputPort<?> outputPort) {
            mOutputPort = outputPort;
        }

        private Object process(T data, ExtraBundle extra) {
            CoreInterface<T> coreInterface = mCoreInterface;
            // With no CoreInterface, or needProcess false, the data passes through unchanged.
            if (coreInterface == null || !coreInterface.needProcess()) {
                return data;
            }
            // Every port of the node locks the same Node.this monitor, so on a thread-safe node a
            // picture and a preview are never processed at the same time.
            if (mThreadSafe) {
                synchronized (Node.this) {
                    return coreInterface.process(data, extra);
                }
            }
            return coreInterface.process(data, extra);
        }

        @Override
        public String toString() {
            return Node.this.getNodeTag() + "-InputPort(" + mPortType + ")";
        }
    }

    /**
     * Exit of a node for one port type, connected to another node's input port and/or a
     * PortDataCallback.
     */
    public class OutputPort<T> {
        private final PortType<T> mPortType;
        private InputPort<T> mConnectedInputPort;
        private PortDataCallback<T> mPortDataCallback;

        public OutputPort(PortType<T> portType) {
            mPortType = portType;
            // Registering here makes getOutputPort find each output port by its type, including
            // ports that subclasses declare.
            mOutputPortMap.put(portType, this);
        }

        public PortType<T> getPortType() {
            return mPortType;
        }

        @Override
        public String toString() {
            return Node.this.getNodeTag() + "-OutputPort(" + mPortType + ")";
        }

        public interface PortDataCallback<T> {
            void onDataReceived(T data, ExtraBundle extra);
        }
    }
}
