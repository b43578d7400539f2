// Stand-in for the Videoplaza SDK (model.MediaFile): where a creative's video is.
package se.videoplaza.kit.model;

public class MediaFile {

	private final String uri;

	public MediaFile(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
