package app.sticker;

import android.util.Log;

import app.gif.GifData;

/**
 * Plays dynamic GIF stickers (type 1), which animate in place after they are added; remembers the
 * sticker playing and what started it.
 */
public final class DynamicGifController {
    public GifData current;
    public String trigger;

    public void startDynamicGif(GifData gif, String trigger) {
        Log.d("DynamicGifController", "startDynamicGif, id : " + gif.id + ", trigger : " + trigger);
        this.current = gif;
        this.trigger = trigger;
    }
}
