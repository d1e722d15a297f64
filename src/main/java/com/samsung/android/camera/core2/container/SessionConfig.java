/*
 * Holds the immutable description of a camera capture session: output surfaces, image-callback
 * streams, request builder maps, camera parameters and the session state callback. Callers
 * construct a Builder with the four required parts, which checks them for null and checks that the
 * main preview surface matches its declared size. Optional callback collectors are then set
 * through chained setters, and build() copies everything into a SessionConfig. When copying, the
 * constructor replaces each missing collector with an empty one so readers need no null checks,
 * but the thumbnail config is left null when unset. dump() then logs only the entries that pass
 * the static validity checks.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureRequest;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class SessionConfig {
    /**
     * Log tag shared by the dump helpers and the Builder's validation messages.
     */
    private static final CLog.Tag TAG = new CLog.Tag(SessionConfig.class.getSimpleName());

    /**
     * Every field is final and set once in the private constructor, so a built SessionConfig
     * cannot be changed in place; the objects it points to, such as the maps, can still be changed
     * by whoever holds them.
     */
    public final SurfaceConfigCollector surfaceConfigCollector;
    public final PreviewCbConfigCollector previewCbConfigCollector;
    public final PicCbConfigCollector firstPicCbConfigCollector;
    public final PicCbConfigCollector secondPicCbConfigCollector;
    public final PicCbConfigCollector thirdPicCbConfigCollector;
    public final PicCbConfigCollector fourthPicCbConfigCollector;
    /**
     * Unlike the collectors around it, this may be null, because the constructor copies it as is;
     * readers must check it, as printSessionConfig does through checkValidImageCbConfig.
     */
    public final ImageCbConfig thumbnailCbConfig;
    public final DepthCbConfigCollector depthCbConfigCollector;
    public final BuilderConfig builderConfig;
    public final SemCameraParameter cameraParameter;
    public final CamDevice.SessionStateCallback callback;

    /**
     * Only reachable through Builder.build(), so the four required parts have already passed the
     * Builder's checks.
     */
    private SessionConfig(@NonNull Builder builder) {
        surfaceConfigCollector = builder.surfaceConfigCollector;
        // A null collector becomes one whose entries are all null, so code such as
        // dumpSessionConfig can read previewCbConfigCollector.mainPreviewCbConfig without guarding
        // the collector itself.
        previewCbConfigCollector = Optional.ofNullable(builder.previewCbConfigCollector).orElse(
                new PreviewCbConfigCollector(null, null));
        firstPicCbConfigCollector = Optional.ofNullable(builder.firstPicCbConfigCollector).orElse(
                new PicCbConfigCollector(null, null, null));
        secondPicCbConfigCollector = Optional.ofNullable(builder.secondPicCbConfigCollector).orElse(
                new PicCbConfigCollector(null, null, null));
        thirdPicCbConfigCollector = Optional.ofNullable(builder.thirdPicCbConfigCollector).orElse(
                new PicCbConfigCollector(null, null, null));
        fourthPicCbConfigCollector = Optional.ofNullable(builder.fourthPicCbConfigCollector).orElse(
                new PicCbConfigCollector(null, null, null));
        // Copied without a default, so an unset thumbnail stays null here.
        thumbnailCbConfig = builder.thumbnailCbConfig;
        depthCbConfigCollector = Optional.ofNullable(builder.depthCbConfigCollector).orElse(
                new DepthCbConfigCollector(null, null));
        builderConfig = builder.builderConfig;
        cameraParameter = builder.cameraParameter;
        callback = builder.callback;
    }

    /**
     * Valid means non-null, a format id other than 0, and a non-null size; getImageFormat's int is
     * boxed so Objects.equals compares it with the Integer 0 by value. For example, a config with
     * format id 0 and size 640x480 is rejected.
     */
    public static boolean checkValidImageCbConfig(ImageCbConfig imageCbConfig) {
        return imageCbConfig != null && !Objects.equals(0,
                imageCbConfig.getImageFormat()) && imageCbConfig.getImageSize() != null;
    }

    /**
     * A config counts as usable only when it exists and wraps a non-null Surface; the stream
     * option and physical id are not checked.
     */
    public static boolean checkValidSurfaceConfig(SurfaceConfig surfaceConfig) {
        return surfaceConfig != null && surfaceConfig.getSurface() != null;
    }

    /**
     * Logs one surface entry and its size as the native layer reports it; invalid or absent
     * entries are skipped silently.
     */
    private static void printSessionConfig(String surfaceName, SurfaceConfig sessionConfig) {
        if (!checkValidSurfaceConfig(sessionConfig)) {
            return;
        }

        // Querying the size can fail once the surface's buffer queue is abandoned; the catch below
        // still logs the entry, with "size unknown" in place of the size, so one stale surface
        // does not stop the whole dump.
        try {
            CLog.i(TAG, "dumpSessionConfig - %s : %s size %s", surfaceName, sessionConfig,
                    NativeUtils.getSurfaceSize(sessionConfig.mSurface));
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            CLog.i(TAG, "dumpSessionConfig - %s : %s size unknown", surfaceName, sessionConfig);
        }
    }

    /**
     * Overload for image-callback streams; no native query is made, so only the stored format and
     * size are printed.
     */
    private static void printSessionConfig(@NonNull String bufferName, @Nullable ImageCbConfig imageCbConfig) {
        if (!checkValidImageCbConfig(imageCbConfig)) {
            return;
        }

        CLog.i(TAG, "dumpSessionConfig - %s : %s", bufferName, imageCbConfig);
    }

    /**
     * Logs every part of the config in a fixed order. The main preview is logged directly, with no
     * validity filter and no native size query, while each optional entry goes through a
     * printSessionConfig overload that drops null or invalid entries.
     */
    public static void dumpSessionConfig(@NonNull SessionConfig sessionConfig) {
        SurfaceConfigCollector surfaceCollector = sessionConfig.surfaceConfigCollector;
        // The Builder requires this collector, so the main preview entry is printed even if its
        // fields are null.
        CLog.i(TAG, "dumpSessionConfig - mainPreviewSurfaceConfig : %s", surfaceCollector.mainPreviewSurfaceConfig);
        printSessionConfig("firstRecordSurfaceConfig", surfaceCollector.firstRecordSurfaceConfig);
        printSessionConfig("secondRecordSurfaceConfig", surfaceCollector.secondRecordSurfaceConfig);
        printSessionConfig("firstExtraPreviewSurfaceConfig", surfaceCollector.firstExtraPreviewSurfaceConfig);
        printSessionConfig("secondExtraPreviewSurfaceConfig", surfaceCollector.secondExtraPreviewSurfaceConfig);

        PreviewCbConfigCollector previewCbCollector = sessionConfig.previewCbConfigCollector;
        printSessionConfig("mainPreviewCbConfig",previewCbCollector.mainPreviewCbConfig);
        printSessionConfig("subPreviewCbConfig", previewCbCollector.subPreviewCbConfig);

        PicCbConfigCollector firstPicCbCollector = sessionConfig.firstPicCbConfigCollector;
        printSessionConfig("first compPicCbConfig", firstPicCbCollector.compPicCbConfig);
        printSessionConfig("first unCompPicCbConfig", firstPicCbCollector.unCompPicCbConfig);
        printSessionConfig("first rawPicCbConfig", firstPicCbCollector.rawPicCbConfig);

        PicCbConfigCollector secondPicCbCollector = sessionConfig.secondPicCbConfigCollector;
        printSessionConfig("second compPicCbConfig", secondPicCbCollector.compPicCbConfig);
        printSessionConfig("second unCompPicCbConfig", secondPicCbCollector.unCompPicCbConfig);
        printSessionConfig("second rawPicCbConfig", secondPicCbCollector.rawPicCbConfig);

        PicCbConfigCollector thirdPicCbCollector = sessionConfig.thirdPicCbConfigCollector;
        printSessionConfig("third compPicCbConfig", thirdPicCbCollector.compPicCbConfig);
        printSessionConfig("third unCompPicCbConfig", thirdPicCbCollector.unCompPicCbConfig);
        printSessionConfig("third rawPicCbConfig", thirdPicCbCollector.rawPicCbConfig);

        PicCbConfigCollector fourthPicCbCollector = sessionConfig.fourthPicCbConfigCollector;
        printSessionConfig("fourth compPicCbConfig", fourthPicCbCollector.compPicCbConfig);
        printSessionConfig("fourth unCompPicCbConfig", fourthPicCbCollector.unCompPicCbConfig);
        printSessionConfig("fourth rawPicCbConfig", fourthPicCbCollector.rawPicCbConfig);

        // May be null here; the ImageCbConfig overload tolerates that through its validity check.
        printSessionConfig("thumbnailCbConfig", sessionConfig.thumbnailCbConfig);

        DepthCbConfigCollector depthCbCollector = sessionConfig.depthCbConfigCollector;
        printSessionConfig("previewDepthCbConfig", depthCbCollector.previewDepthCbConfig);
        printSessionConfig("pictureDepthCbConfig", depthCbCollector.pictureDepthCbConfig);

        // The outer class can read BuilderConfig's private maps directly because nested-class
        // private members are visible within the enclosing top-level class.
        CLog.i(TAG, "dumpSessionConfig - previewRequestBuilderMap " + sessionConfig.builderConfig.previewRequestBuilderMap);
        CLog.i(TAG, "dumpSessionConfig - pictureRequestBuilderMap " + sessionConfig.builderConfig.pictureRequestBuilderMap );
        CLog.i(TAG, "dumpSessionConfig - recordRequestBuilderMap " + sessionConfig.builderConfig.recordRequestBuilderMap );
        CLog.i(TAG, "dumpSessionConfig - cameraParameter " + sessionConfig.cameraParameter );
        CLog.i(TAG, "dumpSessionConfig - sessionStateCallback " + sessionConfig.callback );
    }

    /**
     * Instance shortcut for dumpSessionConfig on this config.
     */
    public void dump() {
        dumpSessionConfig(this);
    }

    /**
     * Groups three maps of CaptureRequest.Builder, for preview, picture and record requests, each
     * keyed by a Pair of a String and a Set of Strings.
     */
    public static class BuilderConfig {
        /**
         * The maps are stored by reference, not copied, so later changes made through the getters
         * or by the creator show up in every SessionConfig that shares this BuilderConfig.
         */
        private final Map<Pair<String, Set<String>>, android.hardware.camera2.CaptureRequest.Builder>
                previewRequestBuilderMap;
        private final Map<Pair<String, Set<String>>, android.hardware.camera2.CaptureRequest.Builder>
                pictureRequestBuilderMap;
        private final Map<Pair<String, Set<String>>, android.hardware.camera2.CaptureRequest.Builder>
                recordRequestBuilderMap;

        public BuilderConfig(
                @NonNull Map<Pair<String, Set<String>>, CaptureRequest.Builder> previewRequestBuilderMap,
                @NonNull Map<Pair<String, Set<String>>, CaptureRequest.Builder> pictureRequestBuilderMap,
                @NonNull Map<Pair<String, Set<String>>, CaptureRequest.Builder> recordRequestBuilderMap) {
            this.previewRequestBuilderMap = previewRequestBuilderMap;
            this.pictureRequestBuilderMap = pictureRequestBuilderMap;
            this.recordRequestBuilderMap = recordRequestBuilderMap;
        }

        public Map<Pair<String, Set<String>>, CaptureRequest.Builder> getPictureRequestBuilderMap() {
            return pictureRequestBuilderMap;
        }

        public Map<Pair<String, Set<String>>, CaptureRequest.Builder> getPreviewRequestBuilderMap() {
            return previewRequestBuilderMap;
        }

        public Map<Pair<String, Set<String>>, CaptureRequest.Builder> getRecordRequestBuilderMap() {
            return recordRequestBuilderMap;
        }
    }

    /**
     * Collects the parts of a SessionConfig. The four final fields are fixed and validated by the
     * constructor; the rest are optional and can be set in any order before build().
     */
    public static class Builder {
        private final SurfaceConfigCollector surfaceConfigCollector;
        private final BuilderConfig builderConfig;
        private final SemCameraParameter cameraParameter;
        private final CamDevice.SessionStateCallback callback;

        /**
         * Each optional field stays null until its setter is called; SessionConfig's constructor
         * turns null collectors into empty ones.
         */
        private PreviewCbConfigCollector previewCbConfigCollector;
        private PicCbConfigCollector firstPicCbConfigCollector;
        private PicCbConfigCollector secondPicCbConfigCollector;
        private PicCbConfigCollector thirdPicCbConfigCollector;
        private PicCbConfigCollector fourthPicCbConfigCollector;
        private ImageCbConfig thumbnailCbConfig;
        private DepthCbConfigCollector depthCbConfigCollector;

        /**
         * Throws CamDeviceException if a required argument is null or if the main preview
         * surface's actual size differs from its declared size; fields are assigned only after
         * every check passes.
         */
        public Builder(@NonNull SurfaceConfigCollector surfaceConfigCollector,
                       @NonNull BuilderConfig builderConfig,
                       @NonNull SemCameraParameter cameraParameter,
                       @NonNull CamDevice.SessionStateCallback callback) throws CamDeviceException {
            // Failures from the null checks, from a missing main preview config, and from the size
            // comparison are all caught below and rethrown as a single exception type.
            try {
                ConditionChecker.checkNotNull(surfaceConfigCollector, "surfaceConfigCollector");
                ConditionChecker.checkNotNull(builderConfig, "builderConfig");
                ConditionChecker.checkNotNull(cameraParameter, "cameraParameter");
                ConditionChecker.checkNotNull(callback, "callback");

                // Reading mainPreviewSurfaceConfig's fields fails if that config is null; the
                // failure is caught by the handler below.
                final Surface mainPreviewSurface = surfaceConfigCollector.mainPreviewSurfaceConfig.mSurface;
                final Size mainPreviewSurfaceSize = surfaceConfigCollector.mainPreviewSurfaceConfig.mSurfaceSize;

                // The size check runs only when both the surface and a declared size are present;
                // a PreviewSurfaceConfig built with a null size skips it.
                if (mainPreviewSurface != null && mainPreviewSurfaceSize != null) {
                    // Compares the size the surface reports with the declared one. For example, a
                    // declared 1920x1080 against a surface reporting 1080x1920 fails and throws
                    // ILLEGAL_ARGUMENT.
                    if (!Objects.equals(NativeUtils.getSurfaceSize(mainPreviewSurface), mainPreviewSurfaceSize)) {
                        CLog.e(TAG, "mainPreviewSurface " + NativeUtils.getSurfaceSize(mainPreviewSurface)
                                + " is not equal mainPreviewSurfaceSize " + mainPreviewSurfaceSize);
                        throw new CamDeviceException(
                                CamDeviceException.Type.ILLEGAL_ARGUMENT);
                    }
                }
            } catch (Exception e) {
                // Whatever was caught is logged and rethrown as ILLEGAL_ARGUMENT carrying the
                // caught exception's text, so callers handle one exception type and see the cause
                // in the message.
                CLog.e(TAG, "SessionConfig's Builder Constructor is failed : " + e);
                throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e.toString());
            }

            // Reached only after validation succeeded, so a Builder that exists always holds
            // non-null required parts.
            this.surfaceConfigCollector = surfaceConfigCollector;
            this.builderConfig = builderConfig;
            this.cameraParameter = cameraParameter;
            this.callback = callback;
        }

        /**
         * Each call creates a new SessionConfig from the Builder's current fields, so changing a
         * setter after build() does not affect configs already built.
         */
        public SessionConfig build() {
            return new SessionConfig(this);
        }

        /**
         * Passing null clears a previous value; the built config then gets an empty preview
         * collector. The last call wins, and the Builder is returned for chaining.
         */
        public Builder setPreviewCbConfigs(@Nullable PreviewCbConfigCollector previewCbConfigCollector) {
            this.previewCbConfigCollector = previewCbConfigCollector;

            return this;
        }

        public Builder setFirstPicCbConfigs(@Nullable PicCbConfigCollector firstPicCbConfigCollector) {
            this.firstPicCbConfigCollector = firstPicCbConfigCollector;

            return this;
        }

        public Builder setSecondPicCbConfigs(@Nullable PicCbConfigCollector secondPicCbConfigCollector) {
            this.secondPicCbConfigCollector = secondPicCbConfigCollector;

            return this;
        }

        public Builder setThirdPicCbConfigs(@Nullable PicCbConfigCollector thirdPicCbConfigCollector) {
            this.thirdPicCbConfigCollector = thirdPicCbConfigCollector;

            return this;
        }

        public Builder setFourthPicCbConfigs(@Nullable PicCbConfigCollector fourthPicCbConfigCollector) {
            this.fourthPicCbConfigCollector = fourthPicCbConfigCollector;

            return this;
        }

        /**
         * Unlike the collector setters, a null set here reaches SessionConfig.thumbnailCbConfig as
         * null rather than as an empty default.
         */
        public Builder setThumbnailCbConfig(@Nullable ImageCbConfig thumbnailCbConfig) {
            this.thumbnailCbConfig = thumbnailCbConfig;

            return this;
        }

        public Builder setDepthCbConfigs(@Nullable DepthCbConfigCollector depthCbConfigCollector) {
            this.depthCbConfigCollector = depthCbConfigCollector;

            return this;
        }
    }

    // ImageCbConfig is config of an image callback stream (format and size).
    public static class ImageCbConfig extends DefaultStreamConfig {
        /**
         * Stored as the ImgFormat resolved from the int passed in; getImageFormat converts it back
         * to an int id for callers and for the validity check.
         */
        private final ImgFormat mImageFormat;
        private final Size mImageSize;

        /**
         * Shorthand for a stream with no physical id.
         */
        public ImageCbConfig(int imageFormat, @Nullable Size imageSize, Integer streamOption) {
            this(imageFormat, imageSize, streamOption, null);
        }

        public ImageCbConfig(int imageFormat, @Nullable Size imageSize, Integer streamOption,
                             @Nullable String physicalId) {
            super(streamOption, physicalId);
            // The format int is resolved once here, so every later getImageFormat call returns the
            // resolved format's id.
            this.mImageFormat = ImgFormat.valueOf(imageFormat);
            this.mImageSize = imageSize;
        }

        public int getImageFormat() {
            return mImageFormat.getId();
        }

        public Size getImageSize() {
            return mImageSize;
        }

        /**
         * Uses a fixed locale so the text does not change with the device language; the base part
         * comes first, followed by format and size.
         */
        @Override
        public String toString() {
            return String.format(Locale.UK, "%s, format: %s, size: %s", super.toString(),
                    mImageFormat, mImageSize);
        }
    }

    // PicCbConfigCollector is config collection of compressed / uncompressed / raw picture callbacks
    public static class PicCbConfigCollector {
        /**
         * Each of the three configs is kept both as a field, which dumpSessionConfig reads, and in
         * picCbConfigMap for lookup by format.
         */
        private final ImageCbConfig compPicCbConfig;

        private final ImageCbConfig unCompPicCbConfig;

        private final ImageCbConfig rawPicCbConfig;

        /**
         * The EnumMap holds exactly the three keys put in by the constructor; a null config is
         * stored as a null value, not left out.
         */
        private final Map<PictureDataInfo.PicFormat, ImageCbConfig> picCbConfigMap =
                new EnumMap<>(PictureDataInfo.PicFormat.class);

        public PicCbConfigCollector(@Nullable ImageCbConfig compPicCbConfig,
                                    @Nullable ImageCbConfig unCompPicCbConfig,
                                    @Nullable ImageCbConfig rawPicCbConfig) {
            this.compPicCbConfig = compPicCbConfig;
            // The map and the fields get the same values, so getPicCbConfig(COMP) returns
            // compPicCbConfig, and likewise for UN_COMP and RAW.
            this.picCbConfigMap.put(PictureDataInfo.PicFormat.COMP, compPicCbConfig);
            this.unCompPicCbConfig = unCompPicCbConfig;
            this.picCbConfigMap.put(PictureDataInfo.PicFormat.UN_COMP, unCompPicCbConfig);
            this.rawPicCbConfig = rawPicCbConfig;
            this.picCbConfigMap.put(PictureDataInfo.PicFormat.RAW, rawPicCbConfig);
        }

        /**
         * Returns null both for a format whose config was null and for a key the constructor never
         * inserted.
         */
        public ImageCbConfig getPicCbConfig(PictureDataInfo.PicFormat type) {
            return picCbConfigMap.get(type);
        }
    }

    // DepthCbConfigCollector is config collection for depth
    public static class DepthCbConfigCollector {
        /**
         * Either entry may be null; dumpSessionConfig skips null ones through
         * checkValidImageCbConfig.
         */
        private final ImageCbConfig previewDepthCbConfig;
        private final ImageCbConfig pictureDepthCbConfig;

        public DepthCbConfigCollector(@Nullable ImageCbConfig previewDepthCbConfig,
                                      @Nullable ImageCbConfig pictureDepthCbConfig) {
            this.previewDepthCbConfig = previewDepthCbConfig;
            this.pictureDepthCbConfig = pictureDepthCbConfig;
        }

        public ImageCbConfig getPreviewDepthCbConfig() {
            return previewDepthCbConfig;
        }

        public ImageCbConfig getPictureDepthCbConfig() {
            return pictureDepthCbConfig;
        }
    }

    // PreviewCbConfigCollector is config collection for preview
    public static class PreviewCbConfigCollector {
        /**
         * Either entry may be null; SessionConfig uses a collector with both entries null when no
         * preview collector is set.
         */
        private final ImageCbConfig mainPreviewCbConfig;

        private final ImageCbConfig subPreviewCbConfig;

        public PreviewCbConfigCollector(@Nullable ImageCbConfig mainPreviewCbConfig,
                                        @Nullable ImageCbConfig subPreviewCbConfig) {
            this.mainPreviewCbConfig = mainPreviewCbConfig;
            this.subPreviewCbConfig = subPreviewCbConfig;
        }

        public ImageCbConfig getMainPreviewCbConfig() {
            return mainPreviewCbConfig;
        }

        public ImageCbConfig getSubPreviewCbConfig() {
            return subPreviewCbConfig;
        }
    }

    // SurfaceConfigCollector is config collection of main preview / extra preview / record
    public static class SurfaceConfigCollector {
        /**
         * Only mainPreviewSurfaceConfig is required; the record and extra-preview entries may be
         * null, and the dump skips them if they or their surfaces are null.
         */
        private final ExtraPreviewSurfaceConfig firstExtraPreviewSurfaceConfig;

        private final ExtraPreviewSurfaceConfig secondExtraPreviewSurfaceConfig;

        /**
         * The Builder reads this entry's surface and declared size for its size check.
         */
        private final PreviewSurfaceConfig mainPreviewSurfaceConfig;

        private final SurfaceConfig firstRecordSurfaceConfig;

        private final SurfaceConfig secondRecordSurfaceConfig;

        /**
         * The argument order, main preview first and then record and extra preview, differs from
         * the order in which the fields are declared.
         */
        public SurfaceConfigCollector(@NonNull PreviewSurfaceConfig mainPreviewSurfaceConfig,
                                      @Nullable SurfaceConfig firstRecordSurfaceConfig,
                                      @Nullable SurfaceConfig secondRecordSurfaceConfig,
                                      @Nullable ExtraPreviewSurfaceConfig firstExtraPreviewSurfaceConfig,
                                      @Nullable ExtraPreviewSurfaceConfig secondExtraPreviewSurfaceConfig) {
            this.mainPreviewSurfaceConfig = mainPreviewSurfaceConfig;
            this.firstRecordSurfaceConfig = firstRecordSurfaceConfig;
            this.secondRecordSurfaceConfig = secondRecordSurfaceConfig;
            this.firstExtraPreviewSurfaceConfig = firstExtraPreviewSurfaceConfig;
            this.secondExtraPreviewSurfaceConfig = secondExtraPreviewSurfaceConfig;
        }

        public ExtraPreviewSurfaceConfig getFirstExtraPreviewSurfaceConfig() {
            return firstExtraPreviewSurfaceConfig;
        }

        public SurfaceConfig getFirstRecordSurfaceConfig() {
            return firstRecordSurfaceConfig;
        }

        public PreviewSurfaceConfig getMainPreviewSurfaceConfig() {
            return mainPreviewSurfaceConfig;
        }

        public ExtraPreviewSurfaceConfig getSecondExtraPreviewSurfaceConfig() {
            return secondExtraPreviewSurfaceConfig;
        }

        public SurfaceConfig getSecondRecordSurfaceConfig() {
            return secondRecordSurfaceConfig;
        }
    }

    /**
     * SurfaceConfig Type Classes
     */
    public static class DefaultStreamConfig {
        /**
         * Kept as a boxed Integer, so a stream option may be null.
         */
        protected final Integer mStreamOption;

        protected final String mPhysicalId;

        /**
         * Base class for every stream config, holding the stream option and an optional physical
         * id that the subclasses pass up.
         */
        public DefaultStreamConfig(Integer streamOption, @Nullable String physicalId) {
            this.mStreamOption = streamOption;
            this.mPhysicalId = physicalId;
        }

        public String getPhysicalId() {
            return mPhysicalId;
        }

        public Integer getStreamOption() {
            return mStreamOption;
        }

        @Override
        public String toString() {
            // A null option prints as "null" under %d, and String.valueOf turns a null physical id
            // into "null", so toString does not fail on missing values.
            return String.format(Locale.UK, "streamOption: %d, physicalId: %s", mStreamOption, String.valueOf(mPhysicalId));
        }
    }

    // Surface Stream Configuration
    public static class SurfaceConfig extends DefaultStreamConfig {
        /**
         * The Surface this stream renders into; checkValidSurfaceConfig treats a null surface as
         * an unusable config.
         */
        protected final Surface mSurface;

        /**
         * Uses no physical id, which the base class stores as null.
         */
        public SurfaceConfig(@NonNull Surface surface, Integer streamOption) {
            super(streamOption, null);
            this.mSurface = surface;
        }

        /**
         * Variant that names a physical id; PreviewSurfaceConfig and ExtraPreviewSurfaceConfig
         * only use the constructor without one.
         */
        public SurfaceConfig(@NonNull Surface surface, Integer streamOption, @NonNull String physicalId) {
            super(streamOption, physicalId);
            this.mSurface = surface;
        }

        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s, surface: %s", super.toString(), mSurface);
        }
    }

    public static class PreviewSurfaceConfig extends SurfaceConfig {
        /**
         * The declared size the Builder compares with the surface's real size; a null size turns
         * that check off.
         */
        private final Size mSurfaceSize;
        private final Class<?> mSurfaceSource;
        /**
         * Stored as given and printed with %d; no value is checked here.
         */
        private final int mMirrorMode;

        /**
         * The surface source is kept only as a Class reference and is only logged in toString.
         */
        public PreviewSurfaceConfig(@NonNull Surface surface,
                                    Integer streamOption,
                                    @Nullable Size surfaceSize,
                                    @Nullable Class<?> surfaceSource,
                                    int mirrorMode) {
            super(surface, streamOption);
            this.mSurfaceSize = surfaceSize;
            this.mSurfaceSource = surfaceSource;
            this.mMirrorMode = mirrorMode;
        }

        public int getMirrorMode() {
            return mMirrorMode;
        }

        public Size getSurfaceSize() {
            return mSurfaceSize;
        }

        public Class<?> getSurfaceSource() {
            return mSurfaceSource;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s, size: %s, source: %s, mirrorMode: %d", super.toString(),
                    mSurfaceSize, mSurfaceSource, mMirrorMode);
        }
    }

    public static class ExtraPreviewSurfaceConfig extends SurfaceConfig {
        /**
         * Boxed, so it has three states: true, false, or null when not specified.
         */
        private final Boolean mUseSharing;

        public ExtraPreviewSurfaceConfig(@NonNull Surface surface, Integer streamOption,
                @Nullable Boolean useSharing) {
            super(surface, streamOption);
            this.mUseSharing = useSharing;
        }

        public Boolean getUseSharing() {
            return mUseSharing;
        }

        @Override
        public String toString() {
            // Under %b a null mUseSharing prints as "false", so the log does not tell null apart
            // from false.
            return String.format(Locale.UK, "%s, useSharing: %b", super.toString(), mUseSharing);
        }
    }
}
