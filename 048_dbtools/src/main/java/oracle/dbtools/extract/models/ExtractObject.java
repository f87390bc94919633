package oracle.dbtools.extract.models;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.extract.models.ExtractScript;

/**
 * An entry of an extract's list: a database object (its DDL and data are extracted when chosen),
 * a script run before or after the objects, or a data file loaded into a table. The entry knows
 * the connection its object comes from, whether it is included, the scripts run with it and, for
 * a data file, the saved import configuration and the table it loads.
 */
public class ExtractObject implements Cloneable {
	public static final int TYPE_DBO = 1;
	public static final int TYPE_PRE_SCRIPT = 2;
	public static final int TYPE_POST_SCRIPT = 3;
	public static final int TYPE_DATA_FILE = 4;

	private BasicDBObject _dbObject;
	private URL _url;
	private int _type;
	private ExtractListModel _listModel;
	private String _sourceConnName;
	private boolean _isPreSelected = true;
	private boolean _isExtractData;
	private boolean _isExtractMetaData = true;
	private boolean _isSelectedData;
	private boolean _isSelectedMetaData = true;
	private boolean _isSelectedFile = true;
	private boolean _isExistsSource = true;
	private URL _configUrl;
	private String _tableName;
	private String _where = "";
	private String _columns = "*";
	private ArrayList<String> _partitions;
	private boolean _isDataPrepared;
	private BasicDBObject _dbObjectForMetaData;
	private ImportProperties _importProperties = new ImportProperties();
	private List<ExtractScript> _scripts = new ArrayList<ExtractScript>();

	public ExtractObject(BasicDBObject dbObject) {
		this(dbObject, null);
	}

	/** A database object's entry. */
	public ExtractObject(BasicDBObject dbObject, ExtractListModel listModel) {
		_dbObject = dbObject;
		_type = TYPE_DBO;
		_listModel = listModel;
		_url = dbObject == null ? null : dbObject.getURL();
		_sourceConnName = dbObject == null ? null : dbObject.getConnectionName();
	}

	/** A file's entry (a script, unless set otherwise; a data file). */
	public ExtractObject(URL url, ExtractListModel listModel) {
		_url = url;
		_type = TYPE_DATA_FILE;
		_listModel = listModel;
		_isExtractMetaData = false;
		_isSelectedMetaData = false;
	}

	public BasicDBObject getDBObject() {
		return _dbObject;
	}

	/** The URL of the file, or of the database object. */
	public URL getUrl() {
		return _url;
	}

