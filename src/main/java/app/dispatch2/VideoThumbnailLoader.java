/*
 * Reads a video's first frame as a thumbnail and passes it on for the holder's activity. As a
 * SingleOnSubscribe, subscribe decodes the frame with MediaMetadataRetriever and emits it, or
 * emits an error if no frame came back. As a Consumer, accept takes the emitted bitmap and hands
 * it to DispatchConsumer, but only when the image view's context is an Activity and
 * FilterPredicate(3) keeps it. Both roles read the same holder and item.
 */
package app.dispatch2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.activity.result.ImageViewHolder;

import app.gif.CaptureViewItem;

import app.core.FilterPredicate;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.util.Optional;

public final class VideoThumbnailLoader implements Consumer, SingleOnSubscribe {

    public final ImageViewHolder viewHolder;
    public final CaptureViewItem item;

    public VideoThumbnailLoader(ImageViewHolder viewHolder, CaptureViewItem item) {
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public void accept(final Object o) {
        final Bitmap thumbnail = (Bitmap) o;
        var viewHolder = this.viewHolder;
        // The context is filtered and cast with the same class and kind, so the cast step cannot
        // fail.
        Optional.of((((ImageView) viewHolder.view).getContext()))
                .filter(new InstanceOfPredicate(Activity.class, 1))
                .map(new CastFunction(Activity.class, 1))
                .filter(new FilterPredicate(3))
                .ifPresent(new DispatchConsumer(viewHolder, thumbnail, item, 0));
    }

    @Override
    public void subscribe(SingleEmitter subject) {
        Context context = ((ImageView) viewHolder.view).getContext();
        Uri uri = item.uri;
        Bitmap thumbnail = null;
        try (var mediaMetadataRetriever = new MediaMetadataRetriever()) {
            mediaMetadataRetriever.setDataSource(context, uri);
            // This asks for a frame at or near time zero. Failures while opening the source are
            // logged and leave thumbnail null.
            thumbnail = mediaMetadataRetriever.getFrameAtTime(0L);
        } catch (IOException | RuntimeException e) {
            Log.e("VideoDataLoader", "getVideoThumbnail failed");
        }

        if (thumbnail != null) {
            subject.onSuccess(thumbnail);
            return;
        }

        // A missing frame ends the Single with an error, because RxJava does not accept null as a
        // success value.
        subject.onError(new NullPointerException("thumbnail is null"));
    }

}
