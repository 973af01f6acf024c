package com.weldeno;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.weldeno";
  /** @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME */
  @Deprecated
  public static final String APPLICATION_ID = "com.weldeno";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int FLAVOR_ID = 1;
  public static final String VERSION_NAME = "1";
  public static final String BUILD_TIME = "20210715164536";
  public static final boolean ENABLE_PROFILING = false;

  public static final int VERSION_CODE = 1001017;
}
