package standin.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stands in for the device's media recorder (encoders and the maker's recorder reports), on top of Robolectric's
 * state-keeping recorder: once started it reports the video and audio tracks started (info 905, values 0 and 1)
 * and the recorded duration every 500 ms (info 901) while not paused; stop writes to the output file a small
 * stand-in video ("standin-mp4 width height durationMs") that {@link ShadowRetriever} reads back.
 */
@Implements(MediaRecorder.class)
public class ShadowRecorder extends ShadowMediaRecorder {
    @RealObject
    private MediaRecorder real;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long recorded;
    private long resumedAt = -1;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            info(901, (int) elapsed());
            handler.postDelayed(this, 500);
        }
    };

    private long elapsed() {
        return recorded + (resumedAt < 0 ? 0 : SystemClock.uptimeMillis() - resumedAt);
    }

    private void info(int what, int extra) {
        if (getInfoListener() != null) {
            getInfoListener().onInfo(real, what, extra);
        }
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        recorded = 0;
        resumedAt = SystemClock.uptimeMillis();
        handler.post(() -> {
            info(905, 0);
            info(905, 1);
            progress.run();
        });
    }

    @Implementation
    protected void pause() {
        recorded = elapsed();
        resumedAt = -1;
        handler.removeCallbacks(progress);
    }

    @Implementation
    protected void resume() {
        resumedAt = SystemClock.uptimeMillis();
        handler.post(progress);
    }

    @Override
    @Implementation
    protected void stop() {
        long duration = elapsed();
        pause();
        super.stop();
        if (getOutputFileDescriptor() != null) {
            String video = "standin-mp4 " + getVideoWidth() + " " + getVideoHeight() + " " + duration;
            try {
                FileOutputStream out = new FileOutputStream(getOutputFileDescriptor());
                out.getChannel().position(0).truncate(0);
                out.write(video.getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
