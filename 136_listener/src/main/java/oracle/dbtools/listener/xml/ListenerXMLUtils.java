/*
 * Builds XML text from listener model objects: a Java properties document holding either global
 * settings or one child pool's connection settings, and a pool-config document listing each
 * child's URL patterns. Each public method calls init to choose the model to write and the parent
 * to compare it against. The format methods then fill a sorted key/value map, and formatEntries
 * writes that map after the header; the buffer is returned as a string. In global mode many values
 * are written only when they differ from the defaults in ListenerXMLConstants, while in child mode
 * a value is written only when it differs from the parent's, so a child document holds just its
 * overrides. Properties passed in that these methods do not manage are copied into the map so they
 * survive a save.
 */
package oracle.dbtools.listener.xml;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerEnvironmentSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerProcedureSettings;
import oracle.dbtools.listener.model.ListenerReportSettings;
import oracle.dbtools.listener.model.ListenerSecuritySettings;
import oracle.dbtools.listener.model.ListenerURLMappings;
import oracle.ide.ProductInformation;
import oracle.ide.Version;

/**
 * Listener XML settings utilities class that provides XML formatting capabilities
 */
public class ListenerXMLUtils {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ListenerXMLUtils _xmlUtil = null;
	/**
	 * The model whose values are written: the child when one is given, otherwise the top-level
	 * model.
	 */
	private ListenerModel _model;
	/**
	 * Baseline for child mode; null means global mode, which is what isGlobal tests.
	 */
	private ListenerModel _parentModel;
    /**
     * Output buffer, replaced by init at each public call; content goes in as header, then
     * entries, then closing tag.
     */
    private StringBuilder _xmlFormat;
    /**
     * A TreeMap, so formatEntries writes keys in ascending order, e.g. "db.connectionType" before
     * "jdbc.DriverType"; a later put on the same key replaces the earlier value.
     */
    private Map<String, String> _settingsMap;

    /**
     * Every public method works through this one instance's fields, which its own init call
     * resets, so each returned string reflects only that call.
     */
    public static ListenerXMLUtils getInstance() {
        if(_xmlUtil == null) {
            _xmlUtil = new  ListenerXMLUtils();
        }

        return _xmlUtil;
    }

    /*
     * Returns the XML document (as a String) holding the settings of the given model.
     */
    public String formatSettingsToXML(ListenerModel model, ListenerModel childModel, Properties props) {
        // Computed from the arguments before init, because init moves childModel into _model;
        // global only when a model is given without a child, otherwise the child branch runs.
        boolean isGlobal = model != null && childModel == null;
        init(model, childModel);
        xmlDeclaration();
        if(isGlobal) {
            // On the global path formatConnections writes the address keys unconditionally and
            // never reaches its user switch, so the empty userType adds no username or password.
            formatConnections("");
            formatJDBC();
            formatSecurity();
            formatProcessingProcedures();
            formatEnvironment();
            formatExcel();
            formatSQLDev();
            // Runs after the format methods; only keys unknown to SUPPORTED_PROPERTIES are added,
            // so it cannot replace a value set above.
            preserveUnsupportedSettingsProperties(props);
        }
        else {
            // A child pool document carries the gateway user's credentials under db.username and
            // db.password.
            formatConnections("GATEWAY_USER");
            formatJDBC();
            preserveUnsupportedRESTProperties(props);
        }
        // Entries are written only after every put, so each key appears once and in sorted order.
        formatEntries(_settingsMap, false);
        endTag("properties");
        return getFormattedXMLSettings();
    }

    /**
     * Produces the same document as the child branch of formatSettingsToXML, except that the
     * caller's type chooses which credential pair is written.
     */
    public String formatRESTUserToXML(ListenerModel model, ListenerModel childModel, String type, Properties props) { 
    	init(model, childModel);
        formatUserToXML(childModel, type, props);
        return getFormattedXMLSettings();
    }

