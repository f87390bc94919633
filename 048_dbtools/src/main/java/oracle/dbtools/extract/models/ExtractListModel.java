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
	/** Filters of {@link #getList(List, int[])}: entries whose DDL is extracted, whose data is, included, database objects. */
	public static final int FILTER_DDL = 100;
	public static final int FILTER_DATA = 101;
	public static final int FILTER_INCLUDED = 103;
	public static final int FILTER_DBO = 107;

	private final ExtractReconciler _reconciler = new ExtractReconciler();
	private final List<ExtractObject> _objects = new ArrayList<ExtractObject>();
	private String _sourceConnName;
	private String _destConnName;
	private boolean _ddlEnabled = true;
	private boolean _dataEnabled = true;
	private ExtractReconciler.ReconcileType _reconcileType = ExtractReconciler.ReconcileType.NONE;
	private DDLFormat _ddlFormat;
	private DDLTypes _ddlTypes;
	private ExtractDataFormat _dataFormat;
	private String[] _schemas = new String[0];

	public ExtractListModel() {
	}

	/** A model of one object, its data extracted. */
	public ExtractListModel(BasicDBObject dbObject) {
		setSelectExtractBoth(getOrAddExtractObject(dbObject));
		_sourceConnName = dbObject.getConnectionName();
	}

	public String getSourceConnName() {
		return _sourceConnName;
	}

	public void setSourceConnName(String name) {
		_sourceConnName = name;
	}

	public String getDestConnName() {
		return _destConnName;
	}

	public void setDestConnName(String name) {
		_destConnName = name;
	}

	public boolean isDDLEnabled() {
		return _ddlEnabled;
	}

	public void isDDLEnabled(boolean enabled) {
		_ddlEnabled = enabled;
	}

	public boolean isDataEnabled() {
		return _dataEnabled;
	}

	public void isDataEnabled(boolean enabled) {
		_dataEnabled = enabled;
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
		ExtractObject eo = new ExtractObject(dbObject, this);
		_objects.add(eo);
		return eo;
	}

	/** The entry of the object at the URL (a database object's), added when the list has none. */
	public ExtractObject getOrAddExtractObject(java.net.URL url) {
		return getOrAddExtractObject(new oracle.dbtools.raptor.utils.DBObject(url));
	}

	/** Extracts the entry's DDL and data. */
	public void setSelectExtractBoth(ExtractObject eo) {
		eo.setListModel(this);
		eo.isPreSelected(true);
		eo.isExtractData(true);
		eo.isSelectedData(true);
		eo.isExtractMetaData(true);
		eo.isSelectedMetaData(true);
	}

	/** Extracts the DDL and data of the objects at the URLs, and of no other. */
	public void setSelectExtractBoth(List<java.net.URL> urls) {
		for (ExtractObject eo : _objects) {
			boolean chosen = urls.stream().anyMatch(u -> u.toString().equals(String.valueOf(eo.getUrl())));
			eo.isPreSelected(chosen);
			eo.isExtractData(chosen);
			eo.isSelectedData(chosen);
			eo.isExtractMetaData(chosen);
		}
	}

	/** The first object chosen, or null. */
	public ExtractObject getFirstExtractObject() {
		List<ExtractObject> list = getList(0, new int[] { FILTER_INCLUDED });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first object chosen whose data is extracted, or null. */
	public ExtractObject getFirstDataObject() {
		List<ExtractObject> list = getList(0, new int[] { FILTER_INCLUDED, FILTER_DATA });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Whether the list holds database objects (not files). */
	public boolean isTypeDBO() {
		return !_objects.isEmpty() && _objects.get(0).isTypeDBO();
	}

	/** The open source connection, or null. */
	public java.sql.Connection getSourceConn() {
		try {
			return oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(_sourceConnName);
		} catch (Exception e) {
			return null;
		}
	}

	/** The objects chosen (list 0). */
	public List<ExtractObject> getList(int list) {
		return _objects;
	}

	/** The objects chosen (list type) that pass every filter. */
	public List<ExtractObject> getList(int list, int[] filters) {
		return getList(getList(list), filters);
	}

	/** The entries that pass every filter ({@link #FILTER_DDL}, ...). */
	public static List<ExtractObject> getList(List<ExtractObject> entries, int[] filters) {
		List<ExtractObject> list = new ArrayList<ExtractObject>();
		for (ExtractObject eo : entries) {
			boolean pass = true;
			for (int filter : filters) {
				switch (filter) {
				case FILTER_DDL:
					pass &= eo.isExtractMetaData();
					break;
				case FILTER_DATA:
					pass &= eo.isExtractData();
					break;
				case FILTER_INCLUDED:
					pass &= eo.isPreSelected();
					break;
				case FILTER_DBO:
					pass &= eo.isTypeDBO();
					break;
				default:
					break;
				}
			}
			if (pass) {
				list.add(eo);
			}
		}
		return list;
	}

	/** The name of a list type, for progress messages. */
	public static String getListTypeName(int list) {
		return list == 0 ? "OBJECTS" : "LIST_" + list;
	}

	/** Checks whether the list's objects stand in their databases. */
	public ExtractReconciler getReconciler() {
		return _reconciler;
	}
}
