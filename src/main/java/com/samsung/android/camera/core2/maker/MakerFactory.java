/*
 * Maps each supported maker key to a builder and creates camera maker instances on request. A
 * caller passes one of the public Class constants and a Configuration to create. create looks up
 * the builder registered for that key in a static map and calls it. A DefaultMakerBuilder always
 * runs its single constructor. A PredicatorMakerBuilder tests the Configuration's camera
 * capability flags and picks one of two constructors. Both hand the requested key, the context and
 * the handler to the constructor, so the key travels unchanged into the new maker.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.MakerInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class MakerFactory {
    /**
     * Each key constant is the maker class object itself, and it is used only as a lookup key.
     * Passing a class that is not among these constants to create finds no builder.
     */
    public static final Class<?> MAKER_AI_HIGHRES_PHOTO = AiHighResPhotoMaker.class;
    public static final Class<?> MAKER_AUTO_PHOTO = AutoPhotoMaker.class;
    public static final Class<?> MAKER_AUTO_BEAUTY_PHOTO = AutoBeautyPhotoMaker.class;
    public static final Class<?> MAKER_BEAUTY_PHOTO = BeautyPhotoMaker.class;
    public static final Class<?> MAKER_BOKEH_VIDEO = BokehVideoMaker.class;
    public static final Class<?> MAKER_HYPERMOTION_VIDEO = HyperMotionVideoMaker.class;
    public static final Class<?> MAKER_DUAL_BOKEH_PHOTO = DualBokehPhotoMaker.class;
    public static final Class<?> MAKER_PANORAMA_PHOTO = PanoramaPhotoMaker.class;
    public static final Class<?> MAKER_PRO_PHOTO = ProPhotoMaker.class;
    public static final Class<?> MAKER_PRO_LITE_PHOTO = ProLitePhotoMaker.class;
    public static final Class<?> MAKER_PRO_VIDEO = ProVideoMaker.class;
    public static final Class<?> MAKER_SALIENCY_FOOD_PHOTO = SaliencyFoodPhotoMaker.class;
    public static final Class<?> MAKER_SINGLE_BOKEH_PHOTO = SingleBokehPhotoMaker.class;
    public static final Class<?> MAKER_SLOW_MOTION_VIDEO = SlowMotionVideoMaker.class;
    public static final Class<?> MAKER_SPORTS_PHOTO = SportsPhotoMaker.class;
    public static final Class<?> MAKER_ST_VIDEO = STVideoMaker.class;
    public static final Class<?> MAKER_SUPER_SLOW_MOTION_VIDEO = SuperSlowMotionVideoMaker.class;
    public static final Class<?> MAKER_VIDEO = VideoMaker.class;
    public static final Class<?> MAKER_ARCORE_BASIC_PHOTO = ArCoreBasicPhotoMaker.class;
    public static final Class<?> MAKER_SUPER_NIGHT_PHOTO = SuperNightPhotoMaker.class;
    public static final Class<?> MAKER_MULTI_VIEW_VIDEO = MultiViewVideoMaker.class;
    public static final Class<?> MAKER_QUICK_TAKE_VIDEO = QuickTakeVideoMaker.class;
    public static final Class<?> MAKER_AR_PHOTO = ArPhotoMaker.class;
    public static final Class<?> MAKER_PRO_SLOW_MOTION_VIDEO = ProSlowMotionVideoMaker.class;
    public static final Class<?> MAKER_HDR_PHOTO = HdrPhotoMaker.class;
    public static final Class<?> MAKER_SIMPLE_PHOTO = SimplePhotoMaker.class;
    public static final Class<?> MAKER_MORE_MENU = MoreMenuMaker.class;
    public static final Class<?> MAKER_EXPERT_RAW_PHOTO = ExpertRawPhotoMaker.class;
    public static final Class<?> MAKER_HIGHRES_EXPERT_RAW_PHOTO = HighResExpertRawPhotoMaker.class;
    public static final Class<?> MAKER_MULTI_EXPOSURE_PHOTO = MultiExposurePhotoMaker.class;
    public static final Class<?> MAKER_ASTRO_PHOTO = AstroPhotoMaker.class;
    public static final Class<?> MAKER_SW_ND_FILTER_PHOTO = SwNdFilterPhotoMaker.class;
    public static final Class<?> MAKER_DUAL_RECORDING_VIDEO = DualRecordingVideoMaker.class;
    public static final Class<?> MAKER_MIXED_REALITY_VIDEO = MixedRealityVideoMaker.class;

    /**
     * Filled once during class initialization through an anonymous HashMap subclass whose instance
     * initializer calls put for every key. The map is only read afterwards, in create. Each key is
     * put once; a second put with the same key would silently replace the earlier builder.
     */
    private static final Map<Class<?>, MakerBuilder> mMakerBuildMap =
            new HashMap<Class<?>, MakerBuilder>() {{
                // DefaultMakerBuilder entries such as this one ignore camCapability entirely, so
                // they work even when the Configuration carries a null capability.
                put(MAKER_AI_HIGHRES_PHOTO,
                        new DefaultMakerBuilder(AiHighResPhotoMaker::new)
                );
                put(MAKER_AUTO_PHOTO,
                        new DefaultMakerBuilder(AutoPhotoMaker::new)
                );

                // A null capability makes the predicate false, so this falls back to AutoPhotoMaker
                // rather than the auto-beauty maker.
                put(MAKER_AUTO_BEAUTY_PHOTO,
                        new PredicatorMakerBuilder(configuration -> configuration.camCapability != null
                                && configuration.camCapability.getSamsungFeatureBeautyPreviewInHal(),
                                AutoBeautyPhotoMaker::new,
                                AutoPhotoMaker::new)
                );
                // BeautyPhotoMaker serves both branches.
                put(MAKER_BEAUTY_PHOTO,
                        new PredicatorMakerBuilder(configuration -> configuration.camCapability != null
                                && configuration.camCapability.getSamsungFeatureBeautyPreviewInHal(),
                                BeautyPhotoMaker::new,
                                BeautyPhotoMaker::new)
                );
                // For the predicate entries above, both AND-ed flags must be true to take the
                // first branch. For example, a capability that reports beauty preview in HAL as
                // false sends MAKER_AUTO_BEAUTY_PHOTO to AutoPhotoMaker. Beauty, single bokeh,
                // super slow motion and video register the same constructor on both sides, so
                // their predicates never change which class is built.
                put(MAKER_BOKEH_VIDEO,
                        new DefaultMakerBuilder(BokehVideoMaker::new)
                );
                put(MAKER_HYPERMOTION_VIDEO,
                        new DefaultMakerBuilder(HyperMotionVideoMaker::new)
                );
                put(MAKER_DUAL_BOKEH_PHOTO,
                        new DefaultMakerBuilder(DualBokehPhotoMaker::new)
                );
                put(MAKER_PANORAMA_PHOTO,
                        new DefaultMakerBuilder(PanoramaPhotoMaker::new)
                );
                put(MAKER_PRO_PHOTO,
                        new DefaultMakerBuilder(ProPhotoMaker::new)
                );
                put(MAKER_PRO_LITE_PHOTO,
                        new DefaultMakerBuilder(ProLitePhotoMaker::new)
                );
                put(MAKER_PRO_VIDEO,
                        new DefaultMakerBuilder(ProVideoMaker::new)
                );
                put(MAKER_SALIENCY_FOOD_PHOTO,
                        new DefaultMakerBuilder(SaliencyFoodPhotoMaker::new)
                );
                // SingleBokehPhotoMaker serves both branches.
                put(MAKER_SINGLE_BOKEH_PHOTO,
                        new PredicatorMakerBuilder(
                                configuration -> configuration.camCapability != null
                                        && configuration.camCapability.getSamsungFeatureSingleBokehPreviewInHal()
                                        && configuration.camCapability.getSamsungFeatureBeautyPreviewInHal(),
                                SingleBokehPhotoMaker::new,
                                SingleBokehPhotoMaker::new
                        )
                );
                put(MAKER_SLOW_MOTION_VIDEO,
                        new DefaultMakerBuilder(SlowMotionVideoMaker::new)
                );
                put(MAKER_SPORTS_PHOTO,
                        new DefaultMakerBuilder(SportsPhotoMaker::new)
                );
                put(MAKER_ST_VIDEO,
                        new DefaultMakerBuilder(STVideoMaker::new)
                );
                // SuperSlowMotionVideoMaker serves both branches.
                put(MAKER_SUPER_SLOW_MOTION_VIDEO,
                        new PredicatorMakerBuilder(
                                configuration -> configuration.camCapability != null
                                        && !configuration.camCapability.getSamsungFeatureSuperSlowMotionAvailable(),
                                SuperSlowMotionVideoMaker::new,
                                SuperSlowMotionVideoMaker::new
                        )
                );
                // VideoMaker serves both branches.
                put(MAKER_VIDEO,
                        new PredicatorMakerBuilder(
                                configuration -> configuration.camCapability != null
                                        && configuration.camCapability.getSamsungFeatureVideoBeautySnapNotSupport(),
                                VideoMaker::new,
                                VideoMaker::new
                        )
                );
                put(MAKER_ARCORE_BASIC_PHOTO,
                        new DefaultMakerBuilder(ArCoreBasicPhotoMaker::new)
                );
                put(MAKER_SUPER_NIGHT_PHOTO,
                        new DefaultMakerBuilder(SuperNightPhotoMaker::new)
                );
                put(MAKER_MULTI_VIEW_VIDEO,
                        new DefaultMakerBuilder(MultiViewVideoMaker::new)
                );
                put(MAKER_QUICK_TAKE_VIDEO,
                        new DefaultMakerBuilder(QuickTakeVideoMaker::new)
                );
                put(MAKER_AR_PHOTO,
                        new DefaultMakerBuilder(ArPhotoMaker::new)
                );
                put(MAKER_PRO_SLOW_MOTION_VIDEO,
                        new DefaultMakerBuilder(ProSlowMotionVideoMaker::new)
                );
                put(MAKER_HDR_PHOTO,
                        new DefaultMakerBuilder(HdrPhotoMaker::new)
                );
                put(MAKER_SIMPLE_PHOTO,
                        new DefaultMakerBuilder(SimplePhotoMaker::new)
                );
                put(MAKER_MORE_MENU,
                        new DefaultMakerBuilder(MoreMenuMaker::new)
                );
                put(MAKER_EXPERT_RAW_PHOTO,
                        new DefaultMakerBuilder(ExpertRawPhotoMaker::new)
                );
                put(MAKER_HIGHRES_EXPERT_RAW_PHOTO,
                        new DefaultMakerBuilder(HighResExpertRawPhotoMaker::new)
                );
                put(MAKER_MULTI_EXPOSURE_PHOTO,
                        new DefaultMakerBuilder(MultiExposurePhotoMaker::new)
                );
                put(MAKER_ASTRO_PHOTO,
                        new DefaultMakerBuilder(AstroPhotoMaker::new)
                );
                put(MAKER_SW_ND_FILTER_PHOTO,
                        new DefaultMakerBuilder(SwNdFilterPhotoMaker::new)
                );
                put(MAKER_DUAL_RECORDING_VIDEO,
                        new DefaultMakerBuilder(DualRecordingVideoMaker::new)
                );
                put(MAKER_MIXED_REALITY_VIDEO,
                        new DefaultMakerBuilder(MixedRealityVideoMaker::new)
                );
            }};

    /**
     * Groups what builders need. context and handler go to every maker constructor, and
     * camCapability is read only by the predicates. camCapability may be null, and every predicate
     * checks for that before reading flags.
     */
    public static class Configuration {
        public final Context context;
        public final Handler handler;
        public final CamCapability camCapability;

        /**
         * Stores the references as given without validation, so null context or handler values
         * pass through to the maker constructors.
         */
        public Configuration(Context context, Handler handler, CamCapability camCapability) {
            this.context = context;
            this.handler = handler;
            this.camCapability = camCapability;
        }
    }

    /**
     * A null or unregistered key finds no builder and throws IllegalArgumentException. The
     * requested key, not the built maker's class, is what gets passed on. For example,
     * MAKER_AUTO_BEAUTY_PHOTO may yield an AutoPhotoMaker that still receives
     * AutoBeautyPhotoMaker.class.
     */
    public static MakerInterface create(Class<?> key, Configuration configuration) {
        // orElseThrow takes a supplier, so the exception message is formatted only on a miss, and
        // a null key formats as the text null. A null configuration is not checked here. It fails
        // inside build when the builder reads its fields.
        return Optional.ofNullable(mMakerBuildMap.get(key))
                .orElseThrow(() -> new IllegalArgumentException(String.format(Locale.UK,
                        "%s is not supported key class", key)))
                .build(key, configuration);
    }

    /**
     * Matches the maker constructors' parameter list (key, context, preview handler), so a
     * reference such as AutoPhotoMaker::new can be stored and called later.
     */
    @FunctionalInterface
    public interface MakerConstructor {
        /**
         * Called with Configuration.handler as previewHandler by both builder classes.
         */
        MakerInterface construct(Class<?> key, Context context, Handler previewHandler);
    }

    /**
     * One builder is registered per key. It decides which maker to instantiate from the
     * Configuration and passes the key through.
     */
    @FunctionalInterface
    public interface MakerBuilder {
        MakerInterface build(Class<?> key, Configuration configuration);
    }

    /**
     * Wraps exactly one constructor and never consults the capability.
     */
    public static class DefaultMakerBuilder implements MakerBuilder {
        private final MakerConstructor mMakerConstructor;

        /**
         * Private, so instances are created only inside MakerFactory, which can reach a nested
         * class's private constructor.
         */
        private DefaultMakerBuilder(MakerConstructor makerConstructor) {
            mMakerConstructor = makerConstructor;
        }

        @Override
        public MakerInterface build(Class<?> key, Configuration configuration) {
            // A new maker is constructed on every call; nothing is cached between calls to create.
            return mMakerConstructor.construct(key, configuration.context, configuration.handler);
        }
    }

    /**
     * Holds a condition and two constructors, and builds with the first when the condition holds
     * and the second otherwise.
     */
    public static class PredicatorMakerBuilder implements MakerBuilder {
        /**
         * Receives the whole Configuration, so a predicate can inspect any of its fields. The
         * shown predicates read only camCapability.
         */
        private final Predicate<Configuration> mPredicator;
        private final MakerConstructor mPredicateTrueMakerConstructor;
        private final MakerConstructor mPredicateFalseMakerConstructor;

        /**
         * Private like DefaultMakerBuilder's constructor, so the predicate pairs are fixed to the
         * entries registered in the map.
         */
        private PredicatorMakerBuilder(Predicate<Configuration> predicator,
                                       MakerConstructor predicateTrueMakerConstructor,
                                       MakerConstructor predicateFalseMakerConstructor) {
            mPredicator = predicator;
            mPredicateTrueMakerConstructor = predicateTrueMakerConstructor;
            mPredicateFalseMakerConstructor = predicateFalseMakerConstructor;
        }

        @Override
        public MakerInterface build(Class<?> key, Configuration configuration) {
            // The predicate is evaluated on every build, so the capability passed at creation time
            // decides the branch, and only the chosen constructor runs. For example, a non-null
            // capability whose super slow motion flag is false makes that entry's negated
            // predicate true.
            return mPredicator.test(configuration)
                    ? mPredicateTrueMakerConstructor.construct(key, configuration.context, configuration.handler)
                    : mPredicateFalseMakerConstructor.construct(key, configuration.context, configuration.handler);
        }
    }
}