    /**
     * Returns an empty string when no child has any URL pattern.
     */
    public String formatURLMappingsToXML(ListenerModel model) {
    	 init(model, null);
         formatURLMappings(model);
         return getFormattedXMLSettings();
    }

    // initialize all the necessary data for creating XML document
    private void init(ListenerModel model, ListenerModel childModel) {
    	// With a child, the child is written and the given model becomes the comparison baseline.
    	if(childModel == null) {
    		_model = model;
    		_parentModel = null;
    	}
    	else {
    		_model = childModel;
    		_parentModel = model;
    	}

    	// A fresh buffer and map per call keep entries from an earlier document out of this one.
    	_xmlFormat = new StringBuilder();
    	_settingsMap = new TreeMap<String, String>();
    }

    private void formatConnections(String userType) {
    	ListenerConnectionSettings conn = _model.getConnectionSettings();
    	ListenerConnectionSettings parentConn = _parentModel == null ? null : _parentModel.getConnectionSettings();
    	// The connection type selects which address keys follow.
    	String connType = conn.getConnectionType().getType();
	
    	if(isGlobal(_parentModel)) { // always add properties
    		_settingsMap.put("db.connectionType", connType);
    		// A type other than the three cases writes only db.connectionType.
    		switch (connType) {
	        	case "basic":
	        		_settingsMap.put("db.hostname", conn.getHost());
	        		_settingsMap.put("db.port", conn.getPort());
	        		
	        		// Service name takes precedence over SID: when both are set, only
	        		// db.servicename is written.
	        		if(!isEmpty(conn.getServiceName())) {
	        			_settingsMap.put("db.servicename", conn.getServiceName());
	        		}
	        		else if (!isEmpty(conn.getSid())) {
	        			_settingsMap.put("db.sid", conn.getSid());
	        		}
	        		break;
	        	case "tns":
	        		_settingsMap.put("db.tnsAliasName", conn.getTNSAliasName());
	        		_settingsMap.put("db.tnsDirectory", conn.getTNSDirectory());
	        		break;
	        	case "customurl":
	        		_settingsMap.put("db.customURL", conn.getCustomJDBCURL());
	        		break;
	        }
    	}
    	else {
	        // Child mode writes a key only when it differs from the parent after trimming; e.g.
	        // parent port "1521" and child "1521" omits db.port, while child "1522" writes it.
	        if(acceptValue(parentConn.getConnectionType().getType(), connType)) {
	        	_settingsMap.put("db.connectionType", connType);
	        }
	
	        switch (connType) {
	        	case "basic":
	        		if(acceptValue(parentConn.getHost(), conn.getHost())) {
	        			_settingsMap.put("db.hostname", conn.getHost());
	        		}
	        		
	        		if(acceptValue(parentConn.getPort(), conn.getPort())) {
	        			_settingsMap.put("db.port", conn.getPort());
	        		}
	
	        		// Service name versus SID is decided from the child's values alone, and only
	        		// then compared with the parent.
	        		if(!isEmpty(conn.getServiceName())) {
	        			if(acceptValue(parentConn.getServiceName(), conn.getServiceName())) {
	        				_settingsMap.put("db.servicename", conn.getServiceName());
	        			}
	        		}
	        		else if (!isEmpty(conn.getSid())) {
	        			if(acceptValue(parentConn.getSid(), conn.getSid())) {
	        				_settingsMap.put("db.sid", conn.getSid());
	        			}		
	        		}
	        		break;
	        	case "tns":
	        		if(acceptValue(parentConn.getTNSAliasName(), conn.getTNSAliasName()))
	        			_settingsMap.put("db.tnsAliasName", conn.getTNSAliasName());
	        		
	        		if(acceptValue(parentConn.getTNSDirectory(), conn.getTNSDirectory()))
	        			_settingsMap.put("db.tnsDirectory", conn.getTNSDirectory());
	        		break;
	        	case "customurl":
	        		if(acceptValue(parentConn.getCustomJDBCURL(), conn.getCustomJDBCURL()))
	        			_settingsMap.put("db.customURL", conn.getCustomJDBCURL());
	        		break;
	        }

	        String user = null, password = null;
	        // Upper-casing lets "gateway_user" match as well; any other type leaves user and
	        // password null, so neither key is written.
	        switch(userType.toUpperCase()) {
	        	case "ORDS_PUBLIC_USER":
	        		user = conn.getPublicUsername();
	        		password = conn.getPublicPassword();
	        		break;
	        	case "APEX_REST_PUBLIC_USER":
	        		user = conn.getRestUserName();
	        		password = conn.getRestPassword();
	        		break;
	        	case "APEX_LISTENER":
	        		user = conn.getListenerUsername();
	        		password = conn.getListenerPassword();
	        		break;
	        	case "GATEWAY_USER":
	        		user = conn.getUserName();
	        		password = conn.getPassword();
	        		break;
	        }
	
	        // Credentials are written whenever they are non-empty, without comparing them to the
	        // parent.
	        if(!isEmpty(user)) {
	            _settingsMap.put("db.username", user);
	        }
	
	        if(!isEmpty(password)) {
	            // convertValue encodes the password behind an "@" prefix and leaves
	            // already-prefixed values alone, so re-saving does not encode twice.
	            _settingsMap.put("db.password", convertValue(password));
	        }
    	}
    }

