package com.zalnodex.config;

/*
 * Settings layered on top of BaseSettings.
 */
public class Settings extends BaseSettings {
    /**
     * Extends BaseSettings, so every base and log setting is also reachable through Settings.
     */
    public static final String apiDefaultBaseURL = "http://api.publisher.example/mobile/apiv7/vdomag/";
    public static final String PIXEL_TRACKER_DEFAULT_PATH = "http://imp.publisher.example/1x1.gif";
}
