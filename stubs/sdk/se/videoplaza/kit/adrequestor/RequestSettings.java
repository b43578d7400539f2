// Stand-in for the Videoplaza SDK (RequestSettings): the insertion points one ad request asks for.
package se.videoplaza.kit.adrequestor;

import java.util.ArrayList;
import java.util.List;

public class RequestSettings {

	private final List<String> insertionPointTypes = new ArrayList<String>();

	public void addInsertionPointType(String type) {
		insertionPointTypes.add(type);
	}
}