    private void formatJDBC() {
    	ListenerConnectionSettings conn = _model.getConnectionSettings();
    	ListenerConnectionSettings parentConn = _parentModel == null ? null : _parentModel.getConnectionSettings();

    	String jdbcDriver = conn.getJDBCDriver().getType();
    	// Numbers become strings so they can be compared with the default strings from
    	// SUPPORTED_PROPERTIES.
    	String initialPoolSize = Integer.toString(conn.getInitialPoolSize());
    	String minNumConn = Integer.toString(conn.getMinimumConnections());
    	String maxNumConn = Integer.toString(conn.getMaximumConnections());
    	String maxStmtLimit = Integer.toString(conn.getMaximumStatements());
    	String inactivityTimeout = Integer.toString(conn.getInactivityTimeout());
    	String abandonedConnTimeout = Integer.toString(conn.getAbandonedConnectionTimeout());

    	if(isGlobal(_parentModel)) {
            // Global mode writes each JDBC key only when it differs from its default; a key with
            // no default is compared with "" and so is always written.
            if(!jdbcDriver.equals(getDefaultValue("jdbc.DriverType")))
                _settingsMap.put("jdbc.DriverType", jdbcDriver);
            if(!initialPoolSize.equals(getDefaultValue("jdbc.InitialLimit")))
                _settingsMap.put("jdbc.InitialLimit", initialPoolSize);
            if(!minNumConn.equals(getDefaultValue("jdbc.MinLimit")))
                _settingsMap.put("jdbc.MinLimit", minNumConn);
            if(!maxNumConn.equals(getDefaultValue("jdbc.MaxLimit")))
                _settingsMap.put("jdbc.MaxLimit", maxNumConn);
            if(!maxStmtLimit.equals(getDefaultValue("jdbc.MaxStatementsLimit")))
                _settingsMap.put("jdbc.MaxStatementsLimit", maxStmtLimit);
            if(!inactivityTimeout.equals(getDefaultValue("jdbc.InactivityTimeout")))
                _settingsMap.put("jdbc.InactivityTimeout", inactivityTimeout);
            // The abandoned-connection timeout is stored under the jdbc.statementTimeout key.
            if(!abandonedConnTimeout.equals(getDefaultValue("jdbc.statementTimeout")))
                _settingsMap.put("jdbc.statementTimeout", abandonedConnTimeout);
    	}
    	else {
    		// Child mode compares against the parent instead; the numeric settings below use the
    		// int overload of acceptValue.
    		if(acceptValue(parentConn.getJDBCDriver().getType(), conn.getJDBCDriver().getType()))
    			_settingsMap.put("jdbc.DriverType", jdbcDriver);

    		if(acceptValue(parentConn.getInitialPoolSize(), conn.getInitialPoolSize()))
    			_settingsMap.put("jdbc.InitialLimit", initialPoolSize);

    		if(acceptValue(parentConn.getMinimumConnections(), conn.getMinimumConnections()))
    			_settingsMap.put("jdbc.MinLimit", minNumConn);

    		if(acceptValue(parentConn.getMaximumConnections(), conn.getMaximumConnections()))
    			_settingsMap.put("jdbc.MaxLimit", maxNumConn);

    		if(acceptValue(parentConn.getMaximumStatements(), conn.getMaximumStatements()))
    			_settingsMap.put("jdbc.MaxStatementsLimit", maxStmtLimit);

    		if(acceptValue(parentConn.getInactivityTimeout(), conn.getInactivityTimeout()))
    			_settingsMap.put("jdbc.InactivityTimeout", inactivityTimeout);

    		if(acceptValue(parentConn.getAbandonedConnectionTimeout(), conn.getAbandonedConnectionTimeout()))
    			_settingsMap.put("jdbc.statementTimeout", abandonedConnTimeout);
    	}
    }

