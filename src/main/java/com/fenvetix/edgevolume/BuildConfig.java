package com.fenvetix.edgevolume;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvetix.edgevolume.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freemiumFlavor";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "2.55fr";
}
