/*
 * Packs four match tests into one Predicate. A target fixed at construction is paired with the
 * tested object, and the kind picks which maker's check runs and returns its boolean.
 */
package com.samsung.android.camera.core2.maker;

import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.function.Predicate;

public final class MakerPredicate implements Predicate {
    public final int kind;
    /**
     * Its role depends on kind. For kinds 0 and 1 it is the value to compare against (a Size or an
     * Image). For kinds 2 and 3 it is the maker whose check runs on the tested Size.
     */
    public final Object val$target;

    public MakerPredicate(int i, Object obj) {
        this.kind = i;
        this.val$target = obj;
    }

    @Override
    public final boolean test(Object obj) {
        boolean z;
        // Any kind other than 0 to 2 uses the single-portrait size check.
        switch (this.kind) {
            case 0:
                z = HighResExpertRawPhotoMaker.matchesSize((Size) this.val$target, (CamCapabilityContainer.SecStreamConfig) obj);
                break;
            case 1:
                z = SaliencyFoodPhotoMaker.matchesImage((Image) this.val$target, (SaliencyFoodPhotoMaker.AfDetector.AfResult) obj);
                break;
            case 2:
                z = SingleBokehPhotoMaker.isSupportedSize((SingleBokehPhotoMaker) this.val$target, (Size) obj);
                break;
            default:
                z = SinglePortraitPhotoMaker.isSupportedSize((SinglePortraitPhotoMaker) this.val$target, (Size) obj);
                break;
        }
        return z;
    }
}
