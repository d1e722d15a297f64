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
import androidx.appcompat.widget.e3_2;
import androidx.fragment.app.n0_2;

import com.bumptech.glide.c_2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.common.SAConnectionService;

import app.beltetra.ui.HostActivity;

import app.camera.util.SystemUtil;

import app.camera.sensors.AppUpdateChecker;

import actionbar.HostActionBar;

/**
 * Settings screen for the about page. All update-check state lives in AboutCameraFragment, and a
 * new fragment instance replaces it on configuration changes.
 */
public class AboutCameraActivity extends HostActivity {
    public AboutCameraFragment aboutFragment;
    /**
     * AboutCameraClickListener reads this on every click. It is set only at the end of onCreate.
     */
    public ConnectivityManager connectivityManager;

    public static class AboutCameraFragment extends androidx.fragment.app.u_2 {
        public AboutCameraActivity mActivity;
        public TextView mAvailableText;
        public Button mUpdateButton;
        public TextView mServiceNotificationText = null;
        public TextView mOpenSource = null;
        public ProgressBar mProgressBar;
        public View mRootView;
        public Toast mToast;

        public static final String TAG = "AboutCameraActivity";
        /**
         * Status values: -2 not checked, -1 check running, 2 update available, 3 check failed. Any
         * other result is shown as up to date. startUpdateCheck starts a check only from -2.
         */
        public int mCheckingStatus = -2; // not checked yet

        /**
         * The listener and the receiver are bound to this instance. A replacement fragment gets
         * its own pair.
         */
        public final AboutCameraClickListener mClickListener = new AboutCameraClickListener(this);

        public final UpdateCheckReceiver mUpdateReceiver = new UpdateCheckReceiver(this);


        public AboutCameraFragment() {
            Log.v(TAG, "AboutCameraFragment");
        }

        @Override
        public final void C(Bundle savedInstanceState) {
            super.C(savedInstanceState);

            mActivity = (AboutCameraActivity) m();

            // Without a saved "status" the value stays -2, so a new check starts.
            if (savedInstanceState != null) {
                mCheckingStatus = savedInstanceState.getInt("status", -2);
            }
        }

