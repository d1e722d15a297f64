package app.beltetra;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.samsung.android.beltetra.R;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.maker.ArPhotoMaker;
import com.samsung.android.camera.core2.maker.PppChainCreator;
import com.samsung.android.camera.core2.maker.AutoBeautyNodeConsumer;
import com.samsung.android.camera.core2.maker.AutoBeautyPhotoMaker;
import com.samsung.android.camera.core2.maker.BeautyPhotoMaker;
import com.samsung.android.camera.core2.maker.MakerCallbackConsumer;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainConsumer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import app.ar.drawing.CaptureStrings;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

public abstract class AppUtils {
    public static void logErrorWithException(String message, Exception exception, CLog.Tag tag) {
        PLog.e(tag, new StringBuilder(message).append(exception).toString());
    }

    public static void appendIntAndLogInfo(StringBuilder builder, int value, CLog.Tag tag) {
        builder.append(value);
        CLog.i(tag, builder.toString());
    }

    public static String drawModeName(int mode) {
        if (mode == 1) {
            return "NONE";
        }
        if (mode == 2) {
            return "DOODLING";
        }
        if (mode == 3) {
            return "FLOATING";
        }
        if (mode == 4) {
            return "EDITING";
        }
        if (mode == 5) {
            return "ERASING";
        }
        throw null;
    }

    public static String addRemoveStateName(int state) {
        if (state == 1) {
            return "NONE";
        }
        if (state == 2) {
            return "ADDING";
        }
        if (state == 3) {
            return "REMOVING";
        }
        return "null";
    }

    public static String visibilityName(int visibility) {
        if (visibility == 1) {
            return "REMOVED";
        }
        if (visibility == 2) {
            return "VISIBLE";
        }
        if (visibility == 3) {
            return "GONE";
        }
        if (visibility == 4) {
            return "INVISIBLE";
        }
        return "null";
    }

    public static String toastMessageName(int type) {
        if (type == 1) {
            return "COVER_SCREEN_TOAST_GUIDE_ON";
        }
        if (type == 2) {
            return "COVER_SCREEN_TOAST_GUIDE_OFF";
        }
        if (type == 3) {
            return "TEXT_TOAST_FIND_FACE";
        }
        if (type == 4) {
            return "TEXT_TOAST_OBJECT_PICKER_POINT_GUIDE";
        }
        if (type == 5) {
            return "TEXT_TOAST_OBJECT_PICKER_RESCAN_GUIDE";
        }
        if (type == 6) {
            return "TEXT_TOAST_GIF_MOVE_GUIDE";
        }
        return "null";
    }

    public static String sourceTypeName(int sourceType) {
        if (sourceType == 1) {
            return "SOURCE";
        }
        if (sourceType == 2) {
            return "TRANSFORMED";
        }
        if (sourceType == 3) {
            return "NONE";
        }
        return "null";
    }

    public static final void setViewVisibilityForState(int state, View view) {
        if (state == 0) {
            throw null;
        }
        switch (state - 1) {
            case 0:
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    if (FragmentManager.isLoggingEnabled(2)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + parent);
                    }
                    parent.removeView(view);
                }
                return;
            case 1:
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(0);
                return;
            case 2:
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(8);
                return;
            case 3:
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(4);
                return;
            default:
                return;
        }
    }

    public static int visibilityToOperationState(int visibility) {
        if (visibility != 0) {
            if (visibility != 4) {
                if (visibility != 8) {
                    throw new IllegalArgumentException(CaptureStrings.concatWithInt("Unknown visibility ", visibility));
                }
                return 3;
            }
            return 4;
        }
        return 2;
    }

    public static int getViewState(View view) {
        if (view.getAlpha() == 0.0f && view.getVisibility() == 0) {
            return 4;
        }
        return visibilityToOperationState(view.getVisibility());
    }

    public static String getStartDelimiter(int type) {
        if (type == 1) {
            return "\u0002";
        }
        if (type == 2) {
            return "\u0004";
        }
        if (type == 3) {
            return "\u0006";
        }
        throw null;
    }

    public static String getEndDelimiter(int type) {
        if (type == 1) {
            return "\u0003";
        }
        if (type == 2) {
            return "\u0005";
        }
        if (type == 3) {
            return "\u0007";
        }
        throw null;
    }

    public static int getToastTextResId(int type) {
        if (type == 1) {
            return R.string.cover_screen_preview;
        }
        if (type == 2) {
            return R.string.cover_screen_preview;
        }
        if (type == 3) {
            return R.string.face_detection_text;
        }
        if (type == 4) {
            return R.string.object_picker_point_guide;
        }
        if (type == 5) {
            return R.string.object_picker_rescan_guide;
        }
        if (type == 6) {
            return R.string.gif_move_guide;
        }
        throw null;
    }

    public static int getLensFacingValue(CamCapability capability) {
        Integer lensFacing = capability.getLensFacing();
        Objects.requireNonNull(lensFacing);
        return lensFacing;
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String appendTimestamp(StringBuilder builder) {
        builder.append(System.currentTimeMillis());
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder concatMixed(String first, int number, String second, int otherNumber, String third) {
        return new StringBuilder(first).append(number).append(second).append(otherNumber).append(third);
    }

    public static StringBuilder concatTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder buildStringThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static void putMaker(int caseIndex, HashMap map, MakerPrivateKey key) {
        map.put(key, new MakerCallbackConsumer(caseIndex));
    }

    public static void runIfPresent(int variant, Optional optional) {
        optional.ifPresent(new NodeChainConsumer(variant));
    }

    // Throws unless the value is null.
    public static void requireNullParcelable(Parcelable parcelable) {
        if (parcelable != null) {
            throw new ClassCastException();
        }
    }

    public static void putArPhotoMaker(ArPhotoMaker maker, int caseIndex, HashMap map, MakerPrivateKey key) {
        map.put(key, new PppChainCreator(maker, caseIndex));
    }

    public static void putAutoBeautyMaker(AutoBeautyPhotoMaker maker, int caseIndex, HashMap map, MakerPrivateKey key) {
        map.put(key, new AutoBeautyNodeConsumer(maker, caseIndex));
    }

    // Throws unless the value is null.
    public static void requireNullObject(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }

    public static void logInfoWithInt(String message, int value, CLog.Tag tag) {
        CLog.i(tag, new StringBuilder(message).append(value).toString());
    }

    public static void logInfoWithCallback(String message, MakerCallback callback, CLog.Tag tag) {
        CLog.i(tag, new StringBuilder(message).append(callback).toString());
    }

    public static void logErrorWithInvalidOp(String message, InvalidOperationException exception, CLog.Tag tag) {
        CLog.e(tag, new StringBuilder(message).append(exception).toString());
    }
}
