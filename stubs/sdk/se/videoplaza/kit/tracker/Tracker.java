// Stand-in for the Videoplaza SDK (tracker.Tracker): tracking events have nowhere to go here, so
// they are dropped.
package se.videoplaza.kit.tracker;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.LinearCreative;

public class Tracker {

	public interface OnInfoListener {
		void onInfo(String key, String value);
	}

	private OnInfoListener onInfoListener;

	public void setOnInfoListener(OnInfoListener listener) {
		this.onInfoListener = listener;
	}

	public void track(Ad ad, String event) {
	}

	public void track(LinearCreative creative, String event) {
	}

	public void reportError(Ad ad, String error) {
	}
}
