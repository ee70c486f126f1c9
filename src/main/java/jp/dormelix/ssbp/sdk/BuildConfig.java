package jp.dormelix.ssbp.sdk;

import util001.framework.init.StringConstantsSix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(StringConstantsSix.TB);
    public static final String LIBRARY_PACKAGE_NAME = "jp.dormelix.ssbp.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "7.0.2(20231017)";
}
