/*
 * Delivers a scene detection or single bokeh event to the callback passed to accept, with kind
 * picking the maker-specific static helper. The owner listener, an int value and a payload array
 * are captured at construction. The payload is typed Object, so its real type depends on kind:
 * long[] for the scene detection kinds, NormalizedRect[] for kind 5 and BokehFocusedRectWithPet[]
 * for kind 4.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.container.NormalizedRect;

import java.util.function.Consumer;

public final class SceneDetectionDispatcher implements Consumer {
    public final Object owner;
    public final Object payload;
    public final int value;
    // selects which maker's listener receives the event
    public final int kind;

    /**
     * General constructor. The owner and payload must fit the casts the chosen kind makes in
     * accept, or delivery throws ClassCastException.
     */
    public SceneDetectionDispatcher(int value, int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.payload = payload;
    }

    /**
     * Typed constructor for the bokeh V2 event. It fixes kind at 4, so the owner and payload types
     * already match that branch.
     */
    public SceneDetectionDispatcher(SingleBokehPhotoMaker$2 listener, BokehFocusedRectWithPet[] bokehFocusedRectWithPetArr, int value) {
        this.kind = 4;
        this.owner = listener;
        this.payload = bokehFocusedRectWithPetArr;
        this.value = value;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        int value = this.value;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                AutoBeautyPhotoMaker$6.invokeOnSceneDetectionEvent((AutoBeautyPhotoMaker$6) owner, value, (long[]) payload, (SceneDetectionEventCallback) obj);
                return;
            case 1:
                AutoPhotoMaker$4.dispatchSceneDetection((AutoPhotoMaker$4) owner, value, (long[]) payload, (SceneDetectionEventCallback) obj);
                return;
            case 2:
                BeautyPhotoMaker$7.invokeDetectScene((BeautyPhotoMaker$7) owner, value, (long[]) payload, (SceneDetectionEventCallback) obj);
                return;
            case 3:
                DualBokehPhotoMaker$2.dispatchSceneDetection((DualBokehPhotoMaker$2) owner, value, (long[]) payload, (SceneDetectionEventCallback) obj);
                return;
            case 4:
                // Kinds 4 and 5 pass value and payload to their helpers in opposite order. They
                // cast the callback to SingleBokehEventCallback, not SceneDetectionEventCallback.
                SingleBokehPhotoMaker$2.dispatchSingleBokehInfoV2Changed((SingleBokehPhotoMaker$2) owner, (BokehFocusedRectWithPet[]) payload, value, (SingleBokehEventCallback) obj);
                return;
            case 5:
                SingleBokehPhotoMaker$2.dispatchSingleBokehInfoChanged((SingleBokehPhotoMaker$2) owner, value, (NormalizedRect[]) payload, (SingleBokehEventCallback) obj);
                return;
            // Every kind outside 0 to 5 is treated as the super night maker's scene detection.
            default:
                SuperNightPhotoMaker$2.invokeSceneDetection((SuperNightPhotoMaker$2) owner, value, (long[]) payload, (SceneDetectionEventCallback) obj);
                return;
        }
    }
}
