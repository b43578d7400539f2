/*
 * Declares an empty class with no fields or methods.
 */
package com.zalnodex.unit;

public class TrackerUnit {
}
