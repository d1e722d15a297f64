package com.samsung.android.beltetra.main.setting.aboutpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.android.beltetra.R;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22-J24: the about page, its licence and service-notification links, and the licence page. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
    @Test
    public void aboutPageShowsTheVersionAndOpensItsLinks() {
        Activity about = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(about.getString(R.string.version_name, "1.0"),
                ((TextView) about.findViewById(R.id.about_page_version)).getText().toString());

        about.findViewById(R.id.about_page_button_open_source).performClick();
        Intent licences = shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceLicenseActivity.class.getName(), licences.getComponent().getClassName());

        about.findViewById(R.id.service_notification).performClick();
        assertEquals(ServiceNotificationActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licencePageShowsTheBundledNotice() {
        Activity page = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = findWebView(page.getWindow().getDecorView());
        String html = URLDecoder.decode(shadowOf(web).getLastLoadData().data, StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<pre>\nOpen source licenses"));
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
