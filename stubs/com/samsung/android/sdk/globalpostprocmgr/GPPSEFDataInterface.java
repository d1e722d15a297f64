/*
 * Stand-in for the extended-data collector of the phone maker's post-processing service SDK: it
 * gathers the data blocks a job's result file should carry and lists them as JSON for the job.
 */
package com.samsung.android.sdk.globalpostprocmgr;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GPPSEFDataInterface {
    private static final ArrayList<JSONObject> SEF_DATA = new ArrayList<>();

    private GPPSEFDataInterface() {
    }

    public static synchronized void addSEFData(String filePath, String keyName, byte[] data, int dataType, int option) {
        try {
            SEF_DATA.add(new JSONObject()
                    .put("filePath", filePath)
                    .put("keyName", keyName)
                    .put("data", Base64.encodeToString(data, Base64.NO_WRAP))
                    .put("dataType", dataType)
                    .put("option", option));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized ArrayList<JSONObject> getSEFDataArrayList() {
        return new ArrayList<>(SEF_DATA);
    }

    public static JSONObject convertSEFDataListToJson(ArrayList<JSONObject> sefDataList) throws JSONException {
        return new JSONObject().put("sefData", new JSONArray(sefDataList));
    }
}
