/*
 * Callback with one method for a touch-down notification.
 */
package com.zalnodex.view.video;

public interface TrackingVideoViewCallback {
	void onTouchDown();

}