    private void formatSecurity() {
    	ListenerSecuritySettings sec = _model.getSecuritySettings();
    	ListenerSecuritySettings parentSec = _parentModel == null ? null : _parentModel.getSecuritySettings();
    	
    	// security rules (global only)
    	if(isGlobal(_parentModel)) { 
    		// Lists are joined with commas; an empty or null list gives "" and the key is left
    		// out.
    		String formatted = getCommaDelimited(sec.getAllowedProcedures());
    		if(!isEmpty(formatted))
    			_settingsMap.put("security.inclusionList", formatted);
    		
    		formatted = getCommaDelimited(sec.getBlockedProcedures());
    		if(!isEmpty(formatted))
    			_settingsMap.put("security.exclusionList", formatted);
    		
    		String defaultVal = getDefaultValue("security.disableDefaultExclusionList");
    		formatted = Boolean.toString(sec.isDisableExclusionList());
    		// Booleans become "true"/"false" and are written only when they differ from the
    		// default text.
    		if(!formatted.equals(defaultVal))
    			_settingsMap.put("security.disableDefaultExclusionList", formatted);
    		
    		defaultVal = getDefaultValue("security.maxEntries");
    		formatted = Integer.toString(sec.getMaximumCacheEntries());
    		if(!formatted.equals(defaultVal))
    			_settingsMap.put("security.maxEntries", formatted);
    		
    		defaultVal = getDefaultValue("security.verifySSL");
    		formatted = Boolean.toString(sec.isVerifySSLRequests());
    		if(!formatted.equals(defaultVal))
    			_settingsMap.put("security.verifySSL", formatted);
		
	    	// The function type is written only together with a non-empty validation function.
	    	if(!isEmpty(sec.getValidationFunction())) {
		        _settingsMap.put("security.validationFunctionType", sec.getValidationFunctionType().getValue());
		        formatted = sec.getValidationFunction();
		        _settingsMap.put("security.requestValidationFunction", formatted);
	        }			
	    	// ICAP keys need both port and server; if either is empty, neither is written.
	    	if(!isEmpty(sec.getICAPPort()) && !isEmpty(sec.getICAPServer())) {
	    		_settingsMap.put("icap.port", sec.getICAPPort());
	    		_settingsMap.put("icap.server", sec.getICAPServer());
			}
    	}
    	else {
    		// Child mode compares only the validation function; the type is written with it, so a
    		// changed type with an unchanged function is not written.
    		if(acceptValue(parentSec.getValidationFunction(), sec.getValidationFunction())) {
                _settingsMap.put("security.validationFunctionType", sec.getValidationFunctionType().getValue());
                String formatted = sec.getValidationFunction();
                _settingsMap.put("security.requestValidationFunction", formatted);
            }
    	}
    }
    
