package com.samsung.android.arscene;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.samsung.android.arscene";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "beltetra";
  public static final Integer MAJOR_VER = 3;
  public static final Integer MINOR_VER = 0;
  public static final Integer PATCH_VER = 28;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.0.28";
  public static final String API_TYPE = "AR_DRAWING";
  public static final boolean ENABLE_CONTOUR = true;
  public static final boolean ENABLE_MESH_ENGINE = true;
}
