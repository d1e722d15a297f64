/*
 * Holds one recording's video and audio encoder settings. The Size constructor fills fixed
 * defaults and takes the frame size from its argument. The copy constructor, used by copy(),
 * duplicates all 16 primitive fields, so a copy can change without touching its source. dump()
 * writes the settings to the log one line per field.
 */
package app.ar.engine;

import android.util.Log;
import android.util.Size;


public final class MediaRecorderProfile {

   public final int audioBitRate;
   public final int audioChannels;
   public final int audioCodec;
   public final boolean audioEnabled;
   public final int audioSampleRate;
   public final int audioSource;
   public final int fileFormat;
   /**
    * frameRate, fileSizeInterval, videoBitRate, videoWidth and videoHeight are the only fields
    * that are not final; setFrameRate is the only setter.
    */
   public int fileSizeInterval;
   public int frameRate;
   public final int maxDuration;
   public final int recordingMode;
   public int videoBitRate;
   public final int videoCodec;
   public int videoHeight;
   public final int videoSource;
   public int videoWidth;

   public MediaRecorderProfile(MediaRecorderProfile other) {
      this.fileFormat = other.fileFormat;
      this.maxDuration = other.maxDuration;
      this.recordingMode = other.recordingMode;
      this.videoWidth = other.videoWidth;
      this.videoHeight = other.videoHeight;
      this.videoCodec = other.videoCodec;
      this.frameRate = other.frameRate;
      this.videoSource = other.videoSource;
      this.videoBitRate = other.videoBitRate;
      this.fileSizeInterval = other.fileSizeInterval;
      this.audioCodec = other.audioCodec;
      this.audioBitRate = other.audioBitRate;
      this.audioChannels = other.audioChannels;
      this.audioSampleRate = other.audioSampleRate;
      this.audioSource = other.audioSource;
      this.audioEnabled = other.audioEnabled;
   }

   public MediaRecorderProfile(Size size) {
      this.fileFormat = 2;
      this.videoWidth = 0;
      this.videoHeight = 0;
      this.videoCodec = 2;
      this.frameRate = 30;
      this.videoBitRate = 0;
      this.fileSizeInterval = 0;
      this.audioCodec = 3;
      this.audioBitRate = 256000;
      this.audioChannels = 2;
      this.audioSampleRate = 48000;
      this.videoSource = 2;
      // Stays -1 and, being final, cannot change after construction.
      this.maxDuration = -1;
      this.recordingMode = 0;
      this.audioSource = 5;
      // Audio settings are filled in although audio is reported as disabled; isAudioEnabled
      // returns this value.
      this.audioEnabled = false;
      // These four lines overwrite the zeros set above, so a 1920 x 1080 size yields videoWidth
      // 1920, videoHeight 1080, videoBitRate 14000000 and fileSizeInterval 700000.
      this.videoWidth = size.getWidth();
      this.videoHeight = size.getHeight();
      this.videoBitRate = 14000000;
      this.fileSizeInterval = 700000;
   }

   public final MediaRecorderProfile copy() {
      return new MediaRecorderProfile(this);
   }

   public final void dump() {
      Log.i("MediaRecorderProfile", "[Dump] camcorder inner profile");
      StringBuilder builder = new StringBuilder("fileFormat = ");
      // Each appendAndLog call finishes the current line with a value, logs it and returns a new
      // builder holding the next label. With the defaults the log reads fileFormat = 2, then
      // VideoSource = 2, and so on.
      builder = appendAndLog(builder, this.fileFormat, "MediaRecorderProfile", "VideoSource = ");
      builder = appendAndLog(builder, this.videoSource, "MediaRecorderProfile", "videoCodec = ");
      builder = appendAndLog(builder, this.videoCodec, "MediaRecorderProfile", "videoBitRate = ");
      builder = appendAndLog(builder, this.videoBitRate, "MediaRecorderProfile", "videoFrameWidth = ");
      builder = appendAndLog(builder, this.videoWidth, "MediaRecorderProfile", "videoFrameHeight = ");
      builder = appendAndLog(builder, this.videoHeight, "MediaRecorderProfile", "videoFrameRate = ");
      builder = appendAndLog(builder, this.frameRate, "MediaRecorderProfile", "FileSizeInterval = ");
      builder = appendAndLog(builder, this.fileSizeInterval, "MediaRecorderProfile", "AudioSource = ");
      builder = appendAndLog(builder, this.audioSource, "MediaRecorderProfile", "audioCodec = ");
      builder = appendAndLog(builder, this.audioCodec, "MediaRecorderProfile", "audioBitRate = ");
      builder = appendAndLog(builder, this.audioBitRate, "MediaRecorderProfile", "audioSampleRate = ");
      builder = appendAndLog(builder, this.audioSampleRate, "MediaRecorderProfile", "MaxDuration = ");
      builder = appendAndLog(builder, this.maxDuration, "MediaRecorderProfile", "RecordingMode = ");
      // recordingMode is the last value, so its line is finished and logged here directly.
      Log.i("MediaRecorderProfile", builder.append(this.recordingMode).toString());
   }

   /**
    * Appends value, logs the line and starts the next one with next.
    */
   private static StringBuilder appendAndLog(StringBuilder builder, int value, String tag, String next) {
      builder.append(value);
      Log.i(tag, builder.toString());
      return new StringBuilder(next);
   }

   public final int getAudioBitRate() {
      return this.audioBitRate;
   }

   public final int getAudioChannels() {
      return this.audioChannels;
   }

   public final int getAudioCodec() {
      return this.audioCodec;
   }

   public final int getAudioSampleRate() {
      return this.audioSampleRate;
   }

   public final int getAudioSource() {
      return this.audioSource;
   }

   public final int getFileFormat() {
      return this.fileFormat;
   }

   public final int getFileSizeInterval() {
      return this.fileSizeInterval;
   }

   public final int getFrameRate() {
      return this.frameRate;
   }

   public final int getMaxDuration() {
      return this.maxDuration;
   }

   public final int getRecordingMode() {
      return this.recordingMode;
   }

   public final int getVideoBitRate() {
      return this.videoBitRate;
   }

   public final int getVideoCodec() {
      return this.videoCodec;
   }

   public final int getVideoHeight() {
      return this.videoHeight;
   }

   public final int getVideoSource() {
      return this.videoSource;
   }

   public final int getVideoWidth() {
      return this.videoWidth;
   }

   public final boolean isAudioEnabled() {
      return this.audioEnabled;
   }

   /**
    * No range check: any int is stored as the frame rate.
    */
   public final void setFrameRate(int frameRate) {
      this.frameRate = frameRate;
   }
}
