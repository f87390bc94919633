package oracle.dbtools.data.model;

/** A file whose data an import loads: its path. */
public class LoadFile {
	private String _name;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
}
