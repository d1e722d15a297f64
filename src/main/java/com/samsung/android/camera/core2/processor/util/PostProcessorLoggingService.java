/*
 * Shows a draggable overlay window with memory figures, dynamic shot details and post-processor
 * sequence state, all fed by messages from a bound client. Binding makes the service a camera-type
 * foreground service, fills in starting values and returns a Messenger whose LoggingHandler runs
 * on a background HandlerThread created in onCreate. Each message is decoded on that thread by an
 * update method, which reads or formats its values there and posts the view changes to the
 * main-thread handler. Every view change ends in updateView, which relayouts the overlay.
 * onDestroy removes the overlay, drains and joins the logging thread, then drops any main-thread
 * work still queued.
 */
package com.samsung.android.camera.core2.processor.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.camera.core2.R;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.LowPowerMode;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.PostProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ShootingMode;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Post-processor statistics logging service and overlay view.
 */
public class PostProcessorLoggingService extends Service {
    /**
     * Codes 0 to 5 and 11 to 14 are the Message.what values that LoggingHandler switches on; any
     * other code is ignored. Senders must put a String or other object in obj, or a count in arg1,
     * as each case expects.
     */
    public static final int MSG_RESET_DATA = 0;
    public static final int MSG_DYNAMIC_SHOT_INFO_CHANGED = 1;
    public static final int MSG_RUNNING_PHYSICAL_ID_CHANGED = 2;
    public static final int MSG_DYNAMIC_FOV_STREAM_TYPE_CHANGED = 3;
    public static final int MSG_REALTIME_OVER_HEAT_HINT_CHANGED = 4;
    public static final int MSG_SUN_DETECTION_INFO_CHANGED = 5;
    public static final int MSG_PPP_ACTIVATED_SEQUENCE_COUNT_CHANGED = 11;
    public static final int MSG_PPP_NEW_PROCESS_REQUEST_STARTED = 12;
    public static final int MSG_PPP_SEQUENCE_STATE_CHANGED = 13;
    public static final int MSG_PPP_PENDING_SEQUENCE_COUNT_CHANGED = 14;
    private static final CLog.Tag TAG = new CLog.Tag(PostProcessorLoggingService.class.getSimpleName());
    /**
     * Divisor that turns MemoryInfo byte counts into whole mebibytes by integer division, e.g.
     * 3221225472 / 1048576 = 3072.
     */
    private static final long MEGA_BYTES = 1024 * 1024;
    private static final String CHANNEL_ID = "CameraLogViewer_Service_Channel";
    private static final int NOTIFICATION_ID = 101;
    /**
     * A drag must move at least this many pixels from the touch-down point on one axis before the
     * overlay moves: a move of (3, 4) is ignored, (6, 0) moves it.
     */
    private static final int VALID_MOVE_MOTION_THRESHOLD = 5;

    /**
     * Set inside the synchronized startForegroundService, so only the first bind creates the
     * channel and calls startForeground.
     */
    private volatile boolean mIsServiceForeground;

    private WindowManager mWindowManager;
    private View mView;
    /**
     * Shared window parameters; the touch listener changes x and y, and updateView pushes them to
     * the WindowManager.
     */
    private WindowManager.LayoutParams mParams;
    private Handler mUiHandler;
    private HandlerThread mLoggingHandlerThread;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; drag deltas are measured from here, not from
     * the previous move.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Window offsets captured at ACTION_DOWN, to which each drag delta is added.
     */
    private int mViewX;
    private int mViewY;

    @SuppressWarnings("FieldCanBeLocal")
    private final View.OnTouchListener mViewTouchListener = new TouchListener();

    /**
     * Replaced only on the main thread by the task that updateMemoryStatus posts, and read by
     * applyMemoryStatus on that thread.
     */
    private ActivityManager.MemoryInfo mMemoryInfo;
    private ActivityManager mActivityManager;

    private TextView mAvailableMem;
    private TextView mThresholdMem;
    private TextView mTotalMem;
    private TextView mDsMode;
    private TextView mDsExtraInfo;
    private TextView mDeviceInfo;
    private TextView mRunningPhysicalId;
    private TextView mDFovSteamType;
    private TextView mRealtimeOverHeatLevel;
    private TextView mSunDetectionInfo;

    /**
     * Sequence views; mProcessRequestInfo is the group whose visibility follows the activated and
     * pending counts.
     */
    private TextView mActivatedSequenceNum;
    private TextView mPendingSequenceNum;
    private TextView mSequenceState;
    private LinearLayout mProcessRequestInfo;
    private TextView mShootingMode;
    private TextView mSequenceId;
    private TextView mPppDsMode;
    private TextView mPppDsExtraInfo;
    private TextView mOverHeatLevel;
    private TextView mSavingType;
    private TextView mProcessCount;

