/*
 * Serves as a MakerFactory.MakerConstructor that builds one of thirty maker types, picked by an
 * index fixed at construction. Each construct call creates a new instance and passes the class,
 * Context and Handler straight to its constructor without checking them. An instance holds only a
 * final index, so it keeps no state between calls and can be shared.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.MakerInterface;

public final class MakerConstructorFactory implements MakerFactory.MakerConstructor {

    /**
     * Maps 0 to 28 onto the named makers, and any other value, such as 29 or -1, builds a
     * RearPhotoMaker.
     */
    public final int caseIndex;

    public MakerConstructorFactory(int i) {
        this.caseIndex = i;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerFactory.MakerConstructor
    public final MakerInterface construct(Class cls, Context context, Handler handler) {
        switch (this.caseIndex) {
            case 0:
                return new AiHighResPhotoMaker(cls, context, handler);
            case 1:
                return new DualBokehPhotoMaker(cls, context, handler);
            case 2:
                return new PanoramaPhotoMaker(cls, context, handler);
            case 3:
                return new ProPhotoMaker(cls, context, handler);
            case 4:
                return new ProLitePhotoMaker(cls, context, handler);
            case 5:
                return new ProVideoMaker(cls, context, handler);
            case 6:
                return new SaliencyFoodPhotoMaker(cls, context, handler);
            case 7:
                return new SinglePortraitPhotoMaker(cls, context, handler);
            case 8:
                return new SingleBokehPhotoMaker(cls, context, handler);
            case 9:
                return new SlowMotionVideoMaker(cls, context, handler);
            case 10:
                return new AutoPhotoMaker(cls, context, handler);
            case 11:
                return new SportsPhotoMaker(cls, context, handler);
            case 12:
                return new STVideoMaker(cls, context, handler);
            case 13:
                return new FrcSlowMotionVideoMaker(cls, context, handler);
            case 14:
                return new SuperSlowMotionVideoMaker(cls, context, handler);
            case 15:
                return new BeautyVideoMaker(cls, context, handler);
            case 16:
                return new VideoMaker(cls, context, handler);
            case 17:
                return new ArCoreBasicPhotoMaker(cls, context, handler);
            case 18:
                return new SuperNightPhotoMaker(cls, context, handler);
            case 19:
                return new MultiViewVideoMaker(cls, context, handler);
            case 20:
                return new QuickTakeVideoMaker(cls, context, handler);
            case 21:
                return new ArPhotoMaker(cls, context, handler);
            case 22:
                return new ProSlowMotionVideoMaker(cls, context, handler);
            case 23:
                return new HdrPhotoMaker(cls, context, handler);
            case 24:
                return new SimplePhotoMaker(cls, context, handler);
            case 25:
                return new MoreMenuMaker(cls, context, handler);
            case 26:
                return new ExpertRawPhotoMaker(cls, context, handler);
            case 27:
                return new HighResExpertRawPhotoMaker(cls, context, handler);
            case 28:
                return new MultiExposurePhotoMaker(cls, context, handler);
            // Default covers index 29 and every out-of-range index, so a wrong index yields a
            // RearPhotoMaker instead of an error.
            default:
                return new RearPhotoMaker(cls, context, handler);
        }
    }
}
