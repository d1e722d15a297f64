/*
 * The check runs on a background thread: it fetches the stub URL with 10-second timeouts, parses
 * the flat XML answer into a key-to-text map, and stores the results in the preferences.
 * onPostExecute runs on the main thread. It detaches the task from its AppUpdateChecker and
 * broadcasts the outcome to the app.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.xmlpull.v1.XmlPullParser;

import app.camera.util.AppsStubUtil;
import app.support.CommonUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the stub service (AppsStubUtil.buildUpdateCheckUrl) whether the store has a newer version.
 * The answer is an XML document whose elements are named by AppsStubUtil.RESPONSE_KEYS;
 * resultCode 2 means an update is available. Results: 2 update available, 1 up to date, 3 the
 * check failed. The store's version code and the badge are stored in the preferences.
 */
public final class UpdateCheckTask extends AsyncTask<Void, Void, Integer> {
    public static final int RESULT_UP_TO_DATE = 1;
    public static final int RESULT_UPDATE_AVAILABLE = 2;
    public static final int RESULT_FAILED = 3;
    public final AppUpdateChecker checker;

    public UpdateCheckTask(AppUpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    protected final Integer doInBackground(Void... voids) {
        Context context = this.checker.context;
        HttpURLConnection connection = null;
        try {
            String url = AppsStubUtil.buildUpdateCheckUrl(context, context.getPackageName());
            Log.v("UpdateCheckTask", "request : " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as a failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("UpdateCheckTask", "response code : " + connection.getResponseCode());
                return RESULT_FAILED;
            }
            Map<String, String> response;
            // The stream is closed by try-with-resources, and the connection is closed in the
            // finally block, on every path.
            try (InputStream input = connection.getInputStream()) {
                response = parseResponse(input);
            }
            Log.v("UpdateCheckTask", "response : " + response);
            String versionCode = response.get("versionCode");
            // A missing or blank version code leaves the stored value unchanged. A value that is
            // not a number throws, and the catch below turns that into RESULT_FAILED.
            if (versionCode != null && !versionCode.isEmpty()) {
                CommonUtils.putPrefInt(Integer.parseInt(versionCode.trim()), context, "pref_last_app_version_from_stub");
            }
            // Any resultCode other than the exact text "2", including a missing one, clears the
            // badge and is reported as up to date.
            boolean available = "2".equals(response.get("resultCode"));
            CommonUtils.putPrefBoolean(context, "pref_update_badge_enabled", available);
            return available ? RESULT_UPDATE_AVAILABLE : RESULT_UP_TO_DATE;
        } catch (Exception e) {
            Log.e("UpdateCheckTask", "update check failed : " + e);
            return RESULT_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Map<String, String> parseResponse(InputStream input) throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document.
        parser.setInput(input, null);
        String tag = null;
        // Only text that follows the start tag of a listed element is kept, and END_TAG resets the
        // tag so text between elements is ignored. A repeated element overwrites the earlier
        // value. For example, <resultCode>2</resultCode> maps resultCode to "2".
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && tag != null && Arrays.asList(AppsStubUtil.RESPONSE_KEYS).contains(tag)) {
                values.put(tag, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            }
        }
        return values;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        Log.v("UpdateCheckTask", "onPostExecute : " + result);
        // The lock is the checker itself, matching its synchronized methods, so this clearing
        // cannot interleave with checkForUpdate or release.
        synchronized (this.checker) {
            // The identity check keeps a task that was started later, after a release, from being
            // detached by this older one.
            if (this.checker.updateCheckTask == this) {
                this.checker.updateCheckTask = null;
            }
        }
        Intent intent = new Intent("camera.action.UPDATE_CHECK_COMPLETED");
        intent.putExtra("update_check_result", result.intValue());
        // The boolean extra is true only for RESULT_UPDATE_AVAILABLE, so a failed check reports
        // that no update is required.
        intent.putExtra("app_update_required", result == RESULT_UPDATE_AVAILABLE);
        LocalBroadcastManager.getInstance(this.checker.context).sendBroadcast(intent);
    }
}
