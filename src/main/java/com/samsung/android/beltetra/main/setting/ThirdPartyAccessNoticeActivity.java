/*
 * Shows a fixed notice page that lists, for two third-party content services, what data they
 * receive and why, with a toolbar whose up button closes the page. All text is built once in
 * onCreate from string resources and fixed link strings, and nothing is stored or read back later.
 */
package com.samsung.android.beltetra.main.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.beltetra.R;

public class ThirdPartyAccessNoticeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_third_party_access_notice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColor(R.color.about_page_background_color));
        // Installing the toolbar as the support action bar makes getSupportActionBar return it
        // below and sends its up button to onOptionsItemSelected.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, and in that case the page simply has no up arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.third_party_access_notice_summary)).setText(getString(R.string.third_party_notice_summary_1)
                + "\n\n" + getString(R.string.third_party_notice_summary_2) + " "
                + getString(R.string.third_party_notice_summary_3));

        ((TextView) findViewById(R.id.required_permission_content_giphy)).setText("- " + getString(R.string.search_word) + "\n- "
                + getString(R.string.ip_address));

        ((TextView) findViewById(R.id.required_purpose_content_giphy)).setText("- " + getString(R.string.purpose_description_1)
                + "\n- " + getString(R.string.purpose_description_2) + "\n- "
                + getString(R.string.purpose_description_3));

        ((TextView) findViewById(R.id.service_provider_pp_link_giphy)).setText("https://giphy.com/terms\n"
                + "https://giphy.com/privacy");

        ((TextView) findViewById(R.id.required_permission_content_tenor)).setText("- " + getString(R.string.search_word) + "\n- "
                + getString(R.string.ip_address));

        ((TextView) findViewById(R.id.required_purpose_content_tenor)).setText("- " + getString(R.string.purpose_description_1)
                + "\n- " + getString(R.string.purpose_description_2) + "\n- "
                + getString(R.string.purpose_description_3));

        ((TextView) findViewById(R.id.service_provider_pp_link_tenor))
                .setText("https://tenor.com/legal-terms\n" + "https://tenor.com/legal-privacy");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and finishes the activity, returning to
        // whatever screen opened it. Other items go to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
