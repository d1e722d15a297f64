/*
 * Tests the about page and the licence page under Robolectric. The two update tests open the about
 * page through StartRun.open, with the system property pointing at the file that gives the
 * service's latest version. They then read the result text, the update badge preference and the
 * intents the page starts. The other two tests build their activity directly and idle the main
 * looper. The setup and teardown methods clear the kept update checker and the property around
 * each test.
 */
package com.samsung.android.beltetra.main.setting.aboutpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.update.AppUpdateChecker;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about page (update check, store and app-info links, licence and service-notification links) and the licence page. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
    @Before
    public void newProcess() {
        // Each test is a new start of the app: no update checker kept from an earlier one.
        AppUpdateChecker.instance = null;
    }

    /**
     * Without this, a path set by one test would still be set for the next test run in this JVM.
     */
    @After
    public void storedVersion() {
        System.clearProperty("gifservice.update");
    }

    @Test
    public void aboutPageReportsAnUpdateTheServiceOffersAndOpensTheStoreAndAppInfo() throws Exception {
        // The temp file stands in for the service's update file. Its path must be set before
        // openAboutPage, which runs the check and waits for it.
        File newer = File.createTempFile("update", ".properties");
        // The service's latest version is above the app's (1).
        Files.writeString(newer.toPath(), "versionCode=2\nversionName=2.0.0\n");
        System.setProperty("gifservice.update", newer.getPath());
        AboutCameraActivity about = openAboutPage();

        // versionCode 2 above the app's 1 gives the new-version text and sets the badge. Reading
        // with default false makes an unset key fail.
        assertEquals(about.getString(R.string.new_version_is_available), text(about, R.id.about_page_available));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("pref_update_badge_enabled", false));
        // The tap starts the store intent and clears the badge. Reading with default true means
        // the key must be written false, not merely left unset.
        about.findViewById(R.id.about_page_update_button).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("samsungapps", store.getData().getScheme());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("pref_update_badge_enabled", true));

        // The options-menu item opens the system's app details for this package. The part of the
        // data URI after its scheme is the package name.
        shadowOf(about).clickMenuItem(R.id.app_info_menu);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(about.getPackageName(), details.getData().getSchemeSpecificPart());
    }

    @Test
    public void failedUpdateCheckOffersARetryThatFindsTheAppUpToDate() throws Exception {
        // With this path, the first check ends in the unable-to-check text and the button reads
        // Retry.
        System.setProperty("gifservice.update", "missing.properties");
        AboutCameraActivity about = openAboutPage();
        assertEquals(about.getString(R.string.unable_to_check_for_updates), text(about, R.id.about_page_available));
        assertEquals(about.getString(R.string.about_page_retry_button), text(about, R.id.about_page_update_button));

        // The service's latest version (its update.properties) is the app's own.
        System.clearProperty("gifservice.update");
        // The tap only starts a second check, so awaitCheck must wait again before its result is
        // read.
        about.findViewById(R.id.about_page_update_button).performClick();
        awaitCheck(about);
        assertEquals(about.getString(R.string.your_application_is_up_to_date), text(about, R.id.about_page_available));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("pref_update_badge_enabled", true));
        assertEquals(View.GONE, about.findViewById(R.id.about_page_update_button).getVisibility());
    }

    /**
     * StartRun.open starts the local services, sets the network online, adds cameras and runs two
     * seconds. The update check can still be running after that, so this method then waits for it.
     */
    private static AboutCameraActivity openAboutPage() throws Exception {
        AboutCameraActivity about = (AboutCameraActivity) StartRun.open(
                new Intent().setClass(RuntimeEnvironment.getApplication(), AboutCameraActivity.class));
        awaitCheck(about);
        return about;
    }

    /** Lets the update check (account service, then the update service) run until the page shows its result. */
    private static void awaitCheck(AboutCameraActivity about) throws InterruptedException {
        // At most 300 rounds of 100 ms, which is 30 seconds of run time. The loop stops early once
        // the progress view is no longer VISIBLE.
        for (int i = 0; i < 300 && about.findViewById(R.id.about_progress).getVisibility() == View.VISIBLE; i++) {
            StartRun.run(100);
        }
        // A page still VISIBLE after 30 seconds, or left INVISIBLE, fails here.
        assertEquals(View.GONE, about.findViewById(R.id.about_progress).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
    @Test
    public void aboutPageShowsTheVersionAndOpensItsLinks() {
        // Built without StartRun.open. Idling the main looper runs the work posted during setup
        // before the asserts.
        Activity about = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(about.getString(R.string.version_name, "1.0"),
                ((TextView) about.findViewById(R.id.about_page_version)).getText().toString());

        // The started intent is read from the activity's own shadow, and only its target class is
        // compared.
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

        // The WebView is found by walking the window's view tree rather than by an id.
        WebView web = findWebView(page.getWindow().getDecorView());
        // The shadow keeps the data of the last load call. URL-decoding turns percent-escapes back
        // into text before the search.
        String html = URLDecoder.decode(shadowOf(web).getLastLoadData().data, StandardCharsets.UTF_8);
        // The html is the failure message, so a failed match prints what was loaded.
        assertTrue(html, html.contains("<pre>\nOpen source licenses"));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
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
