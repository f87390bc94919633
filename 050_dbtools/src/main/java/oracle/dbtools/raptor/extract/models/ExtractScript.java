package oracle.dbtools.raptor.extract.models;

/**
 * A script file an extract runs with an object: its path, encoding, when it runs (the item type:
 * 112 the data script, 114 before the objects, 115 after them) and whether it is included.
 */
public class ExtractScript {
	private final String _path;
	private final String _encoding;
	private final String _execWhen;
	private boolean _isSelected;

	public ExtractScript(String path, String encoding, String execWhen, boolean selected) {
		_path = path;
		_encoding = encoding;
		_execWhen = execWhen;
		_isSelected = selected;
	}

	public String getPath() {
		return _path;
	}

	public String getEncoding() {
		return _encoding;
	}

	public String getExecWhen() {
		return _execWhen;
	}

	/** The item type the script runs as, or 0 when it names none. */
	public int getItemType() {
		try {
			return Integer.parseInt(_execWhen.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public boolean isSelected() {
		return _isSelected;
	}

	public void isSelected(boolean selected) {
		_isSelected = selected;
	}
}
