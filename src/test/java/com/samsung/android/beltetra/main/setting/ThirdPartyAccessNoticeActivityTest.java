/*
 * Checks under Robolectric that the third-party access notice screen is reached by an explicit
 * intent through the manifest and, once set up, shows its summary and the service provider's two
 * policy links.
 */
package com.samsung.android.beltetra.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.samsung.android.beltetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccessNoticeActivityTest {
    @Test
    public void opensThroughTheManifestAndShowsTheNotice() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(context, ThirdPartyAccessNoticeActivity.class.getName());
        // resolveActivity gives null when no manifest entry matches this class name, so the test
        // fails here before the activity is built.
        assertNotNull("declared in the manifest", context.getPackageManager().resolveActivity(intent, 0));

        Activity activity = Robolectric.buildActivity(ThirdPartyAccessNoticeActivity.class, intent).setup().get();

        String summary = ((TextView) activity.findViewById(R.id.third_party_access_notice_summary)).getText().toString();
        // Only the opening of the summary is compared, so text after the first summary string does
        // not break the test.
        assertTrue(summary.startsWith(context.getString(R.string.third_party_notice_summary_1)));
        assertEquals("https://giphy.com/terms\nhttps://giphy.com/privacy",
                ((TextView) activity.findViewById(R.id.service_provider_pp_link_giphy)).getText().toString());
    }
}
