/*
 * Stand-in for the phone maker's extra members on framework classes (View.semSetHoverPopupType,
 * UserHandle.semGetMyUserId, Build.VERSION.SEM_FIRST_SDK_INT, ...). android.jar's classes cannot
 * gain members, so the callers go through these static helpers, which give what a device without
 * those extensions gives: the platform's own answer where it has one, otherwise nothing.
 */
package com.samsung.android.sdk;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.content.res.Configuration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplayStatus;
import android.hardware.display.WifiDisplayStatus;
import android.hardware.input.InputManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaRouter;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;

public final class SemCompat {
    /** UserHandle.SEM_ALL: every user. */
    public static final UserHandle USER_ALL = UserHandle.ALL;

    private SemCompat() {
    }

    // android.os

    /** Build.VERSION.SEM_FIRST_SDK_INT: the API level the device first shipped with. */
    public static int firstSdkInt() {
        return SystemProperties.getInt("ro.product.first_api_level", Build.VERSION.SDK_INT);
    }

    /** UserHandle.semGetMyUserId(). */
    public static int myUserId() {
        return UserHandle.myUserId();
    }

    /** ActivityManager.semGetCurrentUser(). */
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    /** Debug.semIsProductDev(): true on a development (eng) build. */
    public static boolean isProductDev() {
        return Build.IS_ENG;
    }

    /** StorageVolume.semGetPath(). */
    public static String getPath(StorageVolume volume) {
        File directory = volume.getDirectory();
        return directory == null ? null : directory.getPath();
    }

    /** StorageManager.semMoveFileAtData(dst, src): moves the file within the data partition. */
    public static boolean moveFileAtData(StorageManager storageManager, String dst, String src) {
        return new File(src).renameTo(new File(dst));
    }

    // android.app, android.content.res

    /** ActivityManager.RunningTaskInfo.semIsFreeform(). */
    public static boolean isFreeform(ActivityManager.RunningTaskInfo taskInfo) {
        return taskInfo.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    /** Configuration.semDesktopModeEnabled: 1 (on) while the display runs in the desk UI mode, else 0. */
    public static int getDesktopModeEnabled(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK ? 1 : 0;
    }

    /** Configuration.semDisplayDeviceType: the device's one built-in display (type 0). */
    public static int getDisplayDeviceType(Configuration configuration) {
        return 0;
    }

    // android.hardware

    /** DisplayManager.semGetWifiDisplayStatus(). */
    public static SemWifiDisplayStatus getWifiDisplayStatus(DisplayManager displayManager) {
        WifiDisplayStatus status = displayManager.getWifiDisplayStatus();
        return status == null ? null : new SemWifiDisplayStatus(status);
    }

    /** DisplayManager.semCheckExceptionalCase(): no exceptional display case (0). */
    public static int checkExceptionalCase(DisplayManager displayManager) {
        return 0;
    }

    /** InputManager.semGetLidState(): the device has no lid (-1). */
    public static int getLidState(InputManager inputManager) {
        return -1;
    }

    /** OutputConfiguration.semCreateOutputConfiguration(groupId, surface, mirrorMode, streamOption). */
    public static OutputConfiguration createOutputConfiguration(int surfaceGroupId, Surface surface, int mirrorMode,
            int streamOption) {
        OutputConfiguration outputConfiguration = new OutputConfiguration(surfaceGroupId, surface);
        outputConfiguration.setMirrorMode(mirrorMode);
        return outputConfiguration;
    }

    /** OutputConfiguration.semCreateOutputConfiguration(size, klass, streamOption). */
    public static <T> OutputConfiguration createOutputConfiguration(Size surfaceSize, Class<T> klass, int streamOption) {
        return new OutputConfiguration(surfaceSize, klass);
    }

    // android.media

    /** AudioAttributes.Builder.semAddAudioTag(tag). */
    public static void addAudioTag(AudioAttributes.Builder builder, String tag) {
        builder.addTag(tag);
    }

    /** AudioManager.semGetStreamType(type): the stream type as the platform numbers it. */
    public static int getStreamType(int streamType) {
        return streamType;
    }

    /** AudioManager.semGetSituationVolume(streamType, device): no extra gain for the situation. */
    public static float getSituationVolume(AudioManager audioManager, int streamType, int device) {
        return 1.0f;
    }

    /** SoundPool.semSetSituationType(soundId, situation): the platform has no sound situations. */
    public static void setSituationType(SoundPool soundPool, int soundId, String situation) {
    }

    /** MediaMetadataRetriever.semSetVideoSize(...): frames come at the video's own size. */
    public static void setVideoSize(MediaMetadataRetriever retriever, int width, int height, boolean b1, boolean b2) {
    }

    /** MediaRecorder.semSetAuthor(author). */
    public static void setAuthor(MediaRecorder mediaRecorder, int author) {
    }

    /** MediaRecorder.semSetDurationInterval(ms): no periodic duration reports. */
    public static void setDurationInterval(MediaRecorder mediaRecorder, int intervalMs) {
    }

    /** MediaRecorder.semSetFileSizeInterval(bytes, what): no periodic file-size reports. */
    public static void setFileSizeInterval(MediaRecorder mediaRecorder, int interval, int what) {
    }

    /** MediaRecorder.semSetRecordingMode(mode). */
    public static void setRecordingMode(MediaRecorder mediaRecorder, int mode) {
    }

    /** MediaRouter.RouteInfo.semGetDeviceAddress(). */
    public static String getDeviceAddress(MediaRouter.RouteInfo route) {
        return route.getDeviceAddress();
    }

    /** MediaRouter.RouteInfo.semGetStatusCode(). */
    public static int getStatusCode(MediaRouter.RouteInfo route) {
        return route.getStatusCode();
    }

    // android.view, android.widget

    /** View.semSetHoverPopupType(type): the platform shows no hover popups. */
    public static void setHoverPopupType(View view, int type) {
    }

    /** View.semRequestAccessibilityFocus(). */
    public static boolean requestAccessibilityFocus(View view) {
        return view.requestAccessibilityFocus();
    }

    /** TextView.semSetButtonShapeEnabled(enabled): the platform draws no button shapes. */
    public static void setButtonShapeEnabled(TextView textView, boolean enabled) {
    }

    /** ViewGroup.MarginLayoutParams.semSetMarginsRelative(start, top, end, bottom). */
    public static void setMarginsRelative(ViewGroup.MarginLayoutParams params, int start, int top, int end, int bottom) {
        params.setMarginsRelative(start, top, end, bottom);
    }

    /** SurfaceView.semResetRenderNodePosition(): the platform keeps no moved render node. */
    public static void resetRenderNodePosition(SurfaceView surfaceView) {
    }

    /** HapticFeedbackConstants.semGetVibrationIndex(index): the constant as given. */
    public static int getVibrationIndex(int index) {
        return index;
    }

    /** InputMethodManager.semIsInputMethodShown(). */
    public static boolean isInputMethodShown(InputMethodManager inputMethodManager) {
        return inputMethodManager.getInputMethodWindowVisibleHeight() > 0;
    }
}
