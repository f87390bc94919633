/*
 * Holds the settings one cart compare reads: the DDL format, the source and destination names,
 * whether the destination is a cart, and both object lists. Setters only store what they are
 * given, unchecked.
 */
package oracle.dbtools.raptor.dbdiff;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.extract.models.ExtractObject;

/**
 * What a cart's compare takes: the DDL format, the source cart's objects and the destination: a
 * connection (its objects of the same names) or another cart's objects.
 */
public class DbCartDiffOptions {
	/**
	 * When null, the compare looks for each destination object in the source object's own schema.
	 */
	private DDLFormat _ddlFormat;
	private String _sourceName;
	private String _destName;
	/**
	 * True: destinations are matched by type and name in _destObjects. False: _destName names a
	 * connection where they are looked up.
	 */
	private boolean _isDestCart;
	/**
	 * Both lists start empty, so a compare with no objects set reports nothing. The setters keep
	 * the caller's list itself.
	 */
	private List<ExtractObject> _sourceObjects = new ArrayList<ExtractObject>();
	private List<ExtractObject> _destObjects = new ArrayList<ExtractObject>();

	public DDLFormat getDDLFormat() {
		return _ddlFormat;
	}

	public void setDDLFormat(DDLFormat format) {
		_ddlFormat = format;
	}

	public String getSourceName() {
		return _sourceName;
	}

	public void setSourceName(String name) {
		_sourceName = name;
	}

	public String getDestName() {
		return _destName;
	}

	public void setDestName(String name) {
		_destName = name;
	}

	public boolean isDestCart() {
		return _isDestCart;
	}

	public void isDestCart(boolean isDestCart) {
		_isDestCart = isDestCart;
	}

	public List<ExtractObject> getSourceExtractObjectList() {
		return _sourceObjects;
	}

	public void setSourceExtractObjectList(List<ExtractObject> objects) {
		_sourceObjects = objects;
	}

	public List<ExtractObject> getDestExtractObjectList() {
		return _destObjects;
	}

	public void setDestExtractObjectList(List<ExtractObject> objects) {
		_destObjects = objects;
	}
}
