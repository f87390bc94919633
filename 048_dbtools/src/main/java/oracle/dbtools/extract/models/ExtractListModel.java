package oracle.dbtools.extract.models;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.ExtractReconciler;

/**
 * What an extract takes: the objects chosen (list 0), or the schemas whose objects of the chosen
 * types it takes, with the source connection's name and the formats.
 */
public class ExtractListModel {
	private final List<ExtractObject> _objects = new ArrayList<ExtractObject>();
	private String _sourceConnName;
	private ExtractReconciler.ReconcileType _reconcileType = ExtractReconciler.ReconcileType.NONE;
	private DDLFormat _ddlFormat;
	private DDLTypes _ddlTypes;
	private ExtractDataFormat _dataFormat;
	private String[] _schemas = new String[0];

	public String getSourceConnName() {
		return _sourceConnName;
	}

	public void setSourceConnName(String name) {
		_sourceConnName = name;
	}

	public void setReconcileType(ExtractReconciler.ReconcileType type) {
		_reconcileType = type;
	}

	public DDLFormat getDDLFormat() {
		return _ddlFormat;
	}

	public void setDDLFormat(DDLFormat ddlFormat) {
		_ddlFormat = ddlFormat;
	}

	public DDLTypes getDDLTypes() {
		return _ddlTypes;
	}

	public void setDDLTypes(DDLTypes ddlTypes) {
		_ddlTypes = ddlTypes;
	}

	public ExtractDataFormat getDataFormat() {
		return _dataFormat;
	}

	public void setDataFormat(ExtractDataFormat dataFormat) {
		_dataFormat = dataFormat;
	}

	public String[] getSchemas() {
		return _schemas;
	}

	public void setSchemas(String[] schemas) {
		_schemas = schemas;
	}

	/** The list's entry for the object (by its URL), added when it has none. */
	public ExtractObject getOrAddExtractObject(BasicDBObject dbObject) {
		for (ExtractObject eo : _objects) {
			if (eo.getDBObject().getURL().toString().equals(dbObject.getURL().toString())) {
				return eo;
			}
		}
		ExtractObject eo = new ExtractObject(dbObject);
		_objects.add(eo);
		return eo;
	}

	/** The objects chosen (list 0). */
	public List<ExtractObject> getList(int list) {
		return _objects;
	}
}