    @Override
    public IBinder onBind(Intent arg0) {
        // Runs after onCreate, which must already have started mLoggingHandlerThread. Each bind
        // builds a new LoggingHandler and Messenger on the same looper, so all clients share one
        // message queue.
        CLog.i(TAG, "onBind E");
        startForegroundService();

        // The literal text "null" is shown until a real id arrives; these calls only post tasks,
        // which apply once the main thread is free.
        updateRunningPhysicalId("null");
        updateDynamicFovStreamType("null");
        updateMemoryStatus();
        updateActivatedSequenceNumber(0);
        updatePendingSequenceNumber(0);
        updateSequenceState("IDLE");

        // The handler uses the background looper, so casting payloads, querying memory and reading
        // request metadata stay off the main thread.
        LoggingHandler handler = new LoggingHandler(mLoggingHandlerThread.getLooper());
        Messenger messenger = new Messenger(handler);

        CLog.i(TAG, "onBind X");

        return messenger.getBinder();
    }

    @Override
    @SuppressLint("InflateParams")
    public void onCreate() {
        super.onCreate();
        CLog.i(TAG, "onCreate E");

        // The overlay is added before mUiHandler exists; any update method called before the next
        // line would find it null and post nothing.
        initView();

        mUiHandler = new Handler(getApplicationContext().getMainLooper());
        mLoggingHandlerThread = new HandlerThread("LoggingHandlerThread");
        mLoggingHandlerThread.start();

        CLog.i(TAG, "onCreate X");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.i(TAG, "onDestroy E");

        // Done first so the overlay leaves the screen at once; onDestroy runs on the main thread,
        // so no posted task can run between the removal and the null assignment.
        if (mView != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }

        if (mLoggingHandlerThread != null) {
            // quitSafely lets messages already queued run; those may still post to mUiHandler,
            // which is why the handler is cleared only after the join.
            mLoggingHandlerThread.quitSafely();

            try {
                // Blocks the main thread until the logging thread ends; if interrupted, the error
                // is logged and teardown goes on without waiting.
                mLoggingHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.e(TAG, "InterruptedException : " + e.getMessage());
            }

            mLoggingHandlerThread = null;
        }

        if (mUiHandler != null) {
            // Drops tasks posted by the last logging messages so none touch the removed views;
            // with mUiHandler null, later update calls post nothing.
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }

        CLog.i(TAG, "onDestroy X");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started this way is not recreated by the system after being killed; the
        // overlay lives only while bound.
        return START_NOT_STICKY;
    }

    private synchronized void startForegroundService() {
        if (mIsServiceForeground) {
            return;
        }
        mIsServiceForeground = true;

        // Channel importance is low, so the required foreground notification appears without
        // sound.
        NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "CameraLogViewer Service Channel",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
        Notification notification = new Notification.Builder(PostProcessorLoggingService.this, CHANNEL_ID)
                .setContentText(getApplicationContext().getString(R.string.logging_camera_ppp))
                .setSmallIcon(R.drawable.ic_launcher)
                .build();

        // The foreground type passed here is camera.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
    }

    private void initView() {
        // Inflated with no parent because it becomes a top-level window; its size and position
        // come from mParams, not layout parent params.
        mView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.camera_logging_service_layout, null);
        mView.setOnTouchListener(mViewTouchListener);

        mAvailableMem = mView.findViewById(R.id.txt_memory_available);
        mThresholdMem = mView.findViewById(R.id.txt_memory_threshold);
        mTotalMem = mView.findViewById(R.id.txt_memory_total);
        mDsMode = mView.findViewById(R.id.txt_dynamic_shot_mode);
        mDsExtraInfo = mView.findViewById(R.id.txt_dynamic_shot_extra_info);
        mDeviceInfo = mView.findViewById(R.id.txt_dynamic_shot_device_info);
        mRunningPhysicalId = mView.findViewById(R.id.txt_running_physical_id);
        mDFovSteamType = mView.findViewById(R.id.txt_dynamic_fov_stream_type);
        mRealtimeOverHeatLevel = mView.findViewById(R.id.txt_realtime_over_heat_level);
        mSunDetectionInfo = mView.findViewById(R.id.txt_sun_detection_info);
        mActivatedSequenceNum = mView.findViewById(R.id.txt_ppp_activated_sequence_num);
        mPendingSequenceNum = mView.findViewById(R.id.txt_ppp_pending_sequence_num);
        mSequenceState = mView.findViewById(R.id.txt_ppp_sequence_state);
        mProcessRequestInfo = mView.findViewById(R.id.process_request_info_group);
        mShootingMode = mView.findViewById(R.id.txt_ppp_shooting_mode);
        mSequenceId = mView.findViewById(R.id.txt_ppp_sequence_id);
        mPppDsMode = mView.findViewById(R.id.txt_ppp_dynamic_shot_mode);
        mPppDsExtraInfo = mView.findViewById(R.id.txt_ppp_dynamic_shot_extra_info);
        mOverHeatLevel = mView.findViewById(R.id.txt_ppp_over_heat_level);
        mSavingType = mView.findViewById(R.id.txt_ppp_saving_type);
        mProcessCount = mView.findViewById(R.id.txt_ppp_process_count);

