/*
 * Runs the draft image recovery work through the post-processor work manager when a broadcast with
 * the matching action arrives, and only warns for any other action; entry and exit are logged, and
 * the exit line carries the elapsed milliseconds.
 */
package com.samsung.android.camera.core2.processor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.work.PostProcessorWork;
import com.samsung.android.camera.core2.processor.work.PostProcessorWorkManager;
import com.samsung.android.camera.core2.util.CLog;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

public class RecoveryDraftImageWorkReceiver extends BroadcastReceiver {
    private static final CLog.Tag TAG = new CLog.Tag("RecoveryDFTImgWorkReceiver");

    private static final String ACTION_RECOVERY_DRAFT_IMAGE = "com.samsung.android.camera.core2.processor.work.action.RECOVERY_DRAFT_IMAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        PLog.i(TAG, "onReceive: E, action %s", intent.getAction());
        Instant start = Instant.now();
        try {
            // Objects.equals lets a null action fall through to the warning branch instead of
            // throwing.
            if (Objects.equals(intent.getAction(), ACTION_RECOVERY_DRAFT_IMAGE)) {
                PostProcessorWorkManager workManager = PostProcessorWorkManager.getInstance(context);
                workManager.run(PostProcessorWork.RECOVERY_DRAFT_IMAGE);
            } else {
                PLog.w(TAG, "onReceive: received unknown action(%s)", intent.getAction());
            }
        } finally {
            // This is in finally, so the latency line is logged even when run throws; for example,
            // 120 ms after start it logs "onReceive: X (120 ms)".
            Duration latency = Duration.between(start, Instant.now());
            PLog.i(TAG, "onReceive: X (%d ms)", latency.toMillis());
        }
    }
}