    private void formatEnvironment() {
    	ListenerEnvironmentSettings env = _model.getEnvironmentSettings();
    	ListenerEnvironmentSettings parentEnv = _parentModel == null ? null : _parentModel.getEnvironmentSettings();

    	String defaultPage = env.getDefaultWebPage();
    	String docTable = env.getDocTable();

    	if(isGlobal(_parentModel)) {
    		Properties features = env.getFeatures();
    		
	        if(features != null) {
	        	// Example: sdw "true", restEnabledSql "true", databaseApi "false" falls to the
	        	// third branch, which writes only restEnabledSql.active and drops feature.sdw.
	        	String sdw = features.getProperty("feature.sdw");
	        	String restEnabledSql = features.getProperty("restEnabledSql.active");
	        	String databaseApi = features.getProperty("database.api.enabled");
	        	
	        	// Feature flags are written only when they are exactly "true", or both "false" (the
	        	// none option). feature.sdw is written only together with both of the other two
	        	// flags; any other value is dropped.
	        	if("true".equals(sdw) && "true".equals(restEnabledSql) && "true".equals(databaseApi)) {
	                _settingsMap.put("feature.sdw", sdw);
	                _settingsMap.put("restEnabledSql.active", restEnabledSql);
	                _settingsMap.put("database.api.enabled", databaseApi);
	        	}
	        	else if("true".equals(restEnabledSql) && "true".equals(databaseApi)) {
	                _settingsMap.put("restEnabledSql.active", restEnabledSql);
	                _settingsMap.put("database.api.enabled", databaseApi);
	        	}
	        	else if ("true".equals(restEnabledSql))
	                _settingsMap.put("restEnabledSql.active", restEnabledSql);
	            else if ("true".equals(databaseApi))
	                _settingsMap.put("database.api.enabled", databaseApi);
	            else if ("false".equals(restEnabledSql) && "false".equals(databaseApi)) {
	                _settingsMap.put("restEnabledSql.active", restEnabledSql);
	                _settingsMap.put("database.api.enabled", databaseApi);
	            }
	        }
	        
	        // The default page is written only when it is set and differs from the default.
	        if(!isEmpty(defaultPage) && !defaultPage.equals(getDefaultValue("misc.defaultPage"))) {
	            _settingsMap.put("misc.defaultPage", env.getDefaultWebPage());
	        }
	        
	        // The doc table is written under both owa.docTable and apex.docTable.
	        if(!isEmpty(docTable) && !docTable.equals(getDefaultValue("owa.docTable"))) {
	        	_settingsMap.put("owa.docTable", docTable);
	        	_settingsMap.put("apex.docTable", docTable);
	        }
		        
	        if(!isEmpty(env.getExtensionClasses()))
	        	_settingsMap.put("apex.extensions", env.getExtensionClasses());
	
	        if(!Boolean.toString(env.isRecordProcedure()).equals(getDefaultValue("log.procedure"))) {
	            _settingsMap.put("log.procedure", Boolean.toString(env.isRecordProcedure()));
	        }			
			
			// Report settings are also written in this global branch, each left out when it
			// matches its default.
			ListenerReportSettings rs = _model.getReportSettings();
		
			String formatted = Boolean.toString(rs.isDisplayErrorMessages());
			if(!formatted.equals(getDefaultValue("debug.printDebugToScreen")))
				_settingsMap.put("debug.printDebugToScreen", formatted);
			
			formatted = Boolean.toString(rs.isKeepErrorMessages());
			if(!formatted.equals(getDefaultValue("error.keepErrorMessages")))
				_settingsMap.put("error.keepErrorMessages", formatted);
			
			formatted = Boolean.toString(rs.isLogging());
			if(!formatted.equals(getDefaultValue("log.logging")))
				_settingsMap.put("log.logging", formatted);
			
			formatted = Boolean.toString(rs.isReporting());
			if(!formatted.equals(getDefaultValue("status.statistics")))
	        	_settingsMap.put("status.statistics", formatted);
    	}
    	else {
	        // A difference is enough, so a child with an empty default page under a parent with a
	        // non-empty one writes an empty value, which formatEntry renders as a self-closing
	        // entry.
	        if(acceptValue(parentEnv.getDefaultWebPage(), defaultPage)) {
	            _settingsMap.put("misc.defaultPage", defaultPage);
	        }			        
	        if(acceptValue(parentEnv.getDocTable(), env.getDocTable())) {
	            _settingsMap.put("owa.docTable", docTable);
	            _settingsMap.put("apex.docTable", docTable);
	        }
    	}
    }
    