        // Wraps the content, draws above other apps as an application overlay, and never takes
        // focus, so key input stays with the window underneath.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With centre gravity, x and y are offsets from the screen centre, so (0, 0) centres the
        // overlay and the drag code adds deltas to them.
        mParams.gravity = Gravity.CENTER;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mView, mParams);

        mActivityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        mMemoryInfo = new ActivityManager.MemoryInfo();
    }

    /**
     * Only the physical id and stream type go back to "null"; memory, dynamic shot and sequence
     * views keep their last values.
     */
    private void resetData() {
        updateRunningPhysicalId("null");
        updateDynamicFovStreamType("null");
    }

    /**
     * Must run on the main thread; it reapplies mParams so a new drag position and any text-driven
     * size change take effect. Once onDestroy nulls mView, it does nothing.
     */
    private void updateView() {
        if (mView != null) {
            mWindowManager.updateViewLayout(mView, mParams);
        }
    }

    private void updateMemoryStatus() {
        if (mUiHandler != null) {
            // A new MemoryInfo is filled here on the calling thread and handed to the main thread,
            // where the posted task stores it and reads it.
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(memoryInfo);
            mUiHandler.post(() -> {
                mMemoryInfo = memoryInfo;
                applyMemoryStatus();
            });
        }
    }

    private void updateDynamicShotInfo(DynamicShotInfo info) {
        // All decoding happens on the logging thread; the lambda captures only the finished
        // locals.
        int dsCondition = info.getDsCondition();
        int dsExtraInfo = info.getDsExtraInfo();
        long deviceInfo = info.getDsDeviceInfo();

        int mainCnt = DynamicShotUtils.getDsPicMainCount(dsCondition);
        int subCnt = DynamicShotUtils.getDsPicSubCount(dsCondition);
        String dsMode = DynamicShotMode.getDsModeName(DynamicShotUtils.getDsMode(dsCondition));
        List<DynamicShotExtraInfo> extraInfoList = DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo);

        if (mUiHandler != null) {
            mUiHandler.post(() -> {
                // A sub count selects the two-count format: main 1 and sub 2 show both numbers,
                // while sub 0 uses the format with the main count only.
                if (subCnt > 0) {
                    mDsMode.setText(getApplicationContext().getString(
                            R.string.dynamic_shot_mode2, dsMode,
                            mainCnt, subCnt));
                } else {
                    mDsMode.setText(getApplicationContext().getString(
                            R.string.dynamic_shot_mode, dsMode, mainCnt));
                }
                mDsExtraInfo.setText(getApplicationContext().getString(
                        R.string.dynamic_shot_extra_info, extraInfoList.toString()));
                mDeviceInfo.setText(getApplicationContext().getString(
                        R.string.dynamic_shot_device_info, deviceInfo));
                updateView();
            });
        }
    }

    private void updateRunningPhysicalId(String physicalId) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applyRunningPhysicalId(physicalId));
        }
    }

    private void updateDynamicFovStreamType(String streamType) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applyDynamicFovStreamType(streamType));
        }
    }

    private void updateRealtimeOverHeatHint(String overHeatHint) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applyRealtimeOverHeatHint(overHeatHint));
        }
    }

    private void updateSunDetectionInfo(String name, int detection) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applySunDetectionInfo(name, detection));
        }
    }

    private void updateActivatedSequenceNumber(int activeSequenceCount) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applyActivatedSequenceNumber(activeSequenceCount));
        }
    }

    private void updatePendingSequenceNumber(int pendingSequenceCount) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applyPendingSequenceNumber(pendingSequenceCount));
        }
    }

    private void updateSequenceState(String state) {
        if (mUiHandler != null) {
            mUiHandler.post(() -> applySequenceState(state));
        }
    }

    private void updateProcessRequestInfo(PostProcessRequest requestInfo) {
        // Any exception while reading the request, such as a null request or missing image info,
        // skips the whole update, so the overlay keeps the previous request's values.
        try {
            int sequenceId = requestInfo.getPpSequenceId();

            // A missing shooting mode key yields null, which becomes 0 before valueOf; the
            // over-heat hint below is handled the same way.
            Optional<Integer> optShootingMode = Optional.ofNullable(SemCaptureResult.get(
                    requestInfo.getImageInfo().getCaptureMetadata(),
                    SemCaptureResult.CONTROL_SHOOTING_MODE));
            ShootingMode shootingMode = ShootingMode.valueOf(optShootingMode.orElse(0));

            Optional<Integer> optLowPowerMode = Optional.ofNullable(SemCaptureResult.get(
                    requestInfo.getImageInfo().getCaptureMetadata(),
                    SemCaptureResult.CONTROL_OVER_HEAT_HINT));
            LowPowerMode lowPowerMode = LowPowerMode.valueOf(optLowPowerMode.orElse(0));

            String dsMode = DynamicShotMode.getDsModeName(requestInfo.getDsMode());
            String extraInfo = DynamicShotExtraInfo.getDsExtraInfoList(requestInfo.getDsExtraInfo()).toString();
            // Formatting with "%s" gives the saving type's toString, or "null" when it is null.
            String savingType = String.format(Locale.getDefault(), "%s", requestInfo.getSavingType());
            // Shown as current over total, e.g. 2 and 5 become the two arguments of process_count.
            int processCount = requestInfo.getCurrentProcessCount();
            int totalProcessCount = requestInfo.getTotalProcessCount();

            if (mUiHandler != null) {
                mUiHandler.post(() -> {
                    mShootingMode.setText(getApplicationContext().getString(
                            R.string.shooting_mode, shootingMode));
                    mSequenceId.setText(getApplicationContext().getString(
                            R.string.sequence_id, sequenceId));
                    mPppDsMode.setText(getApplicationContext().getString(
                            R.string.ppp_dynamic_shot_mode, dsMode));
                    mPppDsExtraInfo.setText(getApplicationContext().getString(
                            R.string.dynamic_shot_extra_info, extraInfo));
                    mOverHeatLevel.setText(getApplicationContext().getString(
                            R.string.over_heat_level, lowPowerMode));
                    mSavingType.setText(getApplicationContext().getString(
                            R.string.saving_type, savingType));
                    mProcessCount.setText(getApplicationContext().getString(
                            R.string.process_count, processCount, totalProcessCount));
                    updateView();
                });
            }
        } catch (Exception ignore) {
            // any invalid post-processing request to be ignored
        }
    }

    /**
     * Runs on the main thread only.
     */
    private void applyActivatedSequenceNumber(int activeSequenceCount) {
        mActivatedSequenceNum.setText(getApplicationContext().getString(R.string.activated_sequence_number, activeSequenceCount));
        // The activated and pending counts both set this group's visibility and the last message
        // wins: activated 2 followed by pending 0 hides it. INVISIBLE keeps its space, so the
        // overlay size does not jump.
        if (activeSequenceCount > 0) {
            mProcessRequestInfo.setVisibility(View.VISIBLE);
        } else {
            mProcessRequestInfo.setVisibility(View.INVISIBLE);
        }
        updateView();
    }

    private void applyPendingSequenceNumber(int pendingSequenceCount) {
        mPendingSequenceNum.setText(getApplicationContext().getString(R.string.pending_sequence_number, pendingSequenceCount));
        if (pendingSequenceCount > 0) {
            mProcessRequestInfo.setVisibility(View.VISIBLE);
        } else {
            mProcessRequestInfo.setVisibility(View.INVISIBLE);
        }
        updateView();
    }

    /**
     * Like the apply methods below, this sets one view's text and relayouts; it must run on the
     * main thread.
     */
    private void applySequenceState(String state) {
        mSequenceState.setText(getApplicationContext().getString(R.string.sequence_state, state));
        updateView();
    }

    private void applyRunningPhysicalId(String physicalId) {
        mRunningPhysicalId.setText(getApplicationContext().getString(R.string.running_physical_id, physicalId));
        updateView();
    }

    private void applyDynamicFovStreamType(String streamType) {
        mDFovSteamType.setText(getApplicationContext().getString(R.string.dynamic_fov_stream_type, streamType));
        updateView();
    }

    private void applyRealtimeOverHeatHint(String level) {
        mRealtimeOverHeatLevel.setText(getApplicationContext().getString(R.string.realtime_over_heat_level, level));
        updateView();
    }

    private void applySunDetectionInfo(String name, int detection) {
        mSunDetectionInfo.setText(getApplicationContext().getString(R.string.sun_detection_info, name, detection));
        updateView();
    }

    /**
     * Shows the snapshot stored by the latest updateMemoryStatus task, each figure in whole
     * mebibytes.
     */
    private void applyMemoryStatus() {
        mAvailableMem.setText(getApplicationContext().getString(R.string.available_memory,
                mMemoryInfo.availMem / MEGA_BYTES));
        mThresholdMem.setText(getApplicationContext().getString(R.string.threshold_memory,
                mMemoryInfo.threshold / MEGA_BYTES));
        mTotalMem.setText(getApplicationContext().getString(R.string.total_memory,
                mMemoryInfo.totalMem / MEGA_BYTES));
        updateView();
    }

    /**
     * Runs on the logging thread; each case casts msg.obj or reads msg.arg1 and hands the value to
     * the matching update method.
     */
    public class LoggingHandler extends Handler {
        public LoggingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_DATA :
                    resetData();
                    break;
                case MSG_DYNAMIC_SHOT_INFO_CHANGED :
                    updateDynamicShotInfo((DynamicShotInfo) msg.obj);
                    break;
                case MSG_RUNNING_PHYSICAL_ID_CHANGED :
                    updateRunningPhysicalId((String) msg.obj);
                    break;
                case MSG_DYNAMIC_FOV_STREAM_TYPE_CHANGED :
                    updateDynamicFovStreamType((String) msg.obj);
                    break;
                case MSG_REALTIME_OVER_HEAT_HINT_CHANGED :
                    updateRealtimeOverHeatHint((String) msg.obj);
                    break;
                case MSG_SUN_DETECTION_INFO_CHANGED :
                    // The sun detection value travels in arg1, with the name in obj.
                    updateSunDetectionInfo((String) msg.obj, msg.arg1);
                    break;
                case MSG_PPP_ACTIVATED_SEQUENCE_COUNT_CHANGED :
                    // Count changes also take a fresh memory snapshot, so memory is refreshed as
                    // sequences start and finish.
                    updateActivatedSequenceNumber(msg.arg1);
                    updateMemoryStatus();
                    break;
                case MSG_PPP_PENDING_SEQUENCE_COUNT_CHANGED :
                    updatePendingSequenceNumber(msg.arg1);
                    updateMemoryStatus();
                    break;
                case MSG_PPP_NEW_PROCESS_REQUEST_STARTED :
                    // Invalid or null requests are absorbed by the try block in
                    // updateProcessRequestInfo.
                    updateProcessRequestInfo((PostProcessRequest) msg.obj);
                    break;
                case MSG_PPP_SEQUENCE_STATE_CHANGED :
                    updateSequenceState((String) msg.obj);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Drags the overlay view around the screen.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The delta is always measured from touch-down: down at raw (100, 200) with offsets
            // (0, 0), then a move to (130, 190), gives x = 30 and y = -10, so the offsets become
            // (30, -10).
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchX = event.getRawX();
                    mTouchY = event.getRawY();
                    mViewX = mParams.x;
                    mViewY = mParams.y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Since the listener consumes every event, performClick is called so
                    // accessibility still sees a click.
                    view.performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) (event.getRawX() - mTouchX);
                    int y = (int) (event.getRawY() - mTouchY);
                    // The threshold compares total displacement from touch-down, so once the
                    // finger passes five pixels every later move is applied.
                    if (Math.abs(x) < VALID_MOVE_MOTION_THRESHOLD && Math.abs(y) < VALID_MOVE_MOTION_THRESHOLD) {
                        break;
                    }

                    // mParams is written here on the touch thread; the window picks up the new
                    // offsets only when the posted updateView runs.
                    mParams.x = mViewX + x;
                    mParams.y = mViewY + y;
                    Handler uiHandler = mUiHandler;
                    if (uiHandler != null) {
                        uiHandler.post(() -> updateViewFromTouch());
                    }
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, which lets this listener receive the MOVE and
            // UP events that follow.
            return true;
        }

        /**
         * Posted instead of called directly so the relayout runs as a separate main-thread task
         * after the current touch event.
         */
        private void updateViewFromTouch() {
            PostProcessorLoggingService.this.updateView();
        }
    }
}
