// Stand-in for the Videoplaza SDK (model.LinearCreative): a video creative, its media files and
// click-through link.
package se.videoplaza.kit.model;

import java.util.ArrayList;
import java.util.List;

public class LinearCreative {

	private final String clickThroughUri;
	private final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

	public LinearCreative(String clickThroughUri) {
		this.clickThroughUri = clickThroughUri;
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public String getClickThroughUri() {
		return clickThroughUri;
	}
}
