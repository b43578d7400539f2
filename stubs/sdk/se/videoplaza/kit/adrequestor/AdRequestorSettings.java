// Stand-in for the Videoplaza SDK (AdRequestorSettings): settings of an AdRequestor.
package se.videoplaza.kit.adrequestor;

public class AdRequestorSettings {

	private String persistentId;

	public void setPersistentId(String persistentId) {
		this.persistentId = persistentId;
	}
}
