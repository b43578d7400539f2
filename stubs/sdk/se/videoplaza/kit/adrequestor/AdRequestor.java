// Stand-in for the Videoplaza SDK (AdRequestor): there is no ad server, so every request completes
// with an empty ad list, posted to the main thread after requestAds has returned.
package se.videoplaza.kit.adrequestor;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import se.videoplaza.kit.model.Ad;

public class AdRequestor {

	public interface AdRequestListener {
		void onComplete(List<Ad> ads);
	}

	public interface OnInfoListener {
		void onInfo(String key, String value);
	}

	private final String host;
	private final AdRequestorSettings settings;
	private OnInfoListener onInfoListener;

	public AdRequestor(String host, AdRequestorSettings settings) {
		this.host = host;
		this.settings = settings;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		this.onInfoListener = listener;
	}

	public void requestAds(ContentMetadata metadata, RequestSettings requestSettings,
			final AdRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new ArrayList<Ad>());
			}
		});
	}
}
