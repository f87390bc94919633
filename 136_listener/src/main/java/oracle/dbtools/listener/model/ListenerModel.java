/*
 * Serves as the root of one listener configuration. It holds one object for each settings section,
 * plus header data such as name, versions, user, id and timestamps, and it can hold a list of
 * child models. The constructor creates an empty instance of every section and records the tool
 * version and the current time. clone() builds a fresh model through the same constructor and then
 * copies the header fields and cloned sections into it.
 */
package oracle.dbtools.listener.model;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oracle.ide.Version;

public class ListenerModel implements Cloneable {
	public ListenerModel() {
		init();
	}
	
	
	/**
	 * After this runs, every section getter returns a non-null object unless a setter later passes
	 * null. The cache settings have no setter, so the instance created here is the only one the
	 * model ever holds.
	 */
	private void init() {
			
		_connSettings = new ListenerConnectionSettings();
		_urlMappings = new ListenerURLMappings();
		_securitySettings = new ListenerSecuritySettings();
		_procedureSettings = new ListenerProcedureSettings();
		_environSettings = new ListenerEnvironmentSettings();
		_reportSettings = new ListenerReportSettings();
		_reportData = new ListenerReportData();
		_cacheSettings = new ListenerCacheSettings();
		
		// The tool version comes from Version.VER_FULL, and the modification time is set to the
		// moment of construction.
		_sqlDevVersion = Version.VER_FULL;
		_lastModified = Calendar.getInstance().getTime();
	}
	
	public void setName(String value) {
		_name = value;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setDescription(String value) {
		_description = value;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public void setListenerVersion(String value) {
		_listenerVersion = value;
	}
	
	public String getListenerVersion() {
		return _listenerVersion;
	}
	
	public void setSqlDevVersion(String value) {
		_sqlDevVersion = value;
	}
	
	public String getSqlDevVersion() {
		return _sqlDevVersion;
	}
	
	public void setUser(String value) {
		_user = value;
	}
	
	public String getUser() {
		return _user;
	}
	
	/**
	 * The id is a primitive, so it reads 0 until it is set.
	 */
	public void setID(int value) {
		_id = value;
	}
	
	public int getID() {
		return _id;
	}
	
	public void setLastModified(Date value) {
		_lastModified = value;
	}
	
	public Date getLastModified() {
		return _lastModified;
	}
	
	public void setConfigPath(String value) {
		_configPath = value;
	}
	
	public String getConfigPath() {
		return _configPath;
	}
	
	public void setChildren(List<ListenerModel> value) {
		_children = value;
	}
	
 	/**
 	 * Returns null until setChildren is called. Callers that only need to test for children can
 	 * use hasChildren, which needs no null check.
 	 */
 	public List<ListenerModel> getChildren() {
		return _children;
	}
 	
 	public boolean hasChildren() {
 		// A null list and an empty list both give false; for example, setChildren(new
 		// ArrayList<>()) still reports no children.
 		return (_children != null && _children.size() > 0);
 	}
	
 	public void setConnectionSettings(ListenerConnectionSettings value) {
		_connSettings = value;
	}
	
	public ListenerConnectionSettings getConnectionSettings() {
		return _connSettings;
	}
	
	public void setUrlMappings(ListenerURLMappings value) {
		_urlMappings = value;
	}
	
	public ListenerURLMappings getUrlMappings() {
		return _urlMappings;
	}

	public void setSecuritySettings(ListenerSecuritySettings value) {
		_securitySettings = value;
	}
	
	public ListenerSecuritySettings getSecuritySettings() {
		return _securitySettings;
	}
	
	public void setProcedureSettings(ListenerProcedureSettings value) {
		_procedureSettings = value;
	}
	
	public ListenerProcedureSettings getProcedureSettings() {
		return _procedureSettings;
	}
	
	public void setReportSettings(ListenerReportSettings value) {
		_reportSettings = value;
	}
	
	public ListenerReportSettings getReportSettings() {
		return _reportSettings;
	}
	
	public void setEnvironmentSettings(ListenerEnvironmentSettings value) {
		_environSettings = value;
	}
	
	public ListenerEnvironmentSettings getEnvironmentSettings() {
		return _environSettings;
	}
	
	/**
	 * There is no setter. Changes to the cache settings go through the returned object, which is
	 * why clone() copies the directory into the instance the new model already owns.
	 */
	public ListenerCacheSettings getCacheSettings() {
		return _cacheSettings;
	}
	
	public void setReportData(ListenerReportData value) {
		_reportData = value;
	}
	
	public ListenerReportData getReportData() {
		return _reportData;
	}
	
	public  ListenerModel clone() throws CloneNotSupportedException {
		// Fields not copied below keep the values from init() or their defaults. These are name,
		// description, id, config path, children and report data. Report data stays a new empty
		// instance, and the other five stay null or 0. The cache settings have no clone: their
		// directory is copied into the clone's own instance.
		ListenerModel clone = new ListenerModel();
		
		// The same Date object is passed, not a copy, so the clone and this model share one Date
		// instance.
		clone.setLastModified(getLastModified());
		clone.setListenerVersion(getListenerVersion());
		clone.setSqlDevVersion(getSqlDevVersion());
		clone.setUser(getUser());
		// A CloneNotSupportedException thrown by any section's clone() passes straight out of this
		// method, and the partly filled clone is discarded.
		clone.setConnectionSettings(getConnectionSettings().clone());
		clone.setEnvironmentSettings(getEnvironmentSettings().clone());
		clone.setProcedureSettings(getProcedureSettings().clone());
		clone.setReportSettings(getReportSettings().clone());
		clone.setSecuritySettings(getSecuritySettings().clone());
		clone.setUrlMappings(getUrlMappings().clone());
		clone.getCacheSettings().setDirectory(getCacheSettings().getDirectory());
		
		return clone;
	}
	
	private ListenerConnectionSettings _connSettings;
	private ListenerURLMappings _urlMappings;
	private ListenerSecuritySettings _securitySettings;
	private ListenerProcedureSettings _procedureSettings;
	private ListenerReportSettings _reportSettings;
	private ListenerEnvironmentSettings _environSettings;
	private ListenerReportData _reportData;
	private ListenerCacheSettings _cacheSettings;
	
	private String _name;
	private String _description;
	private String _listenerVersion;
	private String _sqlDevVersion;
	private String _user;
	private int _id;
    private Date _lastModified;
	private List<ListenerModel> _children;

	private String _configPath;
}
