package cn.com.fensanix.vxia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.com.fensanix.vxia";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2295;
  public static final String VERSION_NAME = "6.0.17-1";
}
