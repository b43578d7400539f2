/*
 * Holds a default pixel image URL as a shared constant; Constants extends it.
 */
package com.zalnodex.pixel.tracker;

public class BaseConstants {

    public static final String DEFAULT_URL = "http://pixel.example/1x1.gif";

}