    private void formatProcessingProcedures() {
    	ListenerProcedureSettings proc = _model.getProcedureSettings();
    	ListenerProcedureSettings parentProc = _parentModel == null ? null : _parentModel.getProcedureSettings();
    	
    	// Lists are joined before comparison, so the same procedures in a different order count as
    	// a change: [a,b] versus [b,a].
    	String preProcess = getCommaDelimited(proc.getPreProcessProcedures());    	
    	String postProcess = getCommaDelimited(proc.getPostProcessProcedures());
    	
    	if(isGlobal(_parentModel)) {
    		if(!isEmpty(preProcess))    	
    			_settingsMap.put("procedure.preProcess", preProcess);
    		
    		if(!isEmpty(postProcess))
    			_settingsMap.put("procedure.postProcess", postProcess);
    	}
    	else {
	    	if(acceptValue(getCommaDelimited(parentProc.getPreProcessProcedures()), preProcess)) {
	            _settingsMap.put("procedure.preProcess", preProcess);
	        }
	
	        if(acceptValue(getCommaDelimited(parentProc.getPostProcessProcedures()), postProcess)) {
	            _settingsMap.put("procedure.postProcess", postProcess);
	        }
    	}
    }
    
    private void formatExcel() {
    	ListenerReportSettings report = _model.getReportSettings();
        // Excel settings are global only and written only when true; false leaves the keys absent.
        if(isGlobal(_parentModel)) {
	        if(report.isCreateCollectionFromExcelFile()) {
	            _settingsMap.put("apex.excel2collection", Boolean.toString(report.isCreateCollectionFromExcelFile()));	
	                
	            // One-collection takes precedence; useSheetName is written only when
	            // one-collection is off. The collection name is written with one-collection even
	            // when it is empty.
	            if(report.isPutWorkSheetsInOneCollection()) {
	                _settingsMap.put("apex.excel2collection.onecollection", Boolean.toString(report.isPutWorkSheetsInOneCollection()));
	                _settingsMap.put("apex.excel2collection.name", report.getCollectionName());
	            }
	            else if (report.isUseWorkSheetNameAsCollectionName()) {
	                _settingsMap.put("apex.excel2collection.useSheetName", Boolean.toString(report.isUseWorkSheetNameAsCollectionName()));
	           }
	        }
        }
    }

    private void formatSQLDev() {
        // Its own global check; formatSettingsToXML calls this only on the global path, so the
        // version is written there.
        boolean isGlobal = _parentModel == null;
        // Name and description are written even when null or empty, giving self-closing entries.
        _settingsMap.put("sqldev.name", _model.getName());
        _settingsMap.put("sqldev.description", _model.getDescription());

        if(isGlobal) {
            _settingsMap.put("sqldev.version", _model.getSqlDevVersion());
        }
    }

    private void formatUserToXML(ListenerModel model, String userType, Properties props) {
    	// Writes a complete properties document: header, connection and JDBC entries, copied
    	// properties, then the closing tag.
    	xmlDeclaration();
        formatConnections(userType);
        formatJDBC();
        preserveUnsupportedRESTProperties(props);
        formatEntries(_settingsMap, false);
        endTag("properties");
    }

    private boolean isEmpty(String field) {
        // Whitespace-only text such as "  " counts as empty.
        if(field == null || field.isEmpty() || field.trim().length() == 0)
            return true;
        return false;
    }

