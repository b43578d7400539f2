// Stand-in for the Videoplaza SDK (ContentMetadata): what the content that ads are asked for is.
package se.videoplaza.kit.adrequestor;

import java.util.ArrayList;
import java.util.List;

public class ContentMetadata {

	private String category;
	private String contentForm;
	private final List<String> tags = new ArrayList<String>();

	public void setCategory(String category) {
		this.category = category;
	}

	public void setContentForm(String contentForm) {
		this.contentForm = contentForm;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}
}
