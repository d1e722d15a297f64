/*
 * Builds and shows many kinds of app dialogs, all from one DialogFragment whose arguments hold an
 * integer DialogType ordinal under "id" and optional "title" and "msg" strings. The static
 * factories fill that Bundle. onCreateDialog reads the ordinal back through DialogType.values()
 * and fills a DialogBuilder for that type. onCreateView, onStart, onStop and onDismiss switch on
 * the same ordinal to block cancelling, recolor a button, or finish the activity or kill the
 * process. showDialog replaces an instance tagged with the same ordinal and sets the old one's
 * reshowing flag first, so its stop and dismiss handlers leave the activity alone;
 * onConfigurationChanged uses that path when night mode flips.
 */
package app.beltetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ar.drawing.BelteTraObserver;
import app.ar.drawing.DialogType;
import app.camera.util.SystemUtil;
import app.core.PermissionUtils;
import app.databinding.PermissionDialogBinding;
import camera.feature.FeatureFlags;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraDialogFragment extends DialogFragment {
    /**
     * Static observer list shared by every instance of this fragment. CopyOnWriteArrayList
     * iterates over a snapshot, so the loops in onCreateDialog and onDismiss are not disturbed if
     * observers are added during iteration. The raw type is why those loops cast it to
     * CopyOnWriteArrayList<BelteTraObserver>.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    /**
     * Night mode state recorded in onStart. onConfigurationChanged compares the new configuration
     * against it to decide whether to rebuild the dialog.
     */
    public boolean nightMode = false;
    /**
     * Set on the old instance by showDialog just before it is dismissed. While true, onStop and
     * onDismiss skip their finish or kill branch, so swapping in a fresh copy of the same dialog
     * does not end the activity.
     */
    private boolean reshowing = false;

    /**
     * Stores only the ordinal. Every lifecycle method maps it back with DialogType.values(), so
     * the stored int must stay a valid index into that array.
     */
    public static CameraDialogFragment newInstance(DialogType id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        CameraDialogFragment dialog = new CameraDialogFragment();
        Bundle bundle = new Bundle();
        // Stored as an int under "id"; every read below uses the same key.
        bundle.putInt("id", id.ordinal());
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Creates a dialog of the given type that shows the given title and message.
     */
    public static CameraDialogFragment newInstanceWithText(
            DialogType id,
            String title,
            String msg
    ) {
        CameraDialogFragment dialog = new CameraDialogFragment();
        Bundle bundle = new Bundle();
        // No null check here, unlike newInstance; a null id fails at this ordinal() call.
        bundle.putInt("id", id.ordinal());
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Maps the stored int to a DialogType and back, which yields the same int. For example, an
        // id of 12 gives values()[12], whose ordinal() is 12.
        int ordinal = DialogType.values()[getArguments().getInt("id")].ordinal();

        // These dialogs can't be closed by the back key or an outside touch
        switch (ordinal) {
            case 1:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // getDialog() can be null if no dialog exists yet, hence the guard. Returning null
                // from this method leaves the view built in onCreateDialog in place.
                Dialog dlg = getDialog();
                if (dlg != null) {
                    dlg.setCancelable(false);
                    dlg.setCanceledOnTouchOutside(false);
                }
                break;
        }
        return null;
    }

    @Override
    public final void onStart() {
        super.onStart();

        DialogType id = DialogType.values()[getArguments().getInt("id")];
        // Taken from the current configuration on every start, so the value compared in
        // onConfigurationChanged is fresh after each restart.
        this.nightMode = getResources().getConfiguration().isNightModeActive();
        // Ordinal 17 is the discard doodle dialog built in onCreateDialog, and the cast assumes its
        // dialog is an AlertDialog.
        if (id.ordinal() == 17) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // Runs in onStart because getButton only returns a button once the AlertDialog has
                // been shown and laid out.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.theme_functional_red));
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // For these types, stopping the dialog also ends the host. The check is skipped when
        // reshowing is true or when the host is not a BelteTraActivity.
        if (getActivity() instanceof BelteTraActivity && !this.reshowing) {
            BelteTraActivity activity = (BelteTraActivity) getActivity();
            int ordinal = DialogType.values()[getArguments().getInt("id")].ordinal();
            switch (ordinal) {
                case 1:
                case 3:
                case 10:
                case 11:
                    // In lock task mode the process is killed rather than the activity finished.
                    if (activity.isInLockTaskMode()) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else
                        activity.finish();
                    break;
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogType id = DialogType.values()[getArguments().getInt("id")];
        // Every case below only configures this builder. b.create() at the end returns the result,
        // and the default case yields a builder with no title, message or buttons.
        DialogBuilder b = new DialogBuilder(getActivity());
        b.dialogId = id;
        LayoutInflater li = getActivity().getLayoutInflater();
        // title and msg are null unless the instance came from newInstanceWithText or had its
        // arguments copied in by showDialog. Cases 9, 14 and 18 overwrite msg locally.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        Log.v("CameraDialog", "onCreateDialog id = " + id + " msg = " + msg);
        // The loop writes one log line per registered observer and does nothing else with the
        // observer.
        for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) listeners) {
            Log.d("BelteTraActivity", "onCreateDialog : " + id.toString().toUpperCase());
        }

        switch (id.ordinal()) {
            case 10:
                b.setTitle(R.string.warning_msg);
                // The app name is passed as both format arguments of the message string.
                b.setMessage(getResources().getString(R.string.temperature_too_high_camera_off, new Object[]{getResources().getString(com.arcsoft.libarccommon.R.string.app_name), getResources().getString(com.arcsoft.libarccommon.R.string.app_name)}));
                b.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
                // Cases 10, 3 and 11 use a close button with a null listener, so the click only
                // dismisses the dialog. onStop and onDismiss then finish the activity for these
                // types.
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            case 3:
                b.setMessage(R.string.cannot_start_camera_msg_during_video_call);
                b.setTitle(R.string.cannot_start_camera_title);
                b.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            case 11:
                b.setMessage(R.string.camera_busy_msg);
                b.setTitle(R.string.cannot_start_camera_title);
                b.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            case 2: {
                b.setTitle(R.string.not_enough_storage_space);
                b.setMessage(getResources().getString(R.string.clear_some_space_in_storage_then_try_again, new Object[]{getString(R.string.storage)}));
                b.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (Object) null));
                Context context = getContext();
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.sm.ACTION_DASHBOARD");
                intent.setPackage(SystemUtil.getSmartManagerPackage());
                // Looks up whether an activity handles the dashboard action in the package
                // returned by SystemUtil. The result picks one of three negative buttons.
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                // A resolved and enabled activity gives the Storage button. Otherwise the Analyze
                // storage button is used unless SystemUtil reports it unsupported or the context
                // is a Knox container; in those cases the My Files button is used.
                if (info != null && info.activityInfo.isEnabled()) {
                    b.setNegativeButton(R.string.storage, new DialogButtonListener(this, null));
                } else if (!SystemUtil.isAnalyzeStorageUnsupported() && !SystemUtil.isKnoxContainer(getContext())) {
                    b.setNegativeButton(R.string.analyze_storage, new DialogButtonListener(this));
                } else {
                    b.setNegativeButton(R.string.my_files, new DialogButtonListener(this));
                }
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            }
            case 6:
                View layout = null;
                layout = li.inflate(R.layout.network_permission_dialog, (ViewGroup) null);
                TextView permission_message = (TextView) layout.findViewById(R.id.permission_message);
                // The background data notice depends on whether SystemUtil reports a Wi-Fi-only
                // connection.
                if (SystemUtil.isWifiOnlyConnected(getActivity().getApplicationContext())) {
                    permission_message.setText(R.string.Using_Data_Background_Wifi);
                } else {
                    permission_message.setText(R.string.Using_Data_Background);
                }

                TextView location_dialog_msg = (TextView) layout.findViewById(com.arcsoft.libarccommon.R.id.message);
                location_dialog_msg.setText(getString(R.string.location_tag_dialog_message_improve_location_accuracy_on));
                TextView locaationMoreTextView = (TextView) layout.findViewById(R.id.more);
                locaationMoreTextView.setFocusable(true);
                // The tag passed to ClickListener is 1 here and 0 in cases 4 and 5, which share
                // the same layout handling.
                locaationMoreTextView.setOnClickListener(new ClickListener(this, 1));
                String more_mesage = getString(R.string.gps_more_message);
                // The "more" text is underlined through HTML <u> tags, and setFocusable allows it
                // to take focus.
                locaationMoreTextView.setText(Html.fromHtml("<u>" + more_mesage + "</u>"));
                b.setView(layout);
                b.setTitle(R.string.location_tag_dialog_title_improve_accuracy);
                b.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (Object) null));
                b.setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 0));
                break;
            case 4:
            case 5:
                // Reuses the layout, location_dialog_msg, locaationMoreTextView and more_mesage
                // variables that case 6 declared. Java scopes them to the whole switch block.
                layout = null;
                layout = li.inflate(R.layout.location_guide_dialog, null);
                location_dialog_msg = (TextView) layout.findViewById(com.arcsoft.libarccommon.R.id.message);
                location_dialog_msg.setText(getString(R.string.location_tag_dialog_message_improve_location_accuracy_on));
                locaationMoreTextView = (TextView) layout.findViewById(R.id.more);
                locaationMoreTextView.setFocusable(true);
                locaationMoreTextView.setOnClickListener(new ClickListener(this, 0));
                more_mesage = getString(R.string.gps_more_message);
                locaationMoreTextView.setText(Html.fromHtml("<u>" + more_mesage + "</u>"));
                b.setView(layout);
                b.setTitle(R.string.location_tag_dialog_title_improve_accuracy);
                b.setPositiveButton(R.string.turnon_btn, new DialogButtonListener(this, (Object) null));
                b.setNegativeButton(R.string.cancel_btn, new DialogButtonListener(this, 0));
                break;
            case 8:
                b.setTitle(R.string.Title_GPS);
                b.setMessage(R.string.message_EULA_GPS_from_setting);
                b.setCancelable(false);
                b.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (Object) null));
                break;
            case 9: {
                b.setTitle(R.string.Title_GPS);
                // The message is the setting-based GPS text, a blank line, and then the Wi-Fi-only
                // or general background data notice.
                if (SystemUtil.isWifiOnlyConnected(getActivity().getApplicationContext())) {
                    msg = getString(R.string.message_EULA_GPS_from_setting) + "\n\n"
                            + getString(R.string.Using_Data_Background_Wifi);
                } else {
                    msg = getString(R.string.message_EULA_GPS_from_setting) + "\n\n"
                            + getString(R.string.Using_Data_Background);
                }
                b.setMessage(msg);
                // Cases 7, 8 and 9 make the dialog non-cancelable through the builder and offer
                // only an OK button.
                b.setCancelable(false);
                b.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (Object) null));
            }
            break;
            case 7:
                b.setTitle(R.string.Title_GPS);
                b.setMessage(R.string.message_EULA_GPS);
                b.setCancelable(false);
                b.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (Object) null));
                break;
            case 0:
                // Types 0 and 1 show the caller's title and msg with a plain OK button. Only type
                // 1 is locked against cancel in onCreateView and ends the activity on stop or
                // dismiss.
                b.setTitle(title);
                b.setMessage(msg);
                b.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
                break;
            case 1:
                b.setTitle(title);
                b.setMessage(msg);
                b.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
                break;
            case 17:
                b.setMessage(R.string.discard_doodle_msg);
                b.setPositiveButton(R.string.discard_doodle_positive, new DialogButtonListener(this, (Object) null));
                b.setNegativeButton(R.string.discard_doodle_negative, new DialogButtonListener(this, 0));
                break;
            case 16:
                b.setTitle(R.string.arcore_dialog_title);
                // The UDC variant applies only when the feature flag is set and SystemUtil reports
                // UDC active. It changes the message and the negative button label; the positive
                // download button is the same in both branches.
                if (FeatureFlags.isUnderDisplayCamera && SystemUtil.isUdcActive(getContext())) {
                    b.setMessage(R.string.arcore_udc_dialog_message);
                    b.setNegativeButton(R.string.cancel_btn, new DialogButtonListener(this, 0));
                } else {
                    b.setMessage(R.string.arcore_dialog_message);
                    b.setNegativeButton(R.string.arcore_dialog_button_selfie_doodle, new DialogButtonListener(this, 0));
                }
                b.setPositiveButton(R.string.arcore_dialog_button_download, new DialogButtonListener(this, (Object) null));
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            case 15:
                // The app name fills the format argument of both the title and the message.
                b.setTitle(getResources().getString(R.string.stub_update_dialog_title, new Object[]{getString(com.arcsoft.libarccommon.R.string.app_name)}));
                b.setMessage(getResources().getString(R.string.stub_update_dialog_available_msg, new Object[]{getString(com.arcsoft.libarccommon.R.string.app_name)}));
                b.setPositiveButton(R.string.update_btn, new DialogButtonListener(this, (Object) null));
                b.setNegativeButton(R.string.cancel_btn, new DialogButtonListener(this, 0));
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            case 12:
            case 13: {
                LayoutInflater permissionInflater = LayoutInflater.from(getContext());
                // Inflated through data binding so the message text and permission list can be
                // reached as binding fields.
                PermissionDialogBinding binding = androidx.databinding.DataBindingUtil.inflate(permissionInflater,
                        R.layout.permission_dialog, null, false);
                binding.messageText.setText(msg);
                // For the location permission type the list is hidden and only the message
                // remains. The other type gets one row per group of denied required permissions.
                if (b.dialogId.equals(DialogType.RUNTIME_PERMISSIONS_LOCATION)) {
                    binding.permissionList.setVisibility(8);
                } else {

                    // Parallel lists: each row adds one entry to both, in the same order, so
                    // position n in one matches position n in the other for the adapter.
                    ArrayList rationalePairs = new ArrayList();
                    ArrayList rationaleIcons = new ArrayList();
                    String[] permissions = PermissionUtils.getRequiredPermissions(getActivity().getApplicationContext());
                    int count = permissions.length;
                    int mediaCount = 0;

                    for (int index = 0; index < count; ++index) {
                        String perm = permissions[index];
                        // Only permissions that are currently denied produce a row; granted ones
                        // are skipped.
                        if (getActivity().checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                            if (Arrays.asList(PermissionUtils.MEDIA_PERMISSIONS).contains(perm)) {
                                ++mediaCount;
                            }

                            // Media permissions share one row
                            if (!Arrays.asList(PermissionUtils.MEDIA_PERMISSIONS).contains(perm) || mediaCount <= 1) {
                                Context appContext = getActivity().getApplicationContext();
                                Pair<String, String> rationalePair;
                                PackageManager packageManager = appContext.getPackageManager();
                                if (packageManager == null) {
                                    Log.w("PermissionUtils", "getPermissionGroupString - PackageManager is null");
                                    // A null entry is still added, which keeps the two lists
                                    // aligned.
                                    rationalePair = null;
                                } else {
                                    String groupLabel;
                                    try {
                                        PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(
                                                PermissionUtils.getPermissionGroup(perm), 128);
                                        groupLabel = appContext.getResources().getString(groupInfo.labelRes);
                                    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                                        Log.w("PermissionUtils", "getPermissionGroupString - Couldn't get resource");
                                        // A failed group lookup leaves the label null, but the
                                        // description in the pair is still looked up.
                                        groupLabel = null;
                                    }
                                    rationalePair = Pair.create(groupLabel, appContext.getResources().getString(
                                            (Integer) PermissionUtils.PERMISSION_DESCRIPTIONS.getOrDefault(perm, 0)));
                                }
                                rationalePairs.add(rationalePair);

                                Context iconContext = getActivity().getApplicationContext();
                                Drawable icon;
                                try {
                                    PackageManager iconPackageManager = iconContext.getPackageManager();
                                    if (iconPackageManager != null) {
                                        // The icon comes from the same permission group lookup as
                                        // the label. A failed lookup adds a null icon, which keeps
                                        // the two lists aligned.
                                        icon = iconContext.getDrawable(iconPackageManager.getPermissionGroupInfo(
                                                PermissionUtils.getPermissionGroup(perm), 128).icon);
                                    } else {
                                        Log.w("PermissionUtils", "PackageManager is null");
                                        icon = null;
                                    }
                                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                                    Log.w("PermissionUtils", "getPermissionGroupDrawable - Couldn't get resource");
                                    icon = null;
                                }
                                rationaleIcons.add(icon);
                            }
                        }
                    }

                    int divider = (int) getResources().getDimension(R.dimen.winset_dialog_list_item_divider_height);
                    PermissionItemAdapter adapter1 = new PermissionItemAdapter(getActivity().getApplicationContext(), rationalePairs, rationaleIcons);
                    ListView listView = binding.permissionList;
                    listView.setAdapter(adapter1);
                    listView.setDividerHeight(divider);
                    int totalHeight = 0;

                    // Size the list to show all rows without scrolling
                    int position;
                    // Each row is built by the adapter and measured without size limits, and its
                    // height plus one divider is added to the total.
                    for (position = 0; position < adapter1.getCount(); ++position) {
                        View listItem = adapter1.getView(position, null, listView);
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                        totalHeight += listItem.getMeasuredHeight() + divider;
                    }

                    android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // n rows have n-1 dividers, so one divider is taken off. Three rows of 50 px
                    // with a 2 px divider give 156 - 2 = 154 px.
                    params.height = totalHeight - divider;
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                }
                b.setView(binding.getRoot());
                b.setPositiveButton(R.string.settings_btn, new DialogButtonListener(this, (Object) null));
                b.setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 0));
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            }
            case 14:
                // Built as the app-name body, a blank line, then three lines that each begin with
                // the sub_desc_dot string and a space: media, camera and microphone.
                msg = getResources().getString(R.string.using_and_access_data_warning_dialog_body, new Object[]{getString(com.arcsoft.libarccommon.R.string.app_name)}) + "\n\n" + getResources().getString(R.string.sub_desc_dot) + " " + getResources().getString(R.string.access_data_warning_media) + "\n" + getResources().getString(R.string.sub_desc_dot) + " " + getResources().getString(R.string.access_data_warning_camera) + "\n" + getResources().getString(R.string.sub_desc_dot) + " " + getResources().getString(R.string.access_data_warning_microphone);
                b.setMessage(msg);
                b.setPositiveButton(R.string.using_data_warning_dialog_button_allow, new DialogButtonListener(this, (Object) null));
                b.setNegativeButton(R.string.using_data_warning_dialog_button_deny, new DialogButtonListener(this, 0));
                b.setOnKeyListener(new DialogKeyListener(this));
                break;
            case 18:
                layout = li.inflate(R.layout.gif_privacy_policy_settings_dialog, null);
                TextView messageView = (TextView) layout.findViewById(com.arcsoft.libarccommon.R.id.message);
                boolean inRegionList = FeatureFlags.isInRegionList;
                // The region flag picks both the text and, further down, the positive button
                // label.
                int textId = inRegionList ? R.string.gif_privacy_data_usage : R.string.gif_privacy_text;
                SpannableString spannable = null;
                msg = getString(textId);
                // Link positions in the text once the placeholders are removed
                int msgPartMark1 = msg.indexOf("%1$");
                // Assumes each placeholder is four characters long, like %1$s, and that all four
                // appear in order. Each placeholder before a mark is removed by the format call
                // below, so every later mark moves back four more places. For "a%1$sbc%2$s", mark1
                // is 1 and mark2 is 7 - 4 = 3, and in the formatted "abc" the link covers "bc".
                int msgPartMark2 = msg.indexOf("%2$") - 4;
                int msgPartMark3 = msg.indexOf("%3$") - 8;
                int msgPartMark4 = msg.indexOf("%4$") - 12;
                // Replaces all four placeholders with empty strings so the computed marks line up
                // with the displayed text.
                msg = String.format(msg, new Object[]{"", "", "", ""});
                spannable = new SpannableString(msg);
                PrivacyPolicySpan linkSpan1 = new PrivacyPolicySpan(this, 0);
                PrivacyPolicySpan linkSpan2 = new PrivacyPolicySpan(this, 1);
                // The end argument works out to msgPartMark2. The first link spans the text
                // between the first two placeholders, and the second link spans the text between
                // the third and fourth.
                spannable.setSpan(linkSpan1, msgPartMark1, msgPartMark1 + (msgPartMark2 - msgPartMark1), 0x21);
                spannable.setSpan(linkSpan2, msgPartMark3, msgPartMark3 + (msgPartMark4 - msgPartMark3), 0x21);
                messageView.setText(spannable);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                b.setView(layout);
                b.setCancelable(true);
                if (inRegionList) {
                    b.setPositiveButton(R.string.gif_data_continue_button_text, new DialogButtonListener(this, (Object) null));
                } else {
                    b.setPositiveButton(R.string.gif_data_agree_button_text, new DialogButtonListener(this, (Object) null));
                }
                break;
            default:
                break;
        }

        return b.create();
    }

    public final void showDialog(DialogType id) {
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DialogFragment
                prev = (DialogFragment) this.getParentFragmentManager().findFragmentByTag(Integer.toString(id.ordinal()));
        if (prev != null) {
            if (prev instanceof CameraDialogFragment) {
                ((CameraDialogFragment) prev).reshowing = true;
            }
            prev.dismiss();
        }

        CameraDialogFragment dialog = newInstance(id);
        if (prev != null && prev.getArguments() != null) {
            // Copies the old arguments, including title and msg, over the new instance's Bundle.
            // The "id" value is the same because both were found by the same tag.
            dialog.getArguments().putAll(prev.getArguments());
        }
        transaction.add(dialog, Integer.toString(id.ordinal()));
        // Unlike commit(), commitAllowingStateLoss does not throw when called after the host has
        // saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogType id = DialogType.values()[getArguments().getInt("id")];

        for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) listeners) {
            // Observers take no action on cancel
        }

        // Dismisses explicitly, which leads into onDismiss and its per-type handling.
        this.dismiss();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds only when night mode actually changes; other configuration changes leave the
        // dialog as it is.
        if (this.nightMode != newConfig.isNightModeActive()) {
            this.nightMode = newConfig.isNightModeActive();
            DialogType id = DialogType.values()[getArguments().getInt("id")];
            Log.v("CameraDialog", "DarkMode is changed, show dialog again " + id);
            // The new instance is built from the type, and title and msg are carried over from
            // the shown one.
            this.showDialog(id);
        }

    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogType id = DialogType.values()[getArguments().getInt("id")];

        // As in onCreateDialog, one line per listener.

        for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) listeners) {
            Log.d("BelteTraActivity", "onDismissDialog : " + id.toString().toUpperCase());
        }

        // getActivity() can be null once the fragment is detached. The guard below returns early
        // with a log in that case.
        Activity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            Log.w("CameraDialog", "onDismiss : return because getActivity() is null");
        } else if (!this.reshowing) {
            switch (id.ordinal()) {
                case 1:
                case 2:
                case 3:
                case 10:
                case 11:
                    // The cast is unchecked here, so for these types the host must be an
                    // BelteTraActivity.
                    if (((BelteTraActivity) activity).isInLockTaskMode()) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        activity.finish();
                    }
                    break;
            }

        }
    }
}
