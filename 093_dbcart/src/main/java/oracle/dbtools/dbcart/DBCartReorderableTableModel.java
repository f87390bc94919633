package oracle.dbtools.dbcart;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.models.ExtractScript;
import oracle.dbtools.raptor.ui.table.ListReorderableTableModel;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.ui.table.TableToolbar;

/**
 * The rows of one cart: database objects dragged in, an initial script (first row), a final
 * script (last row) and data files. Each row says whether it is included, and for an object
 * whether its DDL and its data are taken (a filter narrows the data). The cart knows the file it
 * was saved to.
 */
public class DBCartReorderableTableModel extends ListReorderableTableModel<ExtractObject> {
	private static final long serialVersionUID = 1L;
	public static final int INCLUDE = 0;
	public static final int TYPE = 1;
	public static final int OWNER = 2;
	public static final int NAME = 3;
	public static final int DDL = 4;
	public static final int DATA = 5;
	public static final int WHERE = 6;
	public static final int CONNECTION = 7;

	private final ExtractListModel _listModel;
	private TableToolbar _toolbar;
	private String _saveAs;
	private String _saveAsEncoding;

	public DBCartReorderableTableModel(ExtractListModel listModel) {
		super(new String[] { "Include", "Type", "Owner", "Name", "DDL", "Data", "Where", "Connection" }, null);
		_listModel = listModel;
	}

	public ExtractListModel getExtractListModel() {
		return _listModel;
	}

	public void setToolbar(TableToolbar toolbar) {
		_toolbar = toolbar;
	}

	public TableToolbar getToolbar() {
		return _toolbar;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return col == INCLUDE || col == DDL || col == DATA ? Boolean.class : String.class;
	}

	@Override
	protected Object getValueAt(ExtractObject row, int col) {
		switch (col) {
		case INCLUDE:
			return row.isPreSelected();
		case TYPE:
			return row.isTypeDBO() ? row.getDBObject().getObjectType() : row.isTypeDataFile() ? "DATA FILE"
					: row.getType() == ExtractObject.TYPE_PRE_SCRIPT ? "INITIAL SCRIPT" : "FINAL SCRIPT";
		case OWNER:
			return row.isTypeDBO() ? row.getDBObject().getSchemaName() : null;
		case NAME:
			return row.isTypeDBO() ? row.getDBObject().getObjectName() : row.isTypeScript() ? scriptPath(row)
					: row.getUrl() == null ? null : new File(oracle.ide.net.URLFileSystem.getPlatformPathName(row.getUrl())).getName();
		case DDL:
			return row.isExtractMetaData();
		case DATA:
			return row.isExtractData();
		case WHERE:
			return row.getWhere();
		case CONNECTION:
			return row.getSourceConnName();
		default:
			return null;
		}
	}

	@Override
	protected void setValueAt(Object value, ExtractObject row, int col) {
		switch (col) {
		case INCLUDE:
			row.isPreSelected(Boolean.TRUE.equals(value));
			break;
		case DDL:
			row.isExtractMetaData(Boolean.TRUE.equals(value));
			row.isSelectedMetaData(Boolean.TRUE.equals(value));
			break;
		case DATA:
			row.isExtractData(Boolean.TRUE.equals(value));
			row.isSelectedData(Boolean.TRUE.equals(value));
			break;
		case WHERE:
			row.setWhere((String) value);
			break;
		case NAME: // a script's file (its row's URL is the folder it is looked for in)
			row.getScripts().clear();
			row.addScript((String) value, "", scriptItemType(row), true);
			break;
		default:
			break;
		}
		DbCartController.getInstance().toggleToolbar();
	}

	/** The item type of a script row's script: run first (114) or last (115). */
	private static int scriptItemType(ExtractObject row) {
		return row.getType() == ExtractObject.TYPE_PRE_SCRIPT ? 114 : 115;
	}

