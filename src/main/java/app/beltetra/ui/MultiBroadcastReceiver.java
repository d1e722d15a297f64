/*
 * Routes broadcasts to one of several owners, with type choosing both the owner's class and which
 * actions it reacts to. Each case reads the intent's action, casts target to its owner and calls
 * back into it: an activity, a recording manager, a quick-settings presenter, an update checker,
 * an engine reference, a settings screen or a main fragment. Case 6 turns level-change extras into
 * new local camera broadcasts whose actions case 2 handles, so the two cases work as a chain when
 * both receivers are registered.
 */
package app.beltetra.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;
import android.widget.Toast;

import app.ar.drawing.DialogType;
import app.ar.drawing.RecordingController;
import app.ar.engine.RecordingManagerImpl;
import app.ar.engine.MediaRecorderProfile;
import app.ar.request.UiThreadTask;
import app.beltetra.AppUtils;
import worker.EngineRef;
import app.dispatch2.DispatchingConsumer;
import app.presenter.BaseDrawingPresenter;
import app.support.CommonUtils;
import app.presenter.QuickSettingsPresenter;
import app.ui.widget.MatchPredicate;
import app.update.AppUpdateChecker;
import app.update.UpdateCheckTask;
import app.ui.QuickSettingsView;
import beltetra.main.fragment.MainFragment;
import beltetra.main.fragment.OrientationConsumer;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.setting.CameraSettingActivity;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MultiBroadcastReceiver extends BroadcastReceiver {
   // Selects which owner this receiver serves and how the broadcast is handled.
   public final int type;
   /**
    * Cast to a different class in each case; a target that does not match type ends in
    * ClassCastException on the first broadcast that reaches that cast.
    */
   public final Object target;

   public MultiBroadcastReceiver(int type, Object target) {
      super();
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      switch(this.type) {
      case 1:
         AppUtils.requireNullObject(this.target);
         throw null;
      case 2: {
         // A switch on a null String throws NullPointerException, so a missing action is logged
         // and then skipped.
         String action = intent.getAction();
         Log.v("BelteTraActivity", "onReceive - action : " + action);
         if (action != null) {
            BelteTraActivity activity = (BelteTraActivity)this.target;
            switch(action) {
               case "camera.action.CAMERA_AR_WARNING":
                  // Duration 1 is Toast.LENGTH_LONG; the message embeds the app name taken from
                  // the library's resources.
                  Toast.makeText(activity, activity.getString(R.string.temperature_too_high_ar_camera_warning, activity.getResources().getString(com.arcsoft.libarccommon.R.string.app_name)), 1).show();
                  break;
               case "camera.action.HEADSET_PLUG":
                  // An intent without the microphone extra stores false.
                  activity.pendingLaunch = intent.getBooleanExtra("microphone_plugged", false);
                  break;
               case "camera.action.CAMERA_AR_DISABLED":
                  Toast.makeText(activity, activity.getString(R.string.temperature_too_high_ar_camera_disable, activity.getResources().getString(com.arcsoft.libarccommon.R.string.app_name)), 1).show();
                  // Unlike the warning, the disable action also finishes the activity after the
                  // toast.
                  activity.finish();
                  break;
               case "camera.action.CONFIGURATION_CHANGED":
                  activity.updateRotation();
                  break;
               case "camera.action.UPDATE_CHECK_COMPLETED":
                  if (intent.getBooleanExtra("app_update_required", false)) {
                     activity.showCameraDialog(DialogType.APP_UPDATE_REQUIRED_DLG, null, null);
                  }
                  break;
               case "camera.action.CAMERA_DISABLED":
                  DialogType overheat = DialogType.OVERHEAT;
                  // This check keeps repeated CAMERA_DISABLED broadcasts from stacking overheat
                  // dialogs, and a follow-up task is queued on the UI handler for 5000 ms only
                  // when a new dialog is shown.
                  if (!activity.isDialogShowing(overheat)) {
                     activity.showCameraDialog(overheat, null, null);
                     activity.uiHandler.postDelayed(new UiThreadTask(10, this), 5000L);
                  }
                  break;
               default:
                  break;
            }
         }
         return;
      }
      case 3: {
         String action = intent.getAction();
         Log.d("RecordingManagerImpl", "onReceive: action = " + action);
         if (action != null) {
            // Manager state 1 suppresses the plug toast, the unmount notices and the ringing task;
            // audio-focus loss, shutdown and the call idle and offhook actions act in any state.
            RecordingManagerImpl manager = (RecordingManagerImpl)this.target;
            switch(action) {
               case "camera.action.HEADSET_PLUG":
                  if (intent.getBooleanExtra("microphone_plugged", false) && manager.state != 1) {
                     MediaRecorderProfile session = manager.recorderProfile;
                     // The earphone toast appears only when no recorder profile exists or the
                     // current one has audio disabled; duration 0 is Toast.LENGTH_SHORT.
                     if (session == null || !session.audioEnabled) {
                        Toast.makeText(((BelteTraActivity)manager.host).getApplicationContext(), R.string.recording_using_earphone_mic, 0).show();
                     }
                  }
                  break;
               case "camera.action.AUDIOFOCUS_LOSS":
                  // Iterating a CopyOnWriteArrayList walks a snapshot, so a callback that adds or
                  // removes listeners does not disturb this loop.
                  for (RecordingController controller : (CopyOnWriteArrayList<RecordingController>)manager.listeners) {
                     controller.onRecordingInterrupted();
                  }
                  break;
               case "camera.action.MEDIA_UNMOUNTED":
                  if (manager.state != 1) {
                     for (RecordingController controller : (CopyOnWriteArrayList<RecordingController>)manager.listeners) {
                        controller.onStorageUnmounted();
                     }
                  }
                  break;
               case "camera.action.CALL_STATE_IDLE":
                  // The field already holds the new value when onRecordingRestricted runs with it:
                  // OFFHOOK passes true and IDLE passes false.
                  manager.restricted = false;
                  RecordingManagerImpl.onRecordingRestricted(manager, false);
                  break;
               case "camera.action.CALL_STATE_RINGING":
                  if (manager.state != 1) {
                     Activity host = (BelteTraActivity)manager.host;
                     host.runOnUiThread(new UiThreadTask(15, this));
                  }
                  break;
               case "camera.action.SHUTDOWN":
                  for (RecordingController controller : (CopyOnWriteArrayList<RecordingController>)manager.listeners) {
                     controller.onRecordingInterrupted();
                  }
                  break;
               case "camera.action.CALL_STATE_OFFHOOK":
                  manager.restricted = true;
                  RecordingManagerImpl.onRecordingRestricted(manager, true);
                  break;
               default:
                  break;
            }
         }
         return;
      }
      case 4: {
         String action = intent.getAction();
         Log.d("QuickSettingsPresenter", "onReceive: action = " + action);
         // Calling equals on the constant keeps a null action from throwing, and any other action
         // is ignored.
         if ("camera.action.UPDATE_CHECK_COMPLETED".equals(action)) {
            BaseDrawingPresenter presenter = (QuickSettingsPresenter)this.target;
            ((QuickSettingsView)presenter.view).setNewBadgeVisibility(CommonUtils.getPrefBoolean(presenter.context, "pref_update_badge_enabled", false));
         }
         return;
      }
      case 5:
         if ("camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED".equals(intent.getAction())) {
            final AppUpdateChecker instance = (AppUpdateChecker) this.target;
            // Each country-code completion prepares and starts a fresh UpdateCheckTask, replacing
            // whatever task the field held before.
            instance.prepareUpdateCheck();
            Log.v("AppUpdateCheckManager", "startUpdateCheckTask");
            instance.updateCheckTask = new UpdateCheckTask(instance);
            instance.updateCheckTask.execute(new Void[0]);
         }
         return;
      case 6: {
         final String action = intent.getAction();
         Log.v("CameraTemperatureMgr", "onReceive [" + action + "]");
         final EngineRef ref = (EngineRef) this.target;
         final BelteTraActivity activity = (BelteTraActivity) ref.host;
         // Broadcasts are dropped while the activity is not resumed, so level changes during a
         // pause raise no follow-up broadcasts.
         if (!activity.resumed) {
            Log.w("CameraTemperatureMgr", "onReceive - ignore case, camera is not running");
            return;
         }
         if ("com.samsung.intent.action.SIOP_LEVEL_CHANGED".equals(action)) {
            final BaseBundle extras = intent.getExtras();
            if (extras != null) {
               final boolean startDisable = extras.getBoolean("camera_start_disable", false);
               final boolean arDisable = extras.getBoolean("camera_ar_disable", false);
               final boolean arWarning = extras.getBoolean("camera_ar_warning", false);
               Log.i("CameraTemperatureMgr", "handleSIOPLevelChanged : camera_ar_disable=" + arDisable + ",camera_ar_warning=" + arWarning + ",camera_start_disable=" + startDisable);
               // At most one local broadcast goes out, with start-disable first, then AR-disable,
               // then AR-warning. For example, with camera_ar_disable and camera_ar_warning true
               // and camera_start_disable false, only CAMERA_AR_DISABLED is sent. Missing keys
               // read as false, and a null extras bundle sends nothing.
               if (startDisable) {
                  LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("camera.action.CAMERA_DISABLED"));
                  break;
               }
               if (arDisable) {
                  LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("camera.action.CAMERA_AR_DISABLED"));
                  break;
               }
               if (arWarning) {
                  LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("camera.action.CAMERA_AR_WARNING"));
                  break;
               }
            }
         }
         break;
      }
      case 7: {
         String action = intent.getAction();
         Log.v("CameraSettingActivity", "onReceive [" + action + "]");
         CameraSettingActivity settingActivity = (CameraSettingActivity)this.target;
         // The null check covers the time before the settings fragment exists, and the badge
         // refresh happens only for UPDATE_CHECK_COMPLETED.
         if (settingActivity.settingsFragment != null && "camera.action.UPDATE_CHECK_COMPLETED".equals(action)) {
            settingActivity.settingsFragment.updateAboutBadge();
         }
         return;
      }
      case 8: {
         String action = intent.getAction();
         Log.d("MainFragment", "onReceive: action = " + action);
         if ("camera.action.CONFIGURATION_CHANGED".equals(action)) {
            MainFragment fragment = (MainFragment)this.target;
            int rotation = ((BelteTraActivity)fragment.cameraContext).getDisplayRotation();
            // Rotation reaches the presenters only when it differs from the saved one. With
            // savedRotation 0 and a display rotation of 1, each presenter gets an
            // OrientationConsumer built with 1 and savedRotation becomes 1, so a second broadcast
            // at rotation 1 changes nothing.
            if (fragment.savedRotation != rotation) {
               fragment.presenters.values().forEach(new OrientationConsumer(rotation, 1));
               fragment.savedRotation = rotation;
               return;
            }
         }
         break;
      }
      case 9:
         // Optional.ofNullable skips a null action. Otherwise the action is filtered through a
         // MatchPredicate built with CONFIGURATION_ORIENTATION, and when it passes, a
         // DispatchingConsumer of mode 4 receives this receiver and the intent.
         Optional.ofNullable(intent.getAction()).filter(new MatchPredicate("camera.action.CONFIGURATION_ORIENTATION", 0)).ifPresent(new DispatchingConsumer(this, 4, intent));
         break;

      default:
         // No receiver of the app is built with another type.
         break;
      }

   }
}
