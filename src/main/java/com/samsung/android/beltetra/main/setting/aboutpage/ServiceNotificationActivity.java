/*
 * Shows a fixed legal notice about service changes: a titled toolbar with an up button and two
 * text views filled from string resources.
 */
package com.samsung.android.beltetra.main.setting.aboutpage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.android.beltetra.R;

import app.beltetra.ui.HostActivity;

public class ServiceNotificationActivity extends HostActivity {

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate() rebuilds the activity so the layout and strings reload for the new
        // configuration.
        recreate();
        Log.d("ServiceNotificationActivity", "onConfigurationChanged: ");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_notification);
        Toolbar toolbar =  findViewById(R.id.service_tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title uses the same string as the underlined link on the about page.
        setTitle(R.string.about_service_change_notice);

        TextView serivceTitle = findViewById(R.id.service_notification_title);
        TextView serviceText = findViewById(R.id.text_service_notification);

        serivceTitle.setText(R.string.legal_notice_of_changes_to_ar_doodle);
        serviceText.setText(R.string.legal_we_would_like_to_inform_you_that_there_will_be_some_changes_to_the_ar_zone_msg);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like Back, returning to the screen below.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
