package com.zalnodex.config;

/*
 * Only the necessary settings, without any changes between different build
 * e.g. names (app/package), file path, flag which won't impact UI views..
 */
public class BaseSettings extends LogSettings{
    /* ===== App Name ===== */
    public static final String NGS_APP_ID = "YOUR_NGS_APP_ID";
    public static final String VideoPlazaPersistentId = "";
    public static final boolean UsingVideoPlazaAD = false;
    /* ===== Endpoint URL ===== */
    public static final String imgBaseURL = "http://static.magapp.example/";
    public static final String webNewsBaseUrl = "";
    // API server endpoints
	public static final String ngsServerPath = "http://ngsapi.publisher.example/magazine_app/v1/";
	public static final String ngsTncUrl = "http://ngsapi.publisher.example/tos?app=magazine_app";
	public static final String reportURL = "http://reporter.publisher.example/i-reporter/";
    /**
     * The log server uses the same base path as ngsServerPath. Change both if the API host moves.
     */
    public static final String ngsLogServerPath = "http://ngsapi.publisher.example/magazine_app/v1/";
	
	public static final String internalLogServerPath = "http://analytics.publisher.example/android/m.php";
	public static final String gcmServerPath = "http://push.publisher.example/api.php";
	
    /**
     * Settings here must not change between builds, so build-specific values belong in the
     * subclass.
     */
    public static final boolean isUsingVestAdBanner = true;

    /* ===== Fixed Params ===== */
    public static final String apiStartupNodeNormal = "startup";
    public static final String apiFormat = "json";
    /**
     * Waiting time before an API call is retried.
     */
    public static final int apiRetryGap = 1000;   // ms
	public static final int backToQuitInterval = 3000; // ms

    /* ===== UI Related ===== */
    public static final boolean SHOW_GIGYA_VIEW = false;
	public static final int ImgBounds = 200;    // height/width of bounding box
	
}
