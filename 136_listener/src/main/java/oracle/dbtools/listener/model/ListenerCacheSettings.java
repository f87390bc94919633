package oracle.dbtools.listener.model;

/**
 * Mutable holder for the listener's cache settings: the folder its cache files are kept in.
 */
public class ListenerCacheSettings {
	public void setDirectory(String value) {
		_directory = value;
	}

	public String getDirectory() {
		return _directory;
	}

	private String _directory = ""; //$NON-NLS-1$
}
