package oracle.dbtools.data.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A file whose data an import loads: its path, and its fields (the columns of its records). */
public class LoadFile {
	private String _name;
	private final List<LoadField> _fields = new ArrayList<LoadField>();

	public LoadFile() {
	}

	/** The file of that path. */
	public LoadFile(String name) {
		_name = name;
	}

	/** The file's type: its extension, lower case (none: empty). */
	public String getType() {
		int dot = _name == null ? -1 : _name.lastIndexOf('.');
		return dot < 0 || dot < _name.lastIndexOf(java.io.File.separatorChar) ? "" : _name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getFieldCount() {
		return _fields.size();
	}

	public void setFields(LoadField[] fields) {
		_fields.clear();
		_fields.addAll(Arrays.asList(fields));
	}

	public void addField(LoadField field) {
		_fields.add(field);
	}
}
