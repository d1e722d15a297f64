/*
 * Shows the app's about page: the installed version, an update check with a progress bar and an
 * update or retry button, and links to the open-source licenses and a service change notice. The
 * activity colors the bars, applies side margins and hosts AboutCameraFragment. The fragment
 * registers UpdateCheckReceiver in onResume and starts a check through AppUpdateChecker, and the
 * result comes back through onUpdateCheckCompleted. mCheckingStatus is state shared by the
 * fragment, AboutCameraClickListener and the receiver's callback, and it decides what the page
 * shows and whether a new check may start.
 */
package com.samsung.android.beltetra.main.setting.aboutpage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.common.SAConnectionService;

import app.beltetra.ui.HostActivity;

import app.camera.util.SystemUtil;

import app.update.AppUpdateChecker;

import androidx.appcompat.app.ActionBar;

/**
 * Host screen for the about page; it keeps margins and status-bar visibility in step with the
 * orientation and rebuilds the fragment on configuration changes it receives.
 */
public class AboutCameraActivity extends HostActivity {
    public AboutCameraFragment aboutFragment;
    /**
     * Taken from the application context in onCreate and read by AboutCameraClickListener on every
     * click to test for an active connection.
     */
    public ConnectivityManager connectivityManager;

    /**
     * Builds the about page views and drives the update check; its public fields are read and
     * written directly by AboutCameraClickListener and UpdateCheckReceiver.
     */
    public static class AboutCameraFragment extends Fragment {
        public AboutCameraActivity mActivity;
        public TextView mAvailableText;
        public Button mUpdateButton;
        public TextView mServiceNotificationText = null;
        public TextView mOpenSource = null;
        public ProgressBar mProgressBar;
        public View mRootView;
        public Toast mToast;
        /**
         * Button text as inflated, kept so the update-available state can restore it after the
         * retry label has replaced it.
         */
        private CharSequence mUpdateButtonLabel;

        public static final String TAG = "AboutCameraActivity";
        /**
         * Check state: -2 not checked, -1 in progress, 2 update available, 3 failed;
         * onUpdateCheckCompleted shows any other result as up to date.
         */
        public int mCheckingStatus = -2; // not checked yet

        /**
         * One listener instance serves all three clickable views and tells them apart by view id.
         */
        public final AboutCameraClickListener mClickListener = new AboutCameraClickListener(this);

        /**
         * Registered in onResume and unregistered in onPause, so results are delivered only while
         * the fragment is resumed.
         */
        public final UpdateCheckReceiver mUpdateReceiver = new UpdateCheckReceiver(this);


