// Stand-in for the Videoplaza SDK (model.Ad): one ad of a response, its type and creatives.
package se.videoplaza.kit.model;

import java.util.ArrayList;
import java.util.List;

public class Ad {

	private final String type;
	private final List<LinearCreative> creatives = new ArrayList<LinearCreative>();

	public Ad(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public List<LinearCreative> getCreatives() {
		return creatives;
	}
}