	/** The file a script row runs (its script's), else the row's folder. */
	private static String scriptPath(ExtractObject row) {
		ExtractScript script = row.getScript(scriptItemType(row));
		return script != null ? script.getPath() : row.getUrl() == null ? null : oracle.ide.net.URLFileSystem.getPlatformPathName(row.getUrl());
	}

	/** The include box of every row; DDL of objects; data of tables and data files; a table's filter; a script's file. */
	@Override
	protected boolean isCellEditable(ExtractObject row, int col) {
		boolean table = row.isTypeDBO() && "TABLE".equals(row.getDBObject().getObjectType());
		switch (col) {
		case INCLUDE:
			return true;
		case DDL:
			return row.isTypeDBO();
		case DATA:
			return table || row.isTypeDataFile();
		case WHERE:
			return table;
		case NAME:
			return row.isTypeScript();
		default:
			return false;
		}
	}

	/**
	 * Adds the object (from the connection) before the final script, unless the cart holds it;
	 * its DDL is taken, its data not. Returns the new row, or null.
	 */
	public ExtractObject addRow(DBObject dbObject, String connName) {
		if (holds(dbObject)) {
			return null;
		}
		ExtractObject eo = new ExtractObject(dbObject, _listModel);
		eo.setSourceConnName(connName);
		insert(eo, getRow(ExtractObject.TYPE_POST_SCRIPT) == null ? _rowList.size() : _rowList.indexOf(getRow(ExtractObject.TYPE_POST_SCRIPT)));
		return eo;
	}

