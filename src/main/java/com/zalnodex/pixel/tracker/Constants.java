/*
 * Adds production and development pixel URLs and the default platform name, which
 * PixelTrackerAnalytics uses when none is set.
 */
package com.zalnodex.pixel.tracker;

public class Constants extends BaseConstants {

    public static final String DEFAULT_URL_PRODUCTION = "http://pixel.example/1x1.gif";
    public static final String DEFAULT_URL_DEVELOPMENT = "http://dev.pixel.example/1x1.gif";
    public static final String DEFAULT_PLATFORM = "ANDROID";

}
