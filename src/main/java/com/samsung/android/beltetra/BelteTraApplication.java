/*
 * At startup, fills CameraFeatureLoader's shared feature map from the first file in
 * /system/cameradata that EmojiFeatureFilter accepts. It then creates the shared analytics tracker
 * if needed and installs a color selection callback. Each start tag whose name ends in "local"
 * becomes one map entry, keyed by its first attribute value and holding the remaining attributes
 * by name. Read and parse errors are logged, not rethrown, so startup continues with whatever
 * entries were read. The class also supplies WorkManager's configuration, and super.onCreate runs
 * only after all of this.
 */
package com.samsung.android.beltetra;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import camera.feature.CameraFeatureLoader;
import camera.feature.EmojiFeatureFilter;

import analytics.Tracker;
import analytics.TrackerConfig;

import appstate.AppCallbackHolder;

import callback.ColorSelectionCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BelteTraApplication extends Application implements Configuration.Provider {
    public static final int UNSET = 0;

    /**
     * WorkManager starts on first use, also where no startup provider has run; its work runs in the
     * app's one process, named after the package.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    @Override
    public final void onCreate() {
        Log.i("ARDoodle", "Launch - FeatureLoading : Start[" + System.currentTimeMillis() + "]");
        Context applicationContext = getApplicationContext();
        // A null context is only logged; the null is still stored as the loader's context below.
        if (applicationContext == null) {
            Log.e("FeatureLoader", "loadFeature : context is null");
        }
        CameraFeatureLoader.context = applicationContext;
        HashMap hashMap2 = CameraFeatureLoader.features;
        // Load the camera feature definitions from the first matching system camera data file.
        try {
            // Cleared first so a reload never keeps entries from an earlier one; if no file is
            // found the map stays empty.
            hashMap2.clear();
            // File.list returns null when the directory is missing or unreadable, and its order is
            // unspecified, so "first" is whichever name the platform lists first.
            String[] list = new File("/system/cameradata").list(new EmojiFeatureFilter());
            if (list != null && list.length > 0) {
                File file3 = new File("/system/cameradata/" + list[0]);
                // Missing or zero-length files are skipped without parsing.
                if (file3.exists() && file3.length() > 0) {
                    XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
                    newInstance.setNamespaceAware(true);
                    XmlPullParser newPullParser = newInstance.newPullParser();
                    try (FileInputStream fileInputStream = new FileInputStream(file3)) {
                        // A null encoding lets the parser detect it from the document itself.
                        newPullParser.setInput(fileInputStream, null);
                        int eventType = newPullParser.getEventType();
                        // 1 and 2 are XmlPullParser.END_DOCUMENT and START_TAG.
                        while (eventType != 1) {
                            if (eventType == 2 && newPullParser.getName().endsWith("local")) {
                                HashMap hashMap3 = new HashMap();
                                // Attribute 0 is the key and the loop starts at 1, so the key is
                                // not repeated in the inner map. For example, <x:local name="A"
                                // value="on"/> gives features["A"] = {value=on}, and a later tag
                                // with the same key replaces it.
                                String attributeValue = newPullParser.getAttributeValue(0);
                                int attributeCount = newPullParser.getAttributeCount();
                                for (int i2 = 1; i2 < attributeCount; i2++) {
                                    hashMap3.put(newPullParser.getAttributeName(i2), newPullParser.getAttributeValue(i2));
                                }
                                Log.d("FeatureLoader", "LoadFeatureFile FeatureName : " + attributeValue);
                                Log.d("FeatureLoader", "LoadFeatureFile FeatureValue: " + ((String) hashMap3.get("value")));
                                hashMap2.put(attributeValue, hashMap3);
                            }
                            // An IOException while advancing ends parsing, but the entries read so
                            // far are kept.
                            try {
                                eventType = newPullParser.next();
                            } catch (IOException e) {
                                Log.w("FeatureLoader", e.toString());
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Log.e("FeatureLoader", e.toString());
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.w("FeatureLoader", e.toString());
        }
        Log.i("ARDoodle", "Launch - FeatureLoading : End[" + System.currentTimeMillis() + "]");
        // The configuration is built on every call even when an existing tracker is kept.
        TrackerConfig trackerConfig = new TrackerConfig();
        trackerConfig.trackingId = "YOUR_TRACKING_ID";
        trackerConfig.uiVersion = "6.0";
        trackerConfig.autoDeviceIdEnabled = true;
        // Create the shared tracker when it is missing or has no sender, which is the case when
        // its configuration was rejected.
        Tracker tracker = Tracker.instance;
        if (tracker == null || tracker.target == null) {
            synchronized (Tracker.class) {
                Tracker existing = Tracker.instance;
                // Checked again under the class lock so that two threads cannot both replace the
                // instance.
                if (existing == null || existing.target == null) {
                    Tracker.instance = new Tracker(this, trackerConfig);
                }
            }
        }
        // Replaces any callback held before.
        AppCallbackHolder.callback = new ColorSelectionCallback(2, this);
        super.onCreate();
    }
}
