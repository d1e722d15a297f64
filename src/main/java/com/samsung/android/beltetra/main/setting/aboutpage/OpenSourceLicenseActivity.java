/*
 * Shows the app's open-source license notice in a WebView. The activity sets up the toolbar and
 * hosts OpenSourceLicenseFragment. The fragment inflates the WebView in onCreateView, then in
 * onViewCreated reads the NOTICE asset, wraps it in a small HTML page colored with the theme text
 * color and loads it as data. onDestroy tears the WebView down.
 */
package com.samsung.android.beltetra.main.setting.aboutpage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.beltetra.R;

import app.beltetra.ui.HostActivity;

import app.camera.util.SystemUtil;

import androidx.appcompat.app.ActionBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OpenSourceLicenseActivity extends HostActivity {

    public static class OpenSourceLicenseFragment extends Fragment {

        public WebView webView;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.about_page_opensource_fragment, container, false);
            webView =  view.findViewById(R.id.licenceweb);
            return view;
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // webView is null if onCreateView never ran. It is cleared after destroy so later calls skip it.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            // Skipped when the layout had no WebView with that id.
            if ( webView != null) {
                int fontColor = getResources().getColor(R.color.theme_text_color, null);
                Object[] objArr = new Object[2];
                // Masking with 16777215 (0xFFFFFF) drops the alpha byte so the value is a CSS RGB
                // color, e.g. 0xFF336699 gives #336699.
                objArr[0] = "#" + Integer.toHexString(fontColor & 16777215);
                Context context = requireActivity();
                StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("NOTICE"),
                        StandardCharsets.UTF_8))) {
                    // Each line is prefixed with a newline, so the text starts with an empty line;
                    // after an IOException whatever was read so far is still shown.
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        builder.append('\n');
                        builder.append(line);
                    }
                } catch (IOException e) {
                    Log.e("OpenSourceLicenseActivity", "readTextFromAsset: " + e.getMessage());
                }
                // HTML escaping keeps characters such as < and & in the notice from being read as
                // markup inside the pre block.
                objArr[1] = TextUtils.htmlEncode(builder.toString());
                // loadData without base64 treats the string as percent-encoded, and URLEncoder
                // writes spaces as +, which would appear literally; so + becomes %20: "a b" turns
                // into "a+b" and then "a%20b". A real plus is already encoded as %2B and is left
                // alone.
                String openSourceData = URLEncoder.encode(String.format("<html><head></head>" +
                        "<meta name='viewport' content='width=device-width, user-scalable=yes'/>" +
                        "<body style='color:%s'><pre>%s</pre></body></html>", objArr), StandardCharsets.UTF_8).replaceAll("\\+", "%20");
                webView.loadData(openSourceData, "text/html", "utf-8");
                webView.setBackgroundColor(getResources().getColor(R.color.about_page_background_color, null));
                WebSettings webSettings = webView.getSettings();
                // A wide viewport with overview mode lays the page out to fit the screen; pinch
                // zoom is on but the on-screen zoom buttons are hidden.
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultFontSize(13);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUtil.setStatusBarVisible(this, newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_opensource_activity);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColor(R.color.about_page_background_color));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        OpenSourceLicenseFragment mAboutBoxFragment = new OpenSourceLicenseFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment goes into preference_frame; the up button in the menu finishes the
        // activity.
        ft.replace(R.id.preference_frame, mAboutBoxFragment, null);
        ft.commit();
    }

    @Override
    public final void onStart() {
        super.onStart();
        SystemUtil.setStatusBarVisible(this, getResources().getConfiguration().orientation);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
