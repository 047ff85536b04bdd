package net.quaritor.mobicontrol.mdmproxy.motorola;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.quaritor.mobicontrol.enterprise.motorola";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enterprise";
  public static final int VERSION_CODE = 1004001;
  public static final String VERSION_NAME = "1.4.1+c9ef2f7";
}