	/** The file of a data file's entry (chosen in the data import's dialog). */
	public void setUrl(URL url) {
		_url = url;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public boolean isTypeDBO() {
		return _type == TYPE_DBO;
	}

	public boolean isTypeScript() {
		return _type == TYPE_PRE_SCRIPT || _type == TYPE_POST_SCRIPT;
	}

	public boolean isTypeDataFile() {
		return _type == TYPE_DATA_FILE;
	}

	/** A data file of this machine (a file: URL). */
	public boolean isTypeDataFileLocal() {
		return isTypeDataFile() && _url != null && "file".equals(_url.getProtocol());
	}

	public ExtractListModel getListModel() {
		return _listModel;
	}

	public void setListModel(ExtractListModel listModel) {
		_listModel = listModel;
	}

	public String getSourceConnName() {
		return _sourceConnName;
	}

	public void setSourceConnName(String name) {
		_sourceConnName = name;
	}

	/** The user of the source connection (upper case unless asked as written), or null. */
	public String getSourceConnUser(boolean asWritten) {
		String user = null;
		try {
			java.sql.Connection conn = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(_sourceConnName);
			user = conn == null ? null : conn.getMetaData().getUserName();
		} catch (Exception e) {
			return null;
		}
		return user == null || asWritten ? user : user.toUpperCase();
	}

	public boolean isPreSelected() {
		return _isPreSelected;
	}

	public void isPreSelected(boolean selected) {
		_isPreSelected = selected;
	}

	public boolean isExtractData() {
		return _isExtractData;
	}

	public void isExtractData(boolean isExtractData) {
		_isExtractData = isExtractData;
	}

	public boolean isExtractMetaData() {
		return _isExtractMetaData;
	}

	public void isExtractMetaData(boolean isExtractMetaData) {
		_isExtractMetaData = isExtractMetaData;
	}

	public boolean isSelectedData() {
		return _isSelectedData;
	}

	public void isSelectedData(boolean selected) {
		_isSelectedData = selected;
	}

	public boolean isSelectedMetaData() {
		return _isSelectedMetaData;
	}

	public void isSelectedMetaData(boolean selected) {
		_isSelectedMetaData = selected;
	}

	public boolean isSelectedFile() {
		return _isSelectedFile;
	}

	public void isSelectedFile(boolean selected) {
		_isSelectedFile = selected;
	}

	public boolean isExistsSource() {
		return _isExistsSource;
	}

	public void isExistsSource(boolean exists) {
		_isExistsSource = exists;
	}

	public URL getConfigUrl() {
		return _configUrl;
	}

	public void setConfigUrl(URL url) {
		_configUrl = url;
	}

	/** The table a data file loads, or the object's name. */
	public String getTableName() {
		return _tableName != null || _dbObject == null ? _tableName : _dbObject.getObjectName();
	}

	public void setTableName(String name) {
		_tableName = name;
	}

	public String getWhere() {
		return _where;
	}

	public void setWhere(String where) {
		_where = where == null ? "" : where;
	}

	/** The select list of the object's rows: all columns unless some are chosen. */
	public String getColumns() {
		return _columns;
	}

	public void setColumns(String columns) {
		_columns = columns;
	}

	/** The query of the rows over the chosen columns. */
	public String getSqlForVisibleCols() {
		return "select " + _columns + " from \"" + _dbObject.getSchemaName().replace("\"", "\"\"") + "\".\""
				+ _dbObject.getObjectName().replace("\"", "\"\"") + "\"";
	}

	/** Whether the rows to read have been counted under the current where clause. */
	public boolean isDataPrepared() {
		return _isDataPrepared;
	}

	public void isDataPrepared(boolean prepared) {
		_isDataPrepared = prepared;
	}

	/** The partitions whose rows are read; none (or "*") for the whole table. */
	public ArrayList<String> getPartitions() {
		return _partitions;
	}

	public void setPartitions(ArrayList<String> partitions) {
		_partitions = partitions;
	}

	/** The table whose definition a data file's load creates. */
	public BasicDBObject getDBObjectForMetaData() {
		return _dbObjectForMetaData;
	}

	public void setDBObjectForMetaData(BasicDBObject dbObject) {
		_dbObjectForMetaData = dbObject;
	}

	/** The import settings of a data file (what the data wizard set). */
	public ImportProperties getImportProperties() {
		return _importProperties;
	}

	public void setImportProperties(ImportProperties properties) {
		_importProperties = properties;
	}

	public List<ExtractScript> getScripts() {
		return _scripts;
	}

	public void addScript(String path, String encoding, String execWhen, boolean selected) {
		_scripts.add(new ExtractScript(path, encoding, execWhen, selected));
	}

	public void addScript(String path, String encoding, int itemType, boolean selected) {
		addScript(path, encoding, String.valueOf(itemType), selected);
	}

	/** The script run as the item type, or null. */
	public ExtractScript getScript(int itemType) {
		for (ExtractScript script : _scripts) {
			if (script.getItemType() == itemType) {
				return script;
			}
		}
		return null;
	}

	/**
	 * Makes the entry what a deploy takes: only what is chosen of the object is extracted (its
	 * DDL, its data), and only the scripts included.
	 */
	public void convertToDest() {
		_isExtractMetaData = _isExtractMetaData && _isSelectedMetaData;
		_isExtractData = _isExtractData && _isSelectedData;
		List<ExtractScript> included = new ArrayList<ExtractScript>();
		for (ExtractScript script : _scripts) {
			if (script.isSelected()) {
				included.add(script);
			}
		}
		_scripts = included;
	}

	@Override
	public ExtractObject clone() {
		try {
			ExtractObject copy = (ExtractObject) super.clone();
			copy._scripts = new ArrayList<ExtractScript>(_scripts);
			copy._importProperties = (ImportProperties) _importProperties.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The entry as an element of a saved cart (read back by the cart's XML reader). */
	public String toXML(int indent) {
		String pad = "  ".repeat(indent);
		StringBuilder sb = new StringBuilder();
		if (isTypeDBO()) {
			sb.append(pad).append("<dbobject>\n");
			element(sb, pad, "objectconnection", _sourceConnName);
			element(sb, pad, "objecttype", _dbObject.getObjectType());
			element(sb, pad, "objectschema", _dbObject.getSchemaName());
			element(sb, pad, "objectname", _dbObject.getObjectName());
			element(sb, pad, "include", String.valueOf(_isPreSelected));
			element(sb, pad, "meta", String.valueOf(_isExtractMetaData));
			element(sb, pad, "data", String.valueOf(_isExtractData));
			element(sb, pad, "filter", _where);
			scriptsXML(sb, pad);
			sb.append(pad).append("</dbobject>\n");
		} else {
			sb.append(pad).append("<fileobject>\n");
			element(sb, pad, "filetype", String.valueOf(_type));
			element(sb, pad, "fileurl", _url == null ? "" : _url.toExternalForm());
			if (isTypeDataFile()) {
				element(sb, pad, "stateurl", _configUrl == null ? "" : _configUrl.toExternalForm());
				element(sb, pad, "objectname", _tableName);
				element(sb, pad, "include", String.valueOf(_isPreSelected));
				element(sb, pad, "meta", String.valueOf(_isExtractMetaData));
				element(sb, pad, "data", String.valueOf(_isExtractData));
			} else {
				element(sb, pad, "includefile", String.valueOf(_isSelectedFile));
			}
			scriptsXML(sb, pad);
			sb.append(pad).append("</fileobject>\n");
		}
		return sb.toString();
	}

	private void scriptsXML(StringBuilder sb, String pad) {
		if (_scripts.isEmpty()) {
			return;
		}
		sb.append(pad).append("  <scripts>\n");
		for (ExtractScript script : _scripts) {
			String p = pad + "    ";
			sb.append(p).append("<script>\n");
			element(sb, p, "execWhen", script.getExecWhen());
			// the cart's reader URL-decodes it, which takes a + for a space
			element(sb, p, "fileurl", script.getPath() == null ? "" : new java.io.File(script.getPath()).toURI().toString().replace("+", "%2B"));
			element(sb, p, "includefile", String.valueOf(script.isSelected()));
			element(sb, p, "encoding", script.getEncoding());
			sb.append(p).append("</script>\n");
		}
		sb.append(pad).append("  </scripts>\n");
	}

	private static void element(StringBuilder sb, String pad, String name, String value) {
		sb.append(pad).append("  <").append(name).append("><![CDATA[").append(value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>"))
				.append("]]></").append(name).append(">\n");
	}
}
