/*
 * Holds the settings of one export run as plain fields with getters and setters: the data, DDL and
 * target formats, the objects to take (a list model or a plain list of extract objects), the
 * destination connection and schema, and the cloud storage location, credential and load method a
 * deploy uses. Nothing is checked on the way in. Every field but the service type and the source
 * list starts as null, zero or false.
 */
package oracle.dbtools.export.service;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.utils.IToolRunMode;

/** The parameters of an export run: what it takes, how it writes and where. */
public class ExportParms {
	/**
	 * The formats are held by reference, so a change made through a returned DDLFormat,
	 * TargetFormat or data format shows in these parameters too.
	 */
	private ExtractDataFormat _dataFormat;
	private DDLFormat _ddlFormat;
	private String _destConnName;
	private String _destSchema;
	private ExtractListModel _listModel;
	private String _name;
	private TargetFormat _targetFormat;
	/**
	 * Kept apart from the TargetFormat's own save-as settings: setting these does not change the
	 * target format, nor the reverse.
	 */
	private String _saveAs;
	private int _saveAsType;
	private ExportServiceType _serviceType = ExportServiceType.STANDARD;
	private boolean _isLogTimings;
	private IToolRunMode _toolRunMode;
	/**
	 * Starts as an empty list, so the getter gives no null before a setter runs.
	 */
	private List<ExtractObject> _sourceExtractObjects = new ArrayList<ExtractObject>();
	private String _cloudStgLocation;
	private String _credential;
	/**
	 * Zero until set.
	 */
	private int _loadMethod;

	/** The entries exported (a cart's), when no list model is given. */
	public List<ExtractObject> getSourceExtractObjectList() {
		return _sourceExtractObjects;
	}

	public void setSourceExtractObjectList(List<ExtractObject> objects) {
		// Replaces the list itself rather than its contents, and accepts null.
		_sourceExtractObjects = objects;
	}

	/** The cloud storage URL a deploy uploads to. */
	public String getCloudStgLocation() {
		return _cloudStgLocation;
	}

	public void setCloudStgLocation(String location) {
		_cloudStgLocation = location;
	}

	/** The database credential that signs for the cloud storage. */
	public String getCredential() {
		return _credential;
	}

	public void setCredential(String credential) {
		_credential = credential;
	}

	/** How a deploy loads data (auto, cloud load, insert). */
	public int getLoadMethod() {
		return _loadMethod;
	}

	public void setLoadMethod(int method) {
		_loadMethod = method;
	}

	public ExtractDataFormat getDataFormat() {
		return _dataFormat;
	}

	public void setDataFormat(ExtractDataFormat dataFormat) {
		_dataFormat = dataFormat;
	}

	public DDLFormat getDDLFormat() {
		return _ddlFormat;
	}

	public void setDDLFormat(DDLFormat ddlFormat) {
		_ddlFormat = ddlFormat;
	}

	public String getDestConnName() {
		return _destConnName;
	}

	public void setDestConnName(String name) {
		_destConnName = name;
	}

	public String getDestSchema() {
		return _destSchema;
	}

	public void setDestSchema(String schema) {
		_destSchema = schema;
	}

	public ExtractListModel getListModel() {
		return _listModel;
	}

	public void setListModel(ExtractListModel listModel) {
		_listModel = listModel;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public TargetFormat getTargetFormat() {
		return _targetFormat;
	}

	public void setTargetFormat(TargetFormat targetFormat) {
		_targetFormat = targetFormat;
	}

	public String getSaveAs() {
		return _saveAs;
	}

	public void setSaveAs(String saveAs) {
		_saveAs = saveAs;
	}

	public int getSaveAsType() {
		return _saveAsType;
	}

	public void setSaveAsType(int type) {
		_saveAsType = type;
	}

	public ExportServiceType getServiceType() {
		return _serviceType;
	}

	public void setServiceType(ExportServiceType type) {
		_serviceType = type;
	}

	public boolean isLogTimings() {
		return _isLogTimings;
	}

	/**
	 * The setter of the timings flag, overloading the getter's name.
	 */
	public void isLogTimings(boolean isLogTimings) {
		_isLogTimings = isLogTimings;
	}

	public IToolRunMode getToolRunMode() {
		return _toolRunMode;
	}

	public void setToolRunMode(IToolRunMode toolRunMode) {
		_toolRunMode = toolRunMode;
	}
}
