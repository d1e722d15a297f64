package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.forwarder.PanoramaEventCallbackForwarder;

import java.util.function.Consumer;

/**
 * Stateless Consumer shared by several maker classes. caseIndex alone picks a static target, so no
 * maker instance is captured. Each value is forwarded as is; what happens to it is decided by the
 * target.
 */
public final class MakerCallbackConsumer implements Consumer {

    public final int caseIndex;

    public MakerCallbackConsumer(int i) {
        this.caseIndex = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.caseIndex) {
            // Only index 0 casts. A wrong argument type there throws ClassCastException.
            case 0:
                MakerCallbackManager.cancelPanoramaForwarder((PanoramaEventCallbackForwarder) obj);
                return;
            case 2:
                PanoramaPhotoMaker.ignoreSetting(obj);
                return;
            case 3:
                PanoramaPhotoMaker.ignoreSettingValue(obj);
                return;
            case 7:
                RearPhotoMaker.invokeMakerPrivateKeySetter(obj);
                return;
            // Every other index stands for a maker private key that the maker accepts and ignores
            // (index 1 is MultiExposurePhotoMaker's blend mode); the makers' own setter maps
            // ignore theirs in the same way.
            default:
                return;
        }
    }
}
