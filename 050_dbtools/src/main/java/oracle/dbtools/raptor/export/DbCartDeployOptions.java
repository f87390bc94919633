/*
 * Holds what ExportAPI.export reads: the entries, target, DDL format and data format, which
 * ExportLauncherSD fills from an export's parameters. The accessors only store and return, with no
 * checks.
 */
package oracle.dbtools.raptor.export;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;

/** What a cart's export takes: the cart's entries, the DDL and data formats and the target. */
public class DbCartDeployOptions {
	/**
	 * Starts empty; the setter keeps the caller's list itself, and export sorts only its own copy.
	 */
	private List<ExtractObject> _sourceExtractObjects = new ArrayList<ExtractObject>();
	private TargetFormat _targetFormat;
	/**
	 * May stay null: export then uses a new DDLFormat, and a null data format writes no rows.
	 */
	private DDLFormat _ddlFormat;
	private ExtractDataFormat _dataFormat;

	public List<ExtractObject> getSourceExtractObjectList() {
		return _sourceExtractObjects;
	}

	public void setSourceExtractObjectList(List<ExtractObject> objects) {
		_sourceExtractObjects = objects;
	}

	public TargetFormat getTargetFormat() {
		return _targetFormat;
	}

	public void setTargetFormat(TargetFormat targetFormat) {
		_targetFormat = targetFormat;
	}

	public DDLFormat getDDLFormat() {
		return _ddlFormat;
	}

	public void setDDLFormat(DDLFormat ddlFormat) {
		_ddlFormat = ddlFormat;
	}

	public ExtractDataFormat getDataFormat() {
		return _dataFormat;
	}

	public void setDataFormat(ExtractDataFormat dataFormat) {
		_dataFormat = dataFormat;
	}
}
