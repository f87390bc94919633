/*
 * Holds environment options for a listener configuration: a default web page, a document table
 * name, extension classes, a record-procedure flag and a Properties set of features. clone() is a
 * shallow copy, so the copy and the original share the same Properties object, and a change made
 * through either one is seen by both.
 */
package oracle.dbtools.listener.model;

import java.util.Properties;

public class ListenerEnvironmentSettings implements Cloneable {
	public void setDefaultWebPage(String value) {
		_defaultWebPage = value;
	}
	
	public String getDefaultWebPage() {
		return _defaultWebPage;
	}
	
	public void setDocTable(String value) {
		_docTable = value;
	}
	
	public String getDocTable() {
		return _docTable;
	}
	
	public void setExtensionClasses(String value) {
		_extensionClasses = value;
	}
	
	public String getExtensionClasses() {
		return _extensionClasses;
	}
	
	public void setRecordProcedure(boolean value) {
		_recordProcedure = value;
	}
	
	public boolean isRecordProcedure() {
		return _recordProcedure;
	}
	
	public void setFeatures(Properties value) {
		_features = value;
	}
	
	public Properties getFeatures() {
		return _features;
	}
	
	public  ListenerEnvironmentSettings clone() throws CloneNotSupportedException {
        return (ListenerEnvironmentSettings) super.clone();
	}

	/**
	 * The defaults apply only to new instances. extensionClasses and features stay null until they
	 * are set.
	 */
	private String _defaultWebPage = "apex"; //$NON-NLS-1$
	private String _docTable = "FLOWS_FILES.WWV_FLOW_FILE_OBJECTS$"; //$NON-NLS-1$
	private String _extensionClasses;
	private boolean _recordProcedure = false;
    private Properties _features;
}
