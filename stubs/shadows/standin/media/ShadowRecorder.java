package standin.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's media recorder (encoders and the maker's recorder reports), on top of Robolectric's
 * state-keeping recorder: once started it reports the video and audio tracks started (info 905, values 0 and 1)
 * and the recorded duration every 500 ms (info 901) while not paused; stop writes to the output file a small
 * stand-in video ("standin-mp4 width height durationMs") that {@link ShadowRetriever} reads back and that
 * Robolectric's media player then plays, by its file or its provider's URI, for its recorded length.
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
            ShadowMediaPlayer.setMediaInfoProvider(ShadowRecorder::playable);
        }
    }

    /** A stand-in video as the player plays it: its recorded length, its first frame shown at the start; null for any other source. */
    private static ShadowMediaPlayer.MediaInfo playable(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = name.startsWith("content:")
                ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(name)) : new FileInputStream(name)) {
            String[] video = ShadowRetriever.header(in);
            if (video == null) {
                return null;
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(video[3]), 0);
            info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