    private void formatURLMappings(ListenerModel model) {
    	// The order of the children sets the order of the pool elements.
    	List<ListenerModel> children = model.getChildren();
    	for (ListenerModel child: children) {
    		String name = child.getName();
    		ListenerURLMappings mappings = child.getUrlMappings();
    		List<ListenerURLMappings.URLPattern> urlPatterns = mappings.getURLPatterns();
    		// A child without patterns adds nothing.
    		if(urlPatterns != null) {
	    		for(ListenerURLMappings.URLPattern p : urlPatterns) {
	    			// Attribute values are escaped, so a quote, an ampersand or a < (a pattern's named
	    			// group) in a name or pattern reads back as written.
	    			_xmlFormat.append("   ").append("<pool name=\"").append(convertXMLReservedCharacters(name)).append("\"\n");
	    			// The rule type's text is used as the attribute name, and the pattern is its
	    			// value.
	    			_xmlFormat.append("      ").append(p.getRuleType().getType()).append("=\"").append(convertXMLReservedCharacters(p.getURLPattern())).append("\"");
	    			if(!isEmpty(p.getSchema())) {
	    				_xmlFormat.append(" schema-name=\"").append(convertXMLReservedCharacters(p.getSchema())).append("\"");
	    			}
	    			if(!isEmpty(p.getWorkspace())) {
	    				_xmlFormat.append(" workspace-id=\"").append(convertXMLReservedCharacters(p.getWorkspace())).append("\"");
	    			}
	    			if(!isEmpty(p.getUpdated())) {
	    				_xmlFormat.append(" updated=\"").append(p.getUpdated()).append("\"");
	    			}
	    			_xmlFormat.append("/>\n");
	    		}
    		}
    	}
    	
    	// The wrapper is added only when at least one pool element was written. The map is still
    	// empty from init here, so formatEntries appends nothing.
    	if(_xmlFormat != null && _xmlFormat.length() > 0) {
    		_xmlFormat.insert(0, "<pool-config xmlns=\"http://xmlns.oracle.com/apex/pool-config\">\n");
    		_xmlFormat.append("</pool-config>");
    		formatEntries(_settingsMap, true);
    	}
    }
        
    private void xmlDeclaration() {
    	// The DOCTYPE names the Java properties DTD, the format that Properties.loadFromXML reads.
    	_xmlFormat.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        _xmlFormat.append("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n");
        _xmlFormat.append("<properties>\n");
        // The comment records the save time and the product name and version.
        _xmlFormat.append("<comment>Saved on ").append(new Date()).append(" - ").append(getProductNameVersion());
        _xmlFormat.append("</comment>").append("\n");
    }

    private void endTag(String entryTag) {
    	_xmlFormat.append("</").append(entryTag).append(">");
    }

    // true when the value differs from the existing one (ignoring surrounding whitespace)
    private boolean acceptValue(String existingValue, String actualValue) {
        // Null is treated as "", so null against "" or "  " counts as unchanged and returns false.
        String existing = existingValue == null ? "" : existingValue.trim();
        String actual = actualValue == null ? "" : actualValue.trim();

        if(existing.equals(actual)) {
            return false;
        }
        return true;
    }

    private boolean acceptValue(int existingValue, int actualValue)  {
        // Overload for pool sizes, limits and timeouts: any difference returns true, with no
        // trimming involved.
        return actualValue != existingValue ? true : false;
    }
    
    private void formatEntries(Map<String, String> hash, boolean includeWhiteSpace) {
    	if(hash != null && !hash.isEmpty()) {	
        	Set<String> sorted = hash.keySet();
        	// A TreeMap key set iterates in ascending key order.
        	for (String key: sorted) {
        		String value = hash.get(key);
        		String current = formatEntry(key, value);
        		_xmlFormat.append(current);
        	}
        	
        	// Only the pool-config path asks for the trailing newline.
        	if(includeWhiteSpace) {
        		_xmlFormat.append("\n");
        	}
        }
    }

