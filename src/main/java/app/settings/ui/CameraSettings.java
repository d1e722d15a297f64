/*
 * Holds the camera and drawing settings for one process and tells registered listeners when they
 * change. Persisted settings go through saveSetting, which writes an int preference through the
 * host activity's application context and then calls notifyListeners. In-memory modes only update
 * a field and call notifyListeners. notifyListeners posts a message to the handler, while
 * notifyAllListeners and addListener call EventSink.onCameraSettingChanged on the caller's thread
 * under the listeners lock. host must be a BelteTraActivity, and cameraHolder must be set to a
 * CommonEngine before setCameraId is called.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;


import app.ar.drawing.BaseListener;
import app.ar.drawing.CameraState;
import app.ar.drawing.DrawingEvent;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.SettingKey;
import app.ar.drawing.SettingsModel;

import app.ar.engine.CommonEngine;

import app.beltetra.ui.WeakTargetHandler;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.sec.android.app.TraceWrapper;

import app.support.CommonUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;


import shortcut.ViewAlphaUtils;

public final class CameraSettings implements SettingsModel, Parcelable, CameraState, DrawingEvent {
    /**
     * Set by the constructor to the object built last; CREATOR hands this back, so it is null
     * until one has been built.
     */
    public static CameraSettings instance;
    /**
     * writeToParcel writes nothing: the settings are one per process, so reading one back gives the
     * current instance.
     */
    public static final Parcelable.Creator<CameraSettings> CREATOR = new Parcelable.Creator<CameraSettings>() {
        @Override
        public CameraSettings createFromParcel(Parcel source) {
            return instance;
        }

        @Override
        public CameraSettings[] newArray(int size) {
            return new CameraSettings[size];
        }
    };
    /**
     * Cast to CommonEngine by setCameraId; nothing here assigns it, so it must be set from outside
     * before that call.
     */
    public BaseListener cameraHolder;
    /**
     * -1 until setCameraId accepts an id; setCameraId rejects negatives, so -1 only means none set
     * yet.
     */
    public int cameraId;
    public int callStatus;
    public final Object lock;
    /**
     * Keyed by SettingKey; every key starts at -1, and -1 or a missing entry means nothing is
     * cached, so the ratio getters fall back to preferences.
     */
    public final HashMap cachedValues;
    /**
     * Receives notifyListeners messages; sendMessage only queues them, so sinks are not called
     * from inside the setter itself.
     */
    public final WeakTargetHandler handler;
    /**
     * Read only by notifyAllListeners, which replays each entry to the sinks registered for its
     * key.
     */
    public final ArrayList<SettingEntry> pendingChanges;
    public final DrawingHost host;
    /**
     * One list per key, created on first addListener; also the monitor that guards add, remove and
     * notifyAllListeners.
     */
    public final EnumMap<SettingKey, ArrayList<EventSink>> listeners;
    public int focusMode;
    /**
     * 1 selects the back preview ratio in getPreviewRatio and 0 the front one; setCameraFacing
     * accepts only these two values.
     */
    public int cameraFacing;
    public int penMode;
    public int penPopupMode;
    public int penSoundMute;
    public int pickingMode;
    public int eraserMode;
    public int gifMode;
    public int textMode;
    public int displayMode;
    public int subScreenPresentation;

    /**
     * Fills in defaults before host is stored, so getDefaultValue, which needs no host, is the
     * only lookup used here; cameraFacing comes from that default rather than from stored
     * preferences.
     */
    public CameraSettings(DrawingHost host) {
        this.listeners = new EnumMap<>(SettingKey.class);
        this.lock = new Object();
        this.cachedValues = new HashMap();
        this.penMode = 1;
        this.penPopupMode = 0;
        this.penSoundMute = 0;
        this.gifMode = 0;
        this.textMode = 0;
        this.pickingMode = 0;
        this.eraserMode = 0;
        this.callStatus = 0;
        this.cameraId = -1;
        this.focusMode = 3;
        this.subScreenPresentation = 0;
        this.displayMode = 1;
        this.pendingChanges = new ArrayList<>();
        this.handler = new WeakTargetHandler(this);
        TraceWrapper.traceBegin("Create CameraSettings");
        this.host = host;
        for (SettingKey key : SettingKey.values()) {
            this.cachedValues.put(key, -1);
        }
        this.cameraFacing = getDefaultValue(SettingKey.CAMERA_FACING);
        // Published after all fields are set; a later construction replaces it.
        instance = this;
        TraceWrapper.traceEnd();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Reads the shortcut state live from the application context, giving 1 when enabled and 0
     * otherwise; no preference is consulted.
     */
    public final int getAppShortcut() {
        return ViewAlphaUtils.isShortcutEnabled(((BelteTraActivity) this.host).getApplicationContext()) ? 1 : 0;
    }

    /**
     * A cached value other than -1 wins; otherwise the preference named by key.key is read, with
     * the key's default passed along.
     */
    public final int getBackPreviewRatio() {
        SettingKey key = SettingKey.BACK_PREVIEW_RATIO;
        if (getCachedValue(key) != -1) {
            return getCachedValue(key);
        }
        return loadSetting(getDefaultValue(key), key.key);
    }

    public final int getCaptureViewMode() {
        SettingKey key = SettingKey.CAPTURE_VIEW_MODE;
        return loadSetting(getDefaultValue(key), key.key);
    }

    /**
     * Maps by ordinal rather than by constant: ordinal 3 gives 1, ordinals 10, 14 and 15 give 3,
     * and the other listed ordinals give 0. Ordinal 12 and any ordinal past 17 are not listed, so
     * they log and throw UnsupportedOperationException; reordering or adding SettingKey constants
     * changes these results.
     */
    public final int getDefaultValue(SettingKey key) {
        switch (key.ordinal()) {
            case 3:
                return 1;
            case 10:
                return 3;
            case 14:
            case 15:
                return 3;
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 16:
            case 17:
                return 0;
            default:
                Log.e("CameraSettings", "getDefaultValue : " + key.name() + " is invalid!");
                throw new UnsupportedOperationException();
        }
    }

    public final int getGifPrivacyPolicySetting() {
        SettingKey key = SettingKey.GIF_PRIVACY_POLICY_SETTINGS;
        return loadSetting(getDefaultValue(key), key.key);
    }

    public final int getLocationTag() {
        SettingKey key = SettingKey.LOCATION_TAG;
        return loadSetting(getDefaultValue(key), key.key);
    }

    public final int getFrontPreviewRatio() {
        SettingKey key = SettingKey.FRONT_PREVIEW_RATIO;
        if (getCachedValue(key) != -1) {
            return getCachedValue(key);
        }
        return loadSetting(getDefaultValue(key), key.key);
    }

    /**
     * Casts the stored value to Integer, so every value put into cachedValues must be an Integer.
     */
    public final int getCachedValue(SettingKey key) {
        Integer num = (Integer) this.cachedValues.get(key);
        return num != null ? num : -1;
    }

    /**
     * Example: with cameraFacing 1 this returns getBackPreviewRatio(); with 0, or any other value,
     * it returns getFrontPreviewRatio().
     */
    public final int getPreviewRatio() {
        return this.cameraFacing == 1 ? getBackPreviewRatio() : getFrontPreviewRatio();
    }

    /**
     * getPreviewType, getAspectRatio, getBackRatio, getFrontRatio, getShortcutValue and the setter
     * and listener wrappers below only delegate and add no checks of their own.
     */
    public final int getPreviewType() {
        return getPreviewRatio();
    }

    public final int getAspectRatio() {
        return getPreviewRatio();
    }

    public final int getBackRatio() {
        return getBackPreviewRatio();
    }

    public final int getFrontRatio() {
        return getFrontPreviewRatio();
    }

    public final int getShortcutValue() {
        return getAppShortcut();
    }

    /**
     * 1 while the GIF drawer is open.
     */
    public final int getDrawerState() {
        return this.gifMode;
    }

    public final void setSetting(SettingKey key, int value) {
        setSettingValue(key, value);
    }

    public final void setCallState(int value) {
        setCallStatus(value);
    }

    public final void setCoverScreen(int value) {
        setSubScreenPresentationSetting(value);
    }

    /**
     * Replays pendingChanges synchronously on the caller's thread instead of going through the
     * handler.
     */
    public final void notifyPendingChanges() {
        notifyAllListeners();
    }

    public final void addSettingListener(SettingKey key, EventSink listener) {
        addListener(key, listener);
    }

    public final void removeSettingListener(SettingKey key, EventSink listener) {
        removeListener(key, listener);
    }

    /**
     * Fields are returned as held in memory. Location tag, capture view mode, GIF privacy policy
     * and the two ratios are read from storage on each call, and the app shortcut from its live
     * state. Any other key logs and throws UnsupportedOperationException, which also reaches
     * addListener.
     */
    public final int getSettingValue(SettingKey key) {
        switch (key) {
            case LOCATION_TAG:
                return getLocationTag();
            case APP_SHORTCUT:
                return getAppShortcut();
            case CALL_STATUS:
                return this.callStatus;
            case PEN_MODE:
                return this.penMode;
            case PEN_POPUP_MODE:
                return this.penPopupMode;
            case PEN_SOUND_MUTE:
                return this.penSoundMute;
            case TEXT_MODE:
                return this.textMode;
            case GIF_MODE:
                return this.gifMode;
            case PICKING_MODE:
                return this.pickingMode;
            case ERASER_MODE:
                return this.eraserMode;
            case FOCUS_MODE:
                return this.focusMode;
            case SUB_SCREEN_PRESENTATION:
                return this.subScreenPresentation;
            case CAMERA_ID:
                return this.cameraId;
            case CAMERA_FACING:
                return this.cameraFacing;
            case BACK_PREVIEW_RATIO:
                return getBackPreviewRatio();
            case FRONT_PREVIEW_RATIO:
                return getFrontPreviewRatio();
            case CAPTURE_VIEW_MODE:
                return getCaptureViewMode();
            case GIF_PRIVACY_POLICY_SETTINGS:
                return getGifPrivacyPolicySetting();
            default:
                Log.e("CameraSettings", "getSettingValue : Invalid key - " + key.name());
                throw new UnsupportedOperationException();
        }
    }

    /**
     * CAMERA_FACING has no case here and throws. Facing has to be set through setCameraFacing.
     */
    public final void setSettingValue(SettingKey key, int value) {
        switch (key) {
            case LOCATION_TAG:
                setLocationTag(value);
                break;
            case APP_SHORTCUT:
                // Compared against the live shortcut state, so repeating the current value does
                // nothing.
                if (getAppShortcut() != value) {
                    Log.v("CameraSettings", "setAppShortcut : " + value);
                    // The icon itself is what getAppShortcut reads back.
                    Context context = ((BelteTraActivity) this.host).getApplicationContext();
                    if (value == 1) {
                        ViewAlphaUtils.restoreShortcut(context);
                    } else {
                        ViewAlphaUtils.resetShortcut(context);
                    }
                    saveSetting(SettingKey.APP_SHORTCUT, value);
                    break;
                }
                break;
            case CALL_STATUS:
                setCallStatus(value);
                break;
            case PEN_MODE:
                setPenMode(value);
                break;
            case PEN_POPUP_MODE:
                setPenPopupMode(value);
                break;
            case PEN_SOUND_MUTE:
                setPenSoundMute(value);
                break;
            case TEXT_MODE:
                setTextMode(value);
                break;
            case GIF_MODE:
                setGifMode(value);
                break;
            case PICKING_MODE:
                setPickingMode(value);
                break;
            case ERASER_MODE:
                setEraserMode(value);
                break;
            case FOCUS_MODE:
                setFocusMode(value);
                break;
            case SUB_SCREEN_PRESENTATION:
                setSubScreenPresentationSetting(value);
                break;
            case CAMERA_ID:
                setCameraId(value);
                break;
            case CAPTURE_VIEW_MODE:
                setCaptureViewMode(value);
                break;
            case GIF_PRIVACY_POLICY_SETTINGS:
                setGifPrivacyPolicySetting(value);
                break;
            // The two ratios skip the change check, so every call writes and notifies even when
            // the value is the same.
            case BACK_PREVIEW_RATIO:
            case FRONT_PREVIEW_RATIO:
                saveSetting(key, value);
                break;
            default:
                Log.e("CameraSettings", "setSettingValue : Invalid key - " + key.name());
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Only a changed value is kept and saved; saveSetting also queues the notification.
     */
    public final void setCallStatus(int value) {
        if (this.callStatus != value) {
            this.callStatus = value;
            saveSetting(SettingKey.CALL_STATUS, value);
        }
    }

    /**
     * Values other than 0 or 1 are logged and dropped. forceCommit saves and notifies even when
     * facing is unchanged; with false, a repeat does nothing.
     */
    public final void setCameraFacing(int facing, boolean forceCommit) {
        if (facing != 1 && facing != 0) {
            Log.e("CameraSettings", "setCameraFacing - wrong camera facing : " + facing);
        }
        else if (this.cameraFacing != facing || forceCommit) {
            Log.v("CameraSettings", "setCameraFacing : " + facing);
            this.cameraFacing = facing;
            saveSetting(SettingKey.CAMERA_FACING, facing);
        }
    }

    /**
     * Negative ids are rejected before anything changes. Facing is then derived on every accepted
     * call, even when the id is unchanged. For example, if the holder's frontCameraId is 1,
     * setCameraId(1) gives facing 0 and getPreviewRatio then reads the front ratio, while
     * setCameraId(0) gives facing 1.
     */
    public final void setCameraId(int id) {
        if (id < 0) {
            Log.e("CameraSettings", "wrong camera id, so return setCameraId");
            return;
        }
        if (this.cameraId != id) {
            Log.v("CameraSettings", "setCameraId : " + id);
            this.cameraId = id;
            saveSetting(SettingKey.CAMERA_ID, id);
        }
        setCameraFacing(id == ((CommonEngine) this.cameraHolder).getCameraHolder().frontCameraId ? 0 : 1, false);
    }

    /**
     * The change check reads the stored preference, not a field, so storage is the only copy of
     * this value.
     */
    public final void setCaptureViewMode(int value) {
        if (getCaptureViewMode() != value) {
            Log.v("CameraSettings", "setCaptureViewMode : " + value);
            saveSetting(SettingKey.CAPTURE_VIEW_MODE, value);
        }
    }

    /**
     * Eraser, GIF, pen, pen popup, pen sound, picking, sub screen and text modes follow this
     * pattern: they are kept only in memory, notified on change and never written to preferences.
     */
    public final void setEraserMode(int eraserMode2) {
        if (this.eraserMode != eraserMode2) {
            Log.v("CameraSettings", "setEraserMode : " + eraserMode2);
            this.eraserMode = eraserMode2;
            notifyListeners(SettingKey.ERASER_MODE, eraserMode2);
        }
    }

    /**
     * Unlike the other modes, focus mode is also written to preferences through saveSetting.
     */
    public final void setFocusMode(int focusMode2) {
        if (this.focusMode != focusMode2) {
            Log.v("CameraSettings", "setFocusMode " + focusMode2);
            this.focusMode = focusMode2;
            saveSetting(SettingKey.FOCUS_MODE, focusMode2);
        }
    }

    public final void setGifMode(int value) {
        if (this.gifMode != value) {
            Log.v("CameraSettings", "setGifMode : " + value);
            this.gifMode = value;
            notifyListeners(SettingKey.GIF_MODE, value);
        }
    }

    public final void setGifPrivacyPolicySetting(int value) {
        if (getGifPrivacyPolicySetting() != value) {
            Log.v("CameraSettings", "setGifPrivacyPolicySetting : " + value);
            saveSetting(SettingKey.GIF_PRIVACY_POLICY_SETTINGS, value);
        }
    }

    public final void setLocationTag(int value) {
        if (getLocationTag() != value) {
            Log.v("CameraSettings", "setLocationTag : " + value);
            saveSetting(SettingKey.LOCATION_TAG, value);
        }
    }

    public final void setPenMode(int value) {
        if (this.penMode != value) {
            Log.v("CameraSettings", "setPenMode : " + value);
            this.penMode = value;
            notifyListeners(SettingKey.PEN_MODE, value);
        }
    }

    public final void setPenPopupMode(int value) {
        if (this.penPopupMode != value) {
            Log.v("CameraSettings", "setPenPopupMode : " + value);
            this.penPopupMode = value;
            notifyListeners(SettingKey.PEN_POPUP_MODE, value);
        }
    }

    public final void setPenSoundMute(int value) {
        if (this.penSoundMute != value) {
            Log.v("CameraSettings", "setPenSoundMute : " + value);
            this.penSoundMute = value;
            notifyListeners(SettingKey.PEN_SOUND_MUTE, value);
        }
    }

    public final void setPickingMode(int value) {
        if (this.pickingMode != value) {
            Log.v("CameraSettings", "setPickingMode : " + value);
            this.pickingMode = value;
            notifyListeners(SettingKey.PICKING_MODE, value);
        }
    }

    public final void setSubScreenPresentationSetting(int value) {
        if (this.subScreenPresentation != value) {
            Log.v("CameraSettings", "setSubScreenPresentationSetting : " + value);
            this.subScreenPresentation = value;
            notifyListeners(SettingKey.SUB_SCREEN_PRESENTATION, value);
        }
    }

    public final void setTextMode(int value) {
        if (this.textMode != value) {
            Log.v("CameraSettings", "setTextMode : " + value);
            this.textMode = value;
            notifyListeners(SettingKey.TEXT_MODE, value);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * A key whose key string is null is only notified, not stored; the preference write happens
     * before the notify message is queued.
     */
    public final void saveSetting(SettingKey key, int value) {
        String prefKey = key.key;
        if (prefKey != null) {
            CommonUtils.putPrefInt(value, ((BelteTraActivity) this.host).getApplicationContext(), prefKey);
        }
        notifyListeners(key, value);
    }

    /**
     * Always reads storage through the host's application context; the cache is not consulted
     * here.
     */
    public final int loadSetting(int def, String key) {
        return CommonUtils.getPrefInt(def, ((BelteTraActivity) this.host).getApplicationContext(), key);
    }

    /**
     * Packs the change into one message, with what 10, arg1 the key's ordinal and arg2 the value,
     * so the receiving side must map the ordinal back to a SettingKey.
     */
    public final void notifyListeners(SettingKey key, int value) {
        this.handler.sendMessage(Message.obtain(this.handler, 10, key.ordinal(), value));
    }

    /**
     * Takes the listeners lock once per pending entry and calls sinks while holding it, so a sink
     * must not add or remove listeners for the key being replayed from inside its callback.
     */
    public final void notifyAllListeners() {
        for (SettingEntry pending : this.pendingChanges) {
            synchronized (this.listeners) {
                ArrayList<EventSink> list = this.listeners.get(pending.key);
                if (list != null) {
                    Iterator<EventSink> it = list.iterator();
                    while (it.hasNext()) {
                        it.next().onCameraSettingChanged(pending.key, pending.value);
                    }
                }
            }
        }
    }

    /**
     * A duplicate registration adds the sink again, so it is called twice per change. The new sink
     * is called at once with the current value while the lock is held, and keys that
     * getSettingValue does not support throw here.
     */
    public final void addListener(SettingKey key, EventSink listener) {
        synchronized (this.listeners) {
            ArrayList<EventSink> list = this.listeners.get(key);
            if (list != null) {
                list.add(listener);
            } else {
                ArrayList<EventSink> list2 = new ArrayList<>();
                list2.add(listener);
                this.listeners.put(key, list2);
            }
            listener.onCameraSettingChanged(key, getSettingValue(key));
        }
    }

    /**
     * Removes only the first matching entry, so a sink added twice stays registered once; an
     * unknown key just logs a warning.
     */
    public final void removeListener(SettingKey key, EventSink listener) {
        synchronized (this.listeners) {
            ArrayList<EventSink> list = this.listeners.get(key);
            if (list == null) {
                Log.w("CameraSettings", "Could not find listener. return.");
            } else {
                list.remove(listener);
            }
        }
    }
}
