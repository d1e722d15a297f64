/*
 * Stand-in for the phone maker's carrier/sales-code feature table (a system-image class). A device
 * without that table lists no feature, so every lookup answers "".
 */
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature INSTANCE = new SemCscFeature();

    private SemCscFeature() {
    }

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String tag) {
        return "";
    }
}