    private String formatEntry(String key, String value){
    	StringBuilder sb = new StringBuilder();
    	sb.append("<entry key=\"").append(key).append("\"");
    	
    	// A null or empty value becomes <entry key="k"/>.
    	if(null == value || value.isEmpty()) {
    		sb.append("/>");
    	}
    	else {
    		// The value is escaped here, so every value reaches this point unescaped.
    		sb.append(">").append(convertXMLReservedCharacters(value)).append("</entry>");
    	}
    	sb.append("\n");

        return sb.toString();
    }
    
    private String getFormattedXMLSettings() {
    	return _xmlFormat.toString();
    }

	/**
	 * Example: ["a","b","c"] gives "a,b,c" with no spaces; a null or empty list gives "".
	 */
	public static String getCommaDelimited(List<String> procedures) {
        if(procedures != null && !procedures.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = procedures.size();
            for(int i = 0; i < procedures.size(); i++) {
                sb.append(procedures.get(i));
                if(i != size - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }

    private String getProductNameVersion() {
        // Product name from ProductInformation, followed by the full version string.
        ProductInformation info = ProductInformation.getProductInformation();
        return info.getName() + " " + Version.VER_FULL;
    }
    
    // handles double quotes, &, <, >
    private String convertXMLReservedCharacters(String _text) {
		// Null or empty text is returned unchanged. Example: a<b&"c" becomes
		// a&lt;b&amp;&quot;c&quot;.
		if(_text == null || _text.length() == 0)
			return _text;
		
		final int len = _text.length();
		StringBuilder newText = new StringBuilder(len);
		for(int i = 0; i < len; i++) {
			char c = _text.charAt(i);
			switch(c) {
			case '"':
				newText.append("&quot;");
				break;
			case '<':
				newText.append("&lt;");
				break;
			case '>':
				newText.append("&gt;");
				break;
			case '&':
				newText.append("&amp;");
				break;
			default:
				newText.append(c);
				break;
			} 
		}
		
		return newText.toString();
	}
	
	private String convertValue(String value) {
        // Empty values are returned unchanged, and a leading "@" marks a value as already encoded;
        // e.g. "secret" becomes "@" followed by Passwords.goingOut("secret").
        if(isEmpty(value))
            return value;
		else if(value.startsWith("@"))
            return value;
        else { // encode
            StringBuilder builder = new StringBuilder();
            builder.append("@").append(Passwords.goingOut(value));
            return builder.toString();
        }
    }
	
	private void preserveUnsupportedSettingsProperties(Properties props) {
		if(props != null && !props.isEmpty()) {
			// The raw cast assumes all keys are strings; a non-String key throws
			// ClassCastException in the loop, as does a non-String value at the cast below.
			Set<String> keys = (Set<String>) (Set) props.keySet();
			for(String key : keys) {
				// Copying only unknown keys means an old file's value for a managed key can
				// neither replace nor restore what the format methods decided.
				if(!ListenerXMLConstants.SUPPORTED_PROPERTIES.containsKey(key)) {
					String value = (String) props.get(key);
					_settingsMap.put(key, value);
				}
			}
		}
	}
	
	private void preserveUnsupportedRESTProperties(Properties props) {
		if(props != null && !props.isEmpty()) {
			Set<String> keys = (Set<String>) (Set) props.keySet();
			for(String key : keys) {
				// For a child or user document, every key outside the connection and JDBC set is
				// kept, so settings these methods do not write survive a save.
				if(!ListenerXMLConstants.CONN_JDBC_KEY_SET.contains(key)) {
					String value = (String) props.get(key);
					_settingsMap.put(key, value);
				}
			}
		}
	}
	
	private boolean isGlobal(ListenerModel parent) {
		// A null parent means global mode.
		return parent == null ? true : false;
	}
	
	private String getDefaultValue(String key) {
		// A missing default yields "", so any non-empty value for such a key counts as differing
		// and is written.
		String value = ListenerXMLConstants.SUPPORTED_PROPERTIES.get(key);
		if(value != null) {
			return value;
		}
		return "";
	}
}
