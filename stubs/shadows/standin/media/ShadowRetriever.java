package standin.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Stands in for the device's media decoder behind MediaMetadataRetriever: a stand-in video written by
 * {@link ShadowRecorder} ("standin-mp4 width height durationMs") gives its duration, size and orientation 0 and a
 * mid-grey frame of its size; any other source is left to Robolectric's retriever (what a test registers there).
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowRetriever extends ShadowMediaMetadataRetriever {
    private String[] video;

    private void read(InputStream in) throws IOException {
        video = header(in);
    }

    /** A stand-in video's header fields ("standin-mp4", width, height, durationMs), or null for any other file. */
    static String[] header(InputStream in) throws IOException {
        String text = new String(in.readNBytes(64), StandardCharsets.US_ASCII);
        return text.startsWith("standin-mp4 ") ? text.split(" ") : null;
    }

    @Override
    @Implementation
    protected void setDataSource(String path) {
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            read(in);
        } catch (IOException e) {
            video = null;
        }
        if (video == null) {
            super.setDataSource(path);
        }
    }

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            read(in);
        } catch (IOException e) {
            video = null;
        }
        if (video == null) {
            super.setDataSource(fd, offset, length);
        }
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        if (video == null) {
            return super.extractMetadata(keyCode);
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return video[3];
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return video[1];
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return video[2];
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return "0";
            default:
                return null;
        }
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (video == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        Bitmap frame = Bitmap.createBitmap(Integer.parseInt(video[1]), Integer.parseInt(video[2]), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }
}
