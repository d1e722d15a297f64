/*
 * Shows the app's permission page. It fills the camera, microphone, visual media and location rows
 * with the system labels of those permission groups, and shows extra rows depending on region
 * feature flags. onStart and onConfigurationChanged reapply the status bar state and horizontal
 * margins so the layout follows orientation changes.
 */
package com.samsung.android.beltetra.main.setting;

import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;

import app.beltetra.ui.HostActivity;
import app.camera.util.SystemUtil;
import camera.feature.FeatureFlags;

import com.samsung.android.beltetra.R;

public class PermissionsActivity extends HostActivity {

    @Override // android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUtil.setStatusBarVisible(this, newConfig.orientation);
        View layout = findViewById(R.id.app_permissions_layout);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        SystemUtil.applyHorizontalMargins(this, lp);
        layout.setLayoutParams(lp);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_permissions_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColor(R.color.about_page_background_color));
        setSupportActionBar(toolbar);
        ActionBar helper = getSupportActionBar();
        if (helper != null) {
            helper.setDisplayHomeAsUpEnabled(true);
        }
        setPermissionGroupLabel(R.id.camera, "android.permission-group.CAMERA");
        setPermissionGroupLabel(R.id.microphone, "android.permission-group.MICROPHONE");
        setPermissionGroupLabel(R.id.storage, "android.permission-group.READ_MEDIA_VISUAL");
        setPermissionGroupLabel(R.id.location, "android.permission-group.LOCATION");
        // China adds the appear-on-top row; China or Korea shows the optional permissions note.
        if (FeatureFlags.isChina) {
            findViewById(R.id.appear_on_top_layout).setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isChina || FeatureFlags.isKorea) {
            findViewById(R.id.optional_permissions_description).setVisibility(View.VISIBLE);
        }
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on up, then still passes the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        SystemUtil.setStatusBarVisible(this, getResources().getConfiguration().orientation);
        View layout = findViewById(R.id.app_permissions_layout);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        SystemUtil.applyHorizontalMargins(this, lp);
        layout.setLayoutParams(lp);
    }

    public final void setPermissionGroupLabel(int viewId, String name) {
        PermissionGroupInfo groupInfo;
        try {
            TextView textView = (TextView) findViewById(viewId);
            if (textView != null) {
                // 128 is PackageManager.GET_META_DATA; the shown text comes from the group's
                // labelRes resource.
                groupInfo = getPackageManager().getPermissionGroupInfo(name, 128);
                textView.setText(getString(groupInfo.labelRes));
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
        }
    }
}
