package io.dcloud.uniapp.layout;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.dcloud.uniapp.layout";
  public static final String BUILD_TYPE = "release";
  public static final String GITCOMMITID = "5f0bdb6bc2062b00029061a780022e6ce1ba2eee";
}
