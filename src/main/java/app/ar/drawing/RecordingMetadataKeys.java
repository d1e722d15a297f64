/*
 * Three metadata key strings shared as one constant array, which implementing types inherit.
 */
package app.ar.drawing;

public interface RecordingMetadataKeys {
    public static final String[] METADATA_KEYS = {"recordingtype", "video_codec_info", "audio_codec_info"};
}