        @Override
        public final View D(LayoutInflater inflater, ViewGroup container) {

            mRootView = inflater.inflate(R.layout.about_page_layout, container, false);

            mAvailableText =  mRootView.findViewById(R.id.about_page_available);
            mUpdateButton =  mRootView.findViewById(R.id.about_page_update_button);

            TextView versionLabelText =  mRootView.findViewById(R.id.about_page_version);
            mProgressBar =  mRootView.findViewById(R.id.about_progress);

            float mAboutPageButtonSideMargin = SystemUtil.getSideMarginFactor(mActivity);
            // Width left for the buttons after both side margins. Example: 1080 px wide with
            // factor 0.05 gives 1080 - 54 * 2 = 972 px.
            final double buttonContainerWidth =  r().getDisplayMetrics().widthPixels
                    - (r().getDisplayMetrics().widthPixels * mAboutPageButtonSideMargin) * 2;

            String packageName = mActivity.getPackageName();
            String versionName = "";
            try {
                versionName = mActivity.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L)).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays empty
            }
            versionLabelText.setText(r().getString(R.string.version_name, versionName));
            // Base and pbase of 1 return the raw fraction. Example: with a min fraction of 0.6,
            // the 972 px container gives a 583 px button.
            mUpdateButton.setWidth(((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_min_width, 1, 1))));
            mUpdateButton.setMaxWidth(((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_max_width, 1, 1))));

            View topEmptyContainerView =  mRootView.findViewById(R.id.top_empty_view);
            View midEmptyContainerView =  mRootView.findViewById(R.id.mid_empty_view);

            ViewGroup.LayoutParams params = topEmptyContainerView.getLayoutParams();
            // Spacer heights are fractions of the full screen height, not of the fragment's
            // container.
            params.height = (int) ( r().getDisplayMetrics().heightPixels * r().getFraction(R.fraction.about_page_top_margin, 1, 1));
            ViewGroup.LayoutParams params1 = midEmptyContainerView.getLayoutParams();
            params1.height = (int) ( r().getDisplayMetrics().heightPixels * r().getFraction(R.fraction.about_page_mid_margin, 1, 1));

            View bottomEmptyContainerView =  mRootView.findViewById(R.id.bottom_empty_view);
            // Only some layouts have a bottom spacer, so it may be absent.
            if (bottomEmptyContainerView != null){
                ViewGroup.LayoutParams params2 = bottomEmptyContainerView.getLayoutParams();
                params2.height = (int) ( r().getDisplayMetrics().heightPixels * r().getFraction(R.fraction.about_page_bottom_margin, 1, 1));
            }

            mServiceNotificationText = mRootView.findViewById(R.id.service_notification);
            SpannableString spanText = new SpannableString(s(R.string.about_service_change_notice));
            // The underline covers the whole notice text, which acts as a clickable link.
            spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);
            mServiceNotificationText.setText(spanText);
            mOpenSource = mRootView.findViewById(R.id.about_page_button_open_source);
            mOpenSource.setWidth(((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_min_width, 1, 1))));
            mOpenSource.setMaxWidth(((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_max_width, 1, 1))));
            mOpenSource.setFocusable(true);

            mUpdateButton.setOnClickListener(mClickListener);
            mOpenSource.setOnClickListener(mClickListener);
            mServiceNotificationText.setOnClickListener(mClickListener);

            // In landscape this replaces the widths set above with ones based on half the
            // container.
            updateLayout();

            return mRootView;
        }

        @Override
        public final void E() {
            Log.v(TAG, "onDestroy");
            // Cleanup goes through the shared AppUpdateChecker's own context and receiver rather
            // than this fragment's. It runs before super.E().
            AppUpdateChecker manager = AppUpdateChecker.getInstance(o());
            manager.release();
            ((Context) manager.context).stopService(new Intent((Context) manager.context, SAConnectionService.class));
            c_2.Y((Context) manager.context,(BroadcastReceiver) manager.receiver);
            super.E();
        }

        @Override
        public final void I() {
            super.I();
            // This pairs with the receiver given to c_2.H in J. Both use mUpdateReceiver and the
            // context from o().
            c_2.Y(o(), mUpdateReceiver);
            // A check still at -1 is reset to -2, so the next startUpdateCheck starts a new one
            // instead of waiting. Finished results (2, 3 and others) are kept and not rechecked.
            if (mCheckingStatus == -1) {
                mCheckingStatus = -2;
            }
        }

        @Override
        public final void J() {
            Log.v(TAG, "onResume");
            super.J();

            Context baseContext = o();
            // This action string must match the one UpdateCheckReceiver tests for.
            IntentFilter filter = new IntentFilter("camera.action.UPDATE_CHECK_COMPLETED");
            c_2.H(baseContext, mUpdateReceiver,filter);
            // This does nothing unless status is -2, so a restored result is shown without
            // rechecking.
            startUpdateCheck();
        }

        @Override
        public final void N(View view, Bundle savedInstanceState) {
        }

        /**
         * The result comes from the "update_check_result" extra, which is 0 when absent. It
         * becomes the new status, so a later startUpdateCheck does nothing.
         */
        public final void onUpdateCheckCompleted(int result) {
            e3_2.g("## onUpdateCheckCompleted : ", result, TAG);
            mCheckingStatus = result;
            mProgressBar.setVisibility(View.GONE);
            mAvailableText.setVisibility(View.VISIBLE);

            // With status 3 the button shows the retry label. The click listener then retries
            // instead of opening the store.
            switch (mCheckingStatus) {
                case 3: // CHECK_FAILED
                    mAvailableText.setText(s(R.string.unable_to_check_for_updates));
                    mUpdateButton.setText(s(R.string.about_page_retry_button));
                    mUpdateButton.setVisibility(View.VISIBLE);
                    break;
                case 2: // UPDATE_IS_AVAILABLE
                    mAvailableText.setText(s(R.string.new_version_is_available));
                    mUpdateButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    mAvailableText.setText(s(R.string.your_application_is_up_to_date));
                    mUpdateButton.setVisibility(View.GONE);
                    break;
            }
            // Button visibility may have changed, so widths and the notice's max width are
            // recomputed.
            updateLayout();
        }

        /**
         * In landscape the two buttons share a row, so each gets half the container before
         * fractions apply. Example: 972 * 0.5 = 486 px.
         */
        public final void updateLayout() {
            if (r().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float mAboutPageButtonSideMargin = SystemUtil.getSideMarginFactor(mActivity);
                final double buttonContainerWidth =( r().getDisplayMetrics().widthPixels
                        - (r().getDisplayMetrics().widthPixels * mAboutPageButtonSideMargin) * 2 )* 0.5;

                // A hidden or invisible update button keeps its earlier widths.
                if (mUpdateButton.getVisibility() == View.VISIBLE) {
                    mUpdateButton.setWidth(((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_min_width, 1, 1))));
                    mUpdateButton.setMaxWidth(((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_max_width, 1, 1))));
                }
                mOpenSource.setWidth((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
                mOpenSource.setMaxWidth((int) (buttonContainerWidth * r().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
            }

            if (mUpdateButton.getVisibility() == View.VISIBLE) {
                LinearLayout buttonsLayout =  mRootView.findViewById(R.id.about_page_buttons_layout);
                // Posted so that measured widths exist after layout. The notice may use the row
                // width minus the open-source button width and the left padding.
                buttonsLayout.post(() -> {
                    mServiceNotificationText.setMaxWidth(buttonsLayout.getMeasuredWidth() - mOpenSource.getWidth() - (int) r().getDimension(R.dimen.about_page_buttons_layout_left_padding));
                    mServiceNotificationText.requestLayout();
                });
            }
        }

        /**
         * The -2 to -1 guard stops duplicate checks when J and the retry click both call this.
         */
        public final synchronized void startUpdateCheck() {
            Log.v(TAG, "startUpdateCheck : mCheckingStatus = " + mCheckingStatus);
            if (mCheckingStatus == -2) { // not checked yet
                mCheckingStatus = -1; // checking
                mProgressBar.setVisibility(View.VISIBLE);
                AppUpdateChecker.getInstance(o()).checkForUpdate();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUtil.setStatusBarVisible(this, newConfig.orientation);
        // A new fragment instance runs D again, so all sizes follow the new screen dimensions. It
        // starts at status -2, so a new check begins.
        if(aboutFragment.w()){
            n0_2 fm = getHostFragmentManager();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            ft.g(aboutFragment);
            aboutFragment = new AboutCameraFragment();
            ft.h(R.id.listContainer, aboutFragment, null);
            ft.d(false);
            FrameLayout listContainer = findViewById(R.id.listContainer);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
            // Margins are recomputed for the new orientation, as in onCreate.
            SystemUtil.applyHorizontalMargins(this, params);
            listContainer.setLayoutParams(params);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_setting_root);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(null);
        collapsingToolbarLayout.setBackgroundColor(getColor(R.color.about_page_background_color));
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        toolbar.setBackgroundColor(getColor(R.color.about_page_background_color));
        setActionBarToolbar(toolbar);
        HostActionBar actionBar = getHostActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpEnabled(true);
        }

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setBackgroundColor(getColor(R.color.about_page_background_color));

        ViewGroup layout = findViewById(R.id.layout);
        layout.setBackgroundColor(getColor(R.color.about_page_background_color));

        // aboutFragment must be set here, because onConfigurationChanged dereferences it.
        aboutFragment = new AboutCameraFragment();

        n0_2 fm = getHostFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
        transaction.h(R.id.listContainer, aboutFragment, null);
        transaction.d(false);

        FrameLayout listContainer = findViewById(R.id.listContainer);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        SystemUtil.applyHorizontalMargins(this, params);
        listContainer.setLayoutParams(params);

        // AboutCameraClickListener needs this for every click, including those that do not use the
        // network.
        this.connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_app_info, menu);
        menu.findItem(R.id.app_info_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.app_info_menu:
                String packageName = getPackageName();
                String activity = getLocalClassName();
                LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (launcherApps != null) {
                    ComponentName componentName = new ComponentName(packageName, activity);
                    // Opens the system details screen for this app for the current user. Nothing
                    // happens if LauncherApps is unavailable.
                    launcherApps.startAppDetailsActivity(componentName, Process.myUserHandle(), null, null);
                }
                break;
        }
        // Handled items still fall through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        SystemUtil.setStatusBarVisible(this, getResources().getConfiguration().orientation);
    }
}