	/** Whether the cart holds the object. */
	private boolean holds(BasicDBObject dbObject) {
		for (ExtractObject eo : _rowList) {
			if (eo.isTypeDBO() && eo.getDBObject().getURL().toString().equals(dbObject.getURL().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Adds rows (of an opened cart) at the end, but an object the cart holds. */
	public void addRows(List<ExtractObject> rows) {
		for (ExtractObject eo : rows) {
			if (eo.isTypeDBO() && holds(eo.getDBObject())) {
				continue;
			}
			eo.setListModel(_listModel);
			insert(eo, _rowList.size());
		}
		DbCartController.getInstance().toggleToolbar();
	}

	/** Takes the row out; the tools and the script actions follow (a script's + again, Export on an emptied cart). */
	@Override
	public void removeRow(int row) {
		super.removeRow(row);
		DbCartController.getInstance().toggleToolbar();
	}

	/**
	 * Adds a data file's row (its file set later when null) as the last row: its callers take the
	 * last row for it, to take it out again when its dialog is cancelled.
	 */
	public ExtractObject addDataFileRow(URL url) {
		ExtractObject eo = new ExtractObject(url, _listModel);
		eo.setType(ExtractObject.TYPE_DATA_FILE);
		insert(eo, _rowList.size());
		return eo;
	}

	/** Adds the initial script's row as the first row; null when the cart has one. */
	public ExtractObject addPreScriptRow() {
		return addScriptRow(ExtractObject.TYPE_PRE_SCRIPT, 0);
	}

	/** Adds the final script's row as the last row; null when the cart has one. */
	public ExtractObject addPostScriptRow() {
		return addScriptRow(ExtractObject.TYPE_POST_SCRIPT, _rowList.size());
	}

	private ExtractObject addScriptRow(int type, int index) {
		if (getRow(type) != null) {
			return null;
		}
		ExtractObject eo = new DbCartXMLUtil().addScriptRow(type, type == ExtractObject.TYPE_PRE_SCRIPT ? 114 : 115);
		if (eo != null) {
			eo.setListModel(_listModel);
			insert(eo, index);
		}
		return eo;
	}

	private void insert(ExtractObject eo, int index) {
		_rowList.add(index, eo);
		fireTableRowsInserted(index, index);
	}

	/** The row of the type (the initial or the final script), or null. */
	public ExtractObject getRow(int type) {
		for (ExtractObject eo : _rowList) {
			if (eo.getType() == type) {
				return eo;
			}
		}
		return null;
	}

	public ArrayList<ExtractObject> getAllRows() {
		return new ArrayList<ExtractObject>(_rowList);
	}

	/** The rows included. */
	public ArrayList<ExtractObject> getIncludedRows() {
		ArrayList<ExtractObject> rows = new ArrayList<ExtractObject>();
		for (ExtractObject eo : _rowList) {
			if (eo.isPreSelected()) {
				rows.add(eo);
			}
		}
		return rows;
	}

	/** The database objects included whose object stands in its database. */
	public ArrayList<ExtractObject> getIncludedDBORows() {
		return getIncludedDBORows(false);
	}

	/** The database objects included (all, or only those whose object stands in its database). */
	public ArrayList<ExtractObject> getIncludedDBORows(boolean all) {
		ArrayList<ExtractObject> rows = new ArrayList<ExtractObject>();
		for (ExtractObject eo : getIncludedRows()) {
			if (eo.isTypeDBO() && (all || eo.isExistsSource())) {
				rows.add(eo);
			}
		}
		return rows;
	}

	/** The database objects and data files included whose source stands. */
	public ArrayList<ExtractObject> getIncludedObjectRows() {
		return getIncludedObjectRows(false);
	}

	public ArrayList<ExtractObject> getIncludedObjectRows(boolean all) {
		ArrayList<ExtractObject> rows = new ArrayList<ExtractObject>();
		for (ExtractObject eo : getIncludedRows()) {
			if ((eo.isTypeDBO() || eo.isTypeDataFile()) && (all || eo.isExistsSource())) {
				rows.add(eo);
			}
		}
		return rows;
	}

	public boolean isEmpty() {
		return _rowList.isEmpty();
	}

	public boolean isIncludedEmpty() {
		return getIncludedRows().isEmpty();
	}

	/** Whether an included object's DDL is taken. */
	public boolean isAnyDDLRows() {
		for (ExtractObject eo : getIncludedDBORows()) {
			if (eo.isExtractMetaData()) {
				return true;
			}
		}
		return false;
	}

	/** Whether an included object's data is taken. */
	public boolean isAnyDataRows() {
		for (ExtractObject eo : getIncludedDBORows()) {
			if (eo.isExtractData()) {
				return true;
			}
		}
		return false;
	}

	public boolean isAnyDDLOrDataRows() {
		return isAnyDDLRows() || isAnyDataRows();
	}

	/** Whether a data file is included (Export, Copy and Compare take none, as their command lines refuse one). */
	public boolean isAnyFileRows() {
		for (ExtractObject eo : getIncludedRows()) {
			if (eo.isTypeDataFile()) {
				return true;
			}
		}
		return false;
	}

	/** Whether every included data file is a file of this machine with the table it loads. */
	public boolean isAllFileRowsDeployable() {
		for (ExtractObject eo : getIncludedRows()) {
			if (eo.isTypeDataFile() && (!eo.isTypeDataFileLocal() || eo.getTableName() == null)) {
				return false;
			}
		}
		return true;
	}

	/** Shows the DDL column's header anew (its state follows the rows' DDL boxes). */
	public void handleDDLCheckBoxHeader() {
		if (getTable() != null && getTable().getTableHeader() != null) {
			getTable().getTableHeader().repaint();
		}
	}

	public String getSaveAs() {
		return _saveAs;
	}

	public void setSaveAs(String saveAs) {
		_saveAs = saveAs;
	}

	public String getSaveAsEncoding() {
		return _saveAsEncoding;
	}

	public void setSaveAsEncoding(String encoding) {
		_saveAsEncoding = encoding;
	}

	/** Whether the cart was saved to (or opened from) a file. */
	public boolean isSaved() {
		return _saveAs != null;
	}

	/** The name of the cart's file without its extension: the tab's name. */
	public String getSaveAsTabName() {
		if (_saveAs == null) {
			return null;
		}
		String name = new File(_saveAs).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