        public AboutCameraFragment() {
            Log.v(TAG, "AboutCameraFragment");
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The cast assumes the host is AboutCameraActivity; the click listener reaches
            // connectivityManager through this field.
            mActivity = (AboutCameraActivity) getActivity();

            // Reads the "status" key when a saved bundle exists; without that key it stays -2, so
            // onResume starts a fresh check.
            if (savedInstanceState != null) {
                mCheckingStatus = savedInstanceState.getInt("status", -2);
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mRootView = inflater.inflate(R.layout.about_page_layout, container, false);

            mAvailableText =  mRootView.findViewById(R.id.about_page_available);
            mUpdateButton =  mRootView.findViewById(R.id.about_page_update_button);
            mUpdateButtonLabel = mUpdateButton.getText();

            TextView versionLabelText =  mRootView.findViewById(R.id.about_page_version);
            mProgressBar =  mRootView.findViewById(R.id.about_progress);

            // Usable width is the screen width minus the side margin on both sides; e.g. 1080 px
            // with a factor of 0.05 gives 1080 - 2 * 54 = 972 px, and button widths are fractions
            // of this.
            float mAboutPageButtonSideMargin = SystemUtil.getSideMarginFactor(mActivity);
            final double buttonContainerWidth =  getResources().getDisplayMetrics().widthPixels
                    - (getResources().getDisplayMetrics().widthPixels * mAboutPageButtonSideMargin) * 2;

            String packageName = mActivity.getPackageName();
            // Stays empty if the package lookup fails, so the label is formatted with an empty
            // version.
            String versionName = "";
            try {
                versionName = mActivity.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L)).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays empty
            }
            versionLabelText.setText(getResources().getString(R.string.version_name, versionName));
            // getFraction with base 1 returns the raw fraction; e.g. 972 px times a fraction of
            // 0.5 gives a 486 px width.
            mUpdateButton.setWidth(((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1))));
            mUpdateButton.setMaxWidth(((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1))));

            View topEmptyContainerView =  mRootView.findViewById(R.id.top_empty_view);
            View midEmptyContainerView =  mRootView.findViewById(R.id.mid_empty_view);

            // Spacer heights are fractions of the screen height, so vertical spacing scales with
            // the display.
            ViewGroup.LayoutParams params = topEmptyContainerView.getLayoutParams();
            params.height = (int) ( getResources().getDisplayMetrics().heightPixels * getResources().getFraction(R.fraction.about_page_top_margin, 1, 1));
            ViewGroup.LayoutParams params1 = midEmptyContainerView.getLayoutParams();
            params1.height = (int) ( getResources().getDisplayMetrics().heightPixels * getResources().getFraction(R.fraction.about_page_mid_margin, 1, 1));

            View bottomEmptyContainerView =  mRootView.findViewById(R.id.bottom_empty_view);
            // The bottom spacer is resized only when the inflated layout contains it.
            if (bottomEmptyContainerView != null){
                ViewGroup.LayoutParams params2 = bottomEmptyContainerView.getLayoutParams();
                params2.height = (int) ( getResources().getDisplayMetrics().heightPixels * getResources().getFraction(R.fraction.about_page_bottom_margin, 1, 1));
            }

            mServiceNotificationText = mRootView.findViewById(R.id.service_notification);
            // Underlines the whole notice text so it reads as a link; a click on it opens
            // ServiceNotificationActivity.
            SpannableString spanText = new SpannableString(getString(R.string.about_service_change_notice));
            spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);
            mServiceNotificationText.setText(spanText);
            mOpenSource = mRootView.findViewById(R.id.about_page_button_open_source);
            mOpenSource.setWidth(((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1))));
            mOpenSource.setMaxWidth(((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1))));
            mOpenSource.setFocusable(true);

            mUpdateButton.setOnClickListener(mClickListener);
            mOpenSource.setOnClickListener(mClickListener);
            mServiceNotificationText.setOnClickListener(mClickListener);

            // Applies landscape widths and the notice width limit once the views exist;
            // onUpdateCheckCompleted calls it again after the button's visibility changes.
            updateLayout();

            return mRootView;
        }

        @Override
        public final void onDestroy() {
            Log.v(TAG, "onDestroy");
            // Cleanup goes through the shared AppUpdateChecker's own context and receiver rather
            // than this fragment's. It runs before super.onDestroy().
            AppUpdateChecker manager = AppUpdateChecker.getInstance(getContext());
            manager.release();
            ((Context) manager.context).stopService(new Intent((Context) manager.context, SAConnectionService.class));
            LocalBroadcastManager.getInstance((Context) manager.context).unregisterReceiver((BroadcastReceiver) manager.receiver);
            super.onDestroy();
        }

        @Override
        public final void onPause() {
            super.onPause();
            // This pairs with the receiver registered in onResume. Both use mUpdateReceiver and the
            // context from getContext().
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateReceiver);
            // A check still in progress (-1) goes back to -2 because the receiver is now gone and
            // its completion broadcast would be missed; onResume then starts a new check.
            if (mCheckingStatus == -1) {
                mCheckingStatus = -2;
            }
        }

        @Override
        public final void onResume() {
            Log.v(TAG, "onResume");
            super.onResume();

            // The receiver is registered before startUpdateCheck, so it is already listening when
            // the check begins.
            Context baseContext = getContext();
            IntentFilter filter = new IntentFilter("camera.action.UPDATE_CHECK_COMPLETED");
            LocalBroadcastManager.getInstance(baseContext).registerReceiver(mUpdateReceiver,filter);
            // Does nothing unless the status is -2, so returning to a page that already has a
            // result keeps that result on screen.
            startUpdateCheck();
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
        }

        /**
         * Called by UpdateCheckReceiver with the broadcast result, and by the click listener with
         * 3 when the update button is pressed offline; it stores the result, hides the progress
         * bar and sets the text and button for that state.
         */
        public final void onUpdateCheckCompleted(int result) {
            Log.v(TAG, "## onUpdateCheckCompleted : " + result);
            mCheckingStatus = result;
            mProgressBar.setVisibility(View.GONE);
            mAvailableText.setVisibility(View.VISIBLE);

            // E.g. result 3 shows the failure text with a Retry button, 2 restores the original
            // update label, and 0 or any other value hides the button.
            switch (mCheckingStatus) {
                case 3: // CHECK_FAILED
                    mAvailableText.setText(getString(R.string.unable_to_check_for_updates));
                    mUpdateButton.setText(getString(R.string.about_page_retry_button));
                    mUpdateButton.setVisibility(View.VISIBLE);
                    break;
                case 2: // UPDATE_IS_AVAILABLE
                    mAvailableText.setText(getString(R.string.new_version_is_available));
                    mUpdateButton.setText(mUpdateButtonLabel);
                    mUpdateButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    mAvailableText.setText(getString(R.string.your_application_is_up_to_date));
                    mUpdateButton.setVisibility(View.GONE);
                    break;
            }
            // Runs after the visibility change because updateLayout sizes the update button and
            // limits the notice width only while the button is visible.
            updateLayout();
        }

        /**
         * In landscape the buttons share a row, so the container width is halved: 972 px becomes
         * 486 px before the fractions apply. Portrait keeps the widths set in onCreateView.
         */
        public final void updateLayout() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float mAboutPageButtonSideMargin = SystemUtil.getSideMarginFactor(mActivity);
                final double buttonContainerWidth =( getResources().getDisplayMetrics().widthPixels
                        - (getResources().getDisplayMetrics().widthPixels * mAboutPageButtonSideMargin) * 2 )* 0.5;

                if (mUpdateButton.getVisibility() == View.VISIBLE) {
                    mUpdateButton.setWidth(((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1))));
                    mUpdateButton.setMaxWidth(((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1))));
                }
                mOpenSource.setWidth((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
                mOpenSource.setMaxWidth((int) (buttonContainerWidth * getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
            }

            if (mUpdateButton.getVisibility() == View.VISIBLE) {
                LinearLayout buttonsLayout =  mRootView.findViewById(R.id.about_page_buttons_layout);
                // post() defers the measurement until after layout so getMeasuredWidth and
                // getWidth hold real values; the notice gets the space left beside the open-source
                // button, e.g. 900 - 300 - 40 = 560 px.
                buttonsLayout.post(() -> {
                    mServiceNotificationText.setMaxWidth(buttonsLayout.getMeasuredWidth() - mOpenSource.getWidth() - (int) getResources().getDimension(R.dimen.about_page_buttons_layout_left_padding));
                    mServiceNotificationText.requestLayout();
                });
            }
        }

        /**
         * The -2 to -1 guard stops duplicate checks when onResume and the retry click both call this.
         */
        public final synchronized void startUpdateCheck() {
            Log.v(TAG, "startUpdateCheck : mCheckingStatus = " + mCheckingStatus);
            if (mCheckingStatus == -2) { // not checked yet
                mCheckingStatus = -1; // checking
                mProgressBar.setVisibility(View.VISIBLE);
                // Completion is observed only through the broadcast mUpdateReceiver listens for;
                // the status stays -1 until then.
                AppUpdateChecker.getInstance(getContext()).checkForUpdate();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the system delivers the change here instead of recreating the activity;
        // status-bar visibility follows the new orientation.
        SystemUtil.setStatusBarVisible(this, newConfig.orientation);
        // A new fragment instance runs onCreateView again, so all sizes follow the new screen dimensions. It
        // starts at status -2, so a new check begins.
        if(aboutFragment.isAdded()){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(aboutFragment);
            aboutFragment = new AboutCameraFragment();
            ft.replace(R.id.listContainer, aboutFragment, null);
            ft.commit();
            // Side margins are recomputed for the new configuration and written back to the
            // container.
            FrameLayout listContainer = findViewById(R.id.listContainer);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
            SystemUtil.applyHorizontalMargins(this, params);
            listContainer.setLayoutParams(params);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The collapsing toolbar, toolbar, app bar and root layout all get the same about-page
        // background color so the page has one backdrop.
        setContentView(R.layout.camera_setting_root);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(null);
        collapsingToolbarLayout.setBackgroundColor(getColor(R.color.about_page_background_color));
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        toolbar.setBackgroundColor(getColor(R.color.about_page_background_color));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setBackgroundColor(getColor(R.color.about_page_background_color));

        ViewGroup layout = findViewById(R.id.layout);
        layout.setBackgroundColor(getColor(R.color.about_page_background_color));

        // The activity keeps this reference for onConfigurationChanged; commit() is asynchronous,
        // so the fragment's views exist only after the transaction runs.
        aboutFragment = new AboutCameraFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.listContainer, aboutFragment, null);
        transaction.commit();

        FrameLayout listContainer = findViewById(R.id.listContainer);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        SystemUtil.applyHorizontalMargins(this, params);
        listContainer.setLayoutParams(params);

        this.connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_app_info, menu);
        // The app-info item is shown in the bar when there is room.
        menu.findItem(R.id.app_info_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases still fall through to the return value of super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Opens the system app-details screen for this package, as the current user, through
            // LauncherApps; nothing happens if that service is unavailable.
            case R.id.app_info_menu:
                String packageName = getPackageName();
                String activity = getLocalClassName();
                LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (launcherApps != null) {
                    ComponentName componentName = new ComponentName(packageName, activity);
                    launcherApps.startAppDetailsActivity(componentName, Process.myUserHandle(), null, null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sets status-bar visibility each time the activity becomes visible, matching
        // onConfigurationChanged.
        SystemUtil.setStatusBarVisible(this, getResources().getConfiguration().orientation);
    }
}
