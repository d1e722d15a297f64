/*
 * Stand-in for the phone maker's camera filter descriptor (com.samsung.android.camera.filter, a
 * system-image SDK): the name of an installed filter and the package that provides it.
 */
package com.samsung.android.camera.filter;

public class SemFilter {
    private final String filterName;
    private final String packageName;

    public SemFilter(String filterName, String packageName) {
        this.filterName = filterName;
        this.packageName = packageName;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getPackageName() {
        return packageName;
    }
}
