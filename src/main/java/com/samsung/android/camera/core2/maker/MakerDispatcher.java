/*
 * Combines a maker constructor and three node error callbacks in one class, with a single index
 * choosing the behaviour of whichever method is called. construct names indices 0 to 7 and builds
 * a HyperMotionVideoMaker for any other. onError(int) names 9 and 10, and onError() names 11 and
 * 12. Every default branch accepts any value, so an index set up for one interface still acts when
 * another method is called. For example, a constructor index reaching onError goes to
 * ProPhotoMaker's handlers.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.preprocessor.ImageScaleCropNode;

public final class MakerDispatcher implements MakerFactory.MakerConstructor, NonDestructionNode.NodeCallback, SefNode.NodeCallback, ImageScaleCropNode.NodeCallback {
    /**
     * Read by all three methods, whose index ranges are kept apart only by convention. No check
     * ties the method called to the index.
     */
    public final int caseIndex;

    public MakerDispatcher(int i) {
        this.caseIndex = i;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerFactory.MakerConstructor
    public final MakerInterface construct(Class cls, Context context, Handler handler) {
        switch (this.caseIndex) {
            case 0:
                return new AstroPhotoMaker(cls, context, handler);
            case 1:
                return new SwNdFilterPhotoMaker(cls, context, handler);
            case 2:
                return new DualRecordingVideoMaker(cls, context, handler);
            case 3:
                return new MixedRealityVideoMaker(cls, context, handler);
            case 4:
                return new AutoBeautyPhotoMaker(cls, context, handler);
            case 5:
                return new SelfiePhotoMaker(cls, context, handler);
            case 6:
                return new BeautyPhotoMaker(cls, context, handler);
            case 7:
                return new BokehVideoMaker(cls, context, handler);
            default:
                return new HyperMotionVideoMaker(cls, context, handler);
        }
    }

    @Override
    public final void onError() {
        switch (this.caseIndex) {
            case 11:
                ProLitePhotoMaker.throwSefNodeError();
                return;
            case 12:
                ProPhotoMaker.throwPreprocessCallbackError();
                return;
            // Any index other than 11 and 12, including every construct index, lands on
            // ProPhotoMaker.handleNodeError.
            default:
                ProPhotoMaker.handleNodeError();
                return;
        }
    }

    @Override
    public final void onError(int i) {
        switch (this.caseIndex) {
            case 9:
                PanoramaPhotoMaker.throwNonDestructionError(i);
                return;
            case 10:
                ProLitePhotoMaker.throwNonDestructionError(i);
                return;
            // Indices other than 9 and 10 forward the error code to
            // ProPhotoMaker.handleNodeErrorCode.
            default:
                ProPhotoMaker.handleNodeErrorCode(i);
                return;
        }
    }
}
