package com.bz.simplesdk.updatedomestic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bz.updatedomestic.plugin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23062502;
  public static final String VERSION_NAME = "23.06.25.02";
}
