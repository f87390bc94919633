/*
 * Renders DBMS_SCHEDULER SQL and PL/SQL from StringTemplate templates chosen by database version,
 * through one shared instance reached via getInstance. Callers pass one of the public
 * template-name constants plus a parameter map, either with a connection name, a JDBC connection
 * or a version string. Each entry point narrows to the version-string form of generate: it asks
 * getTemplate for a fresh template from the version's group, copies in the parameters the template
 * accepts, renders it, and turns any failure into a null result. The template groups are loaded
 * once, in the static initializer of the nested holder class, and then shared by every call.
 */
package oracle.dbtools.scheduler.generator;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.raptor.utils.templates.TemplateSupport;
import oracle.dbtools.util.Logger;
import oracle.javatools.db.DBException;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

/**
 * DBMS_SCHEDULER procedure and query template provider and processor
 * @see {@link TemplateSupport}
 */
public class DBMSSchedulerCodeGenerator {

	/**
	 * Base name and resource path that the nested holder passes to TemplateSupport to locate the
	 * template groups.
	 */
	private final static String TEMPLATE_BASE_NAME = "DBMS_SCHEDULER";
	private final static String TEMPLATE_PATH = "oracle/dbtools/scheduler/generator/templates";
	
	/**
	 * Every public constant below is a template name for the templateName argument; each value is
	 * spelled exactly like its constant, so it must match a template defined in the group files.
	 */
	public final static String JOB_CLASS_CREATE = "JOB_CLASS_CREATE";
	public final static String JOB_CLASS_CREATE_LIKE = "JOB_CLASS_CREATE_LIKE";
	public final static String JOB_CLASS_UPDATE = "JOB_CLASS_UPDATE";
	public final static String JOB_CLASS_RESOURCE_CONSUMER_LIST = "JOB_CLASS_RESOURCE_CONSUMER_LIST";
	public final static String JOB_CLASS_SERVICE_NAMES_LIST = "JOB_CLASS_SERVICE_NAMES_LIST";
	public final static String JOB_CLASS_MODEL_UPDATE = "JOB_CLASS_MODEL_UPDATE";
	public final static String JOB_CLASS_MODEL_UPDATE_LIKE = "JOB_CLASS_MODEL_UPDATE_LIKE";
	public final static String JOB_CLASS_NAMES = "JOB_CLASS_NAMES";
	public final static String JOB_CLASS_DATA = "JOB_CLASS_DATA";
	public final static String JOB_CLASS_DROP = "JOB_CLASS_DROP";
	public final static String CHAIN_LIST="CHAIN_LIST";
	public final static String CHAIN_UPDATE="CHAIN_UPDATE";
   public final static String CHAIN_CREATE="CHAIN_CREATE";
   public final static String ENABLE_DISABLE="ENABLE_DISABLE";
    /*
     * CREDENTIALS 
     */
    public final static String CREDENTIAL_LIST = "CREDENTIAL_LIST";
    public final static String CREDENTIAL_CREATE = "CREDENTIAL_CREATE";
    public final static String CREDENTIAL_CREATE_LIKE = "CREDENTIAL_CREATE_LIKE";
    public final static String CREDENTIAL_UPDATE = "CREDENTIAL_UPDATE";
    public final static String CREDENTIAL_MODEL_UPDATE = "CREDENTIAL_MODEL_UPDATE";
    public final static String CREDENTIAL_DATA = "CREDENTIAL_DATA";
    public final static String CREDENTIAL_MODEL_UPDATE_LIKE = "CREDENTIAL_MODEL_UPDATE_LIKE";

    /*
     * JOBS
     */
    public final static String JOB_LIST = "JOB_LIST";
    public final static String JOB_UPDATE = "JOB_UPDATE";
    public final static String JOB_UPDATE_BASIC = "JOB_UPDATE_BASIC";
    public final static String JOB_UPDATE_PROG_SCHED = "JOB_UPDATE_PROG_SCHED";
    public final static String JOB_UPDATE_PROG_INLINE_SCHED = "JOB_UPDATE_PROG_INLINE_SCHED";
    public final static String JOB_UPDATE_INLINE_PROG_SCHED = "JOB_UPDATE_INLINE_PROG_SCHED";
    public final static String JOB_UPDATE_PROG_EVENT = "JOB_UPDATE_PROG_EVENT";
    public final static String JOB_UPDATE_INLINE_PROG_EVENT = "JOB_UPDATE_INLINE_PROG_EVENT";
    public final static String JOB_UPDATE_ENABLED = "JOB_UPDATE_ENABLED";
    public final static String JOB_CREATE = "JOB_CREATE";
    public final static String JOB_CREATE_LIKE = "JOB_CREATE_LIKE";
	public final static String CREATE_JOB_DESTINATION_CREDENTIAL = "CREATE_JOB_DESTINATION_CREDENTIAL";
    public final static String JOB_DATA = "JOB_DATA";
    public final static String JOB_DROP = "JOB_DROP";
    public final static String JOB_RUN = "JOB_RUN";
    public final static String JOB_STOP = "JOB_STOP";
	
    /*
     * PROGRAMS
     */
    public final static String PROGRAM_CREATE = "PROGRAM_CREATE";
    public final static String PROGRAM_UPDATE = "PROGRAM_UPDATE";
    public final static String IS_LOCAL_PROGRAM_SCHEMA = "IS_LOCAL_PROGRAM_SCHEMA";
    public final static String IS_LOCAL_PROGRAM_SCHEMA_EXACT = "IS_LOCAL_PROGRAM_SCHEMA_EXACT";    
    public final static String IS_LOCAL_PROGRAM_PROCEDURE = "IS_LOCAL_PROGRAM_PROCEDURE";
    public final static String IS_LOCAL_PROGRAM_PROCEDURE_EXACT = "IS_LOCAL_PROGRAM_PROCEDURE_EXACT";
    public final static String IS_LOCAL_PROGRAM_PKG_PROCEDURE = "IS_LOCAL_PROGRAM_PKG_PROCEDURE";
    public final static String IS_LOCAL_PROGRAM_PKG_PROCEDURE_EXACT = "IS_LOCAL_PROGRAM_PKG_PROCEDURE_EXACT"; 
    public final static String IS_LOCAL_PROGRAM_PACKAGE = "IS_LOCAL_PROGRAM_PACKAGE";
    public final static String IS_LOCAL_PROGRAM_PACKAGE_EXACT = "IS_LOCAL_PROGRAM_PACKAGE_EXACT";  
    public final static String PROGRAM_MODEL_UPDATE = "PROGRAM_MODEL_UPDATE";
    public final static String PROGRAM_MODEL_UPDATE_LIKE = "PROGRAM_MODEL_UPDATE_LIKE";    
    public final static String PROGRAM_MODEL_PROGRAM_ARGUMENTS = "PROGRAM_MODEL_PROGRAM_ARGUMENTS";
    public final static String PROGRAM_MODEL_PROCEDURES = "PROGRAM_MODEL_PROCEDURES";
    public final static String PROGRAM_MODEL_PROCEDURES_LIST = "PROGRAM_MODEL_PROCEDURES_LIST";
    public final static String PROGRAM_MODEL_PKG_PROCEDURES = "PROGRAM_MODEL_PKG_PROCEDURES";
    /**
     * Holds the same string as the constant below it, so both names select the same template.
     */
    public final static String PROGRAM_MODEL_PACKAGE_PROCEDURE_ARGUMENTS = "PROGRAM_MODEL_PROCEDURE_ARGUMENTS";
    public final static String PROGRAM_MODEL_PROCEDURE_ARGUMENTS = "PROGRAM_MODEL_PROCEDURE_ARGUMENTS";
    
    
    public final static String PROGRAM_DROP = "PROGRAM_DROP";
    
    public final static String PROGRAM_CREATE_SET_ATTRIBUTES = "PROGRAM_CREATE_SET_ATTRIBUTES";
    
    public final static String ARGUMENT_METADATA_ATTRIBUTES = "ARGUMENT_METADATA_ATTRIBUTES";

    /*
     * General 
     */
    public final static String TIMEZONE_LIST = "TIMEZONE_LIST";
    public final static String SCHEMAS_LIST = "SCHEMAS_LIST";
    public final static String CURRENT_SCHEMA = "CURRENT_SCHEMA";
    public final static String JOB_EDITOR_PROPERTIES = "JOB_EDITOR_PROPERTIES";
    public final static String DBMS_SCHEDULER = "DBMS_SCHEDULER";
    /*
     * DESTINATIONS
     */
    public final static String DB_DESTINATION_LIST = "DB_DESTINATION_LIST";
    public final static String DB_DESTINATION_UPDATE = "DB_DESTINATION_UPDATE";
    public final static String DB_DESTINATION_CREATE = "DB_DESTINATION_CREATE";
    public final static String DB_DESTINATION_PROPERTIES = "DB_DESTINATION_PROPERTIES";
    public final static String DB_DESTINATION_DATA = "DB_DESTINATION_DATA";
    public final static String DB_DESTINATION_DROP = "DB_DESTINATION_DROP";
    
    /*
     * WIndows 
     */
    public final static String WINDOW_LIST="WINDOW_LIST";
    public final static String WINDOW_UPDATE="WINDOW_UPDATE";
	public final static String CREATE_WINDOW_BASIC = "CREATE_WINDOW_BASIC";
	public final static String CREATE_WINDOW_SCHEDULE = "CREATE_WINDOW_SCHEDULE";
	public final static String WINDOW_PROPERTIES = "WINDOW_PROPERTIES";
	public final static String WINDOW_DATA = "WINDOW_DATA";
    public final static String WINDOW_DROP = "WINDOW_DROP";
    
    /*
     * EXTERNAL DESTINATIONS
     */
    public final static String EX_DESTINATION_PROPERTIES = "EX_DESTINATION_PROPERTIES";
    public final static String EX_DESTINATION_UPDATE = "EX_DESTINATION_UPDATE";
    public final static String EX_DESTINATION_DATA = "EX_DESTINATION_DATA";
    /*
     * External agent groups 
     */
    public final static String GROUP_UPDATE = "GROUP_UPDATE";
    public final static String GROUP_CREATE = "GROUP_CREATE";
    public final static String GROUP_PROPERTIES = "GROUP_PROPERTIES";
    public final static String GROUP_DATA = "GROUP_DATA";
    public final static String GROUP_MEMBER_DATA = "GROUP_MEMBER_DATA";
    public final static String GROUP_LIST = "GROUP_LIST";
    public final static String GROUP_DROP = "GROUP_DROP";
    public final static String GROUP_MEMBER_UPDATE = "GROUP_MEMBER_UPDATE";
    public final static String GROUP_MEMBER_REMOVE = "GROUP_MEMBER_REMOVE";
    public final static String GROUP_MEMBER_ADD = "GROUP_MEMBER_ADD";
    public final static String GROUP_DB_DESTS_LIST = "GROUP_DB_DESTS_LIST";
    public final static String GROUP_EXTERNAL_DESTS_LIST = "GROUP_EXTERNAL_DESTS_LIST";
    public final static String GROUP_CREDENTIALS_LIST = "GROUP_CREDENTIALS_LIST";
    public final static String GROUP_WINDOW_LIST = "GROUP_WINDOW_LIST";
    
    /*
     * File Watchers
     */
    public final static String FILE_WATCHER_DATA = "FILE_WATCHER_DATA";
    public final static String FILE_WATCHER_LIST = "FILE_WATCHER_LIST";
    public final static String FILE_WATCHER_CREATE = "FILE_WATCHER_CREATE";
    public final static String FILE_WATCHER_CREATE_LIKE = "FILE_WATCHER_CREATE_LIKE";
    public final static String FILE_WATCHER_UPDATE = "FILE_WATCHER_UPDATE";
    public final static String FILE_WATCHER_DB_DEST_LIST = "FILE_WATCHER_DB_DEST_LIST";
    public final static String FILE_WATCHER_EXT_DESTINATION_LIST = "FILE_WATCHER_EXT_DESTINATION_LIST";
    public final static String FILE_WATCHER_CRED_LIST = "FILE_WATCHER_CRED_LIST";
    /*
     * Chains
     */
    public final static String CHAIN_DATA="CHAIN_DATA";
    public final static String CHAIN_STEP_UPDATE="CHAIN_STEP_UPDATE";
    public final static String CHAIN_STEP_DB_DEST_LIST="CHAIN_STEP_DB_DEST_LIST";
    public final static String CHAIN_STEP_CRED_LIST="CHAIN_STEP_CRED_LIST";
    public final static String CHAIN_RULE_UPDATE="CHAIN_RULE_UPDATE";
    public final static String CHAIN_DROP="CHAIN_DROP";
    public final static String CHAIN_RUN="CHAIN_RUN";

    /*
     * Schedules
     */
    public final static String SCHEDULE_DATA="SCHEDULE_DATA";
    public final static String SCHEDULE_CREATE="SCHEDULE_CREATE";
    public final static String SCHEDULE_UPDATE="SCHEDULE_UPDATE";
    public final static String SCHEDULE_DROP="SCHEDULE_DROP";
    
    public final static String CHAIN_STEP_CREATE = "CHAIN_STEP_CREATE";
    public final static String CHAIN_CHAIN_STEP_CREATE = "CHAIN_CHAIN_STEP_CREATE";
    public final static String CHAIN_EVENT_STEP_CREATE = "CHAIN_EVENT_STEP_CREATE";
    
    
    public final static String CREATE_SCHEDULE = "CREATE_SCHEDULE";
    public final static String CREATE_EVENT_SCHEDULE = "CREATE_EVENT_SCHEDULE";
    public final static String CREATE_JOB = "CREATE_JOB";
    public final static String CREATE_JOB_BASIC = "CREATE_JOB_BASIC";
    public final static String CREATE_JOB_PROG_AND_SCHEDULE = "CREATE_JOB_PROG_AND_SCHEDULE";
    public final static String CREATE_JOB_PROG_AND_INLINE_SCHEDULE = "CREATE_JOB_PROG_AND_INLINE_SCHEDULE";
    public final static String CREATE_JOB_INLINE_PROG_AND_SCHEDULE = "CREATE_JOB_INLINE_PROG_AND_SCHEDULE";
    public final static String CREATE_JOB_INLINE_PROG_AND_EVENT = "CREATE_JOB_INLINE_PROG_AND_EVENT";
    public final static String CREATE_JOB_PROG_AND_EVENT = "CREATE_JOB_PROG_AND_EVENT";
    
    /*
     * Rules
     */
    public final static String CHAIN_CREATE_RULE = "CHAIN_CREATE_RULE";
    
    //Others
    
    public final static String RESOURCE_CONSUMER_GROUP_LIST = "RESOURCE_CONSUMER_GROUP_LIST";
    public final static String RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL = "RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL";
    public final static String SERVICE_LIST = "SERVICE_LIST";
    public final static String SERVICE_LIST_WITH_NULL = "SERVICE_LIST_WITH_NULL";
    public final static String AGENT_LIST = "AGENT_LIST";
    public final static String AGENT_LIST_WITH_NULL = "AGENT_LIST_WITH_NULL";
    public final static String SELECT_RULE = "SELECT_RULE";
    public final static String SELECT_STEP = "SELECT_STEP";
    public final static String CHAIN_RULE_DELETE = "CHAIN_RULE_DELETE";
    public final static String CHAIN_STEP_DELETE = "CHAIN_STEP_DELETE";
    
    public final static String DESTINATION_LIST_WITH_NULL = "DESTINATION_LIST_WITH_NULL";
    public final static String CREDENTIAL_LIST_WITH_NULL = "CREDENTIAL_LIST_WITH_NULL";
    public final static String PROGRAM_LIST = "PROGRAM_LIST";
    public final static String PROGRAM_LIST_WITH_NULL = "PROGRAM_LIST_WITH_NULL";
    public final static String JOB_CLASS_LIST = "JOB_CLASS_LIST";
    public final static String SCHEDULE_LIST = "SCHEDULE_LIST";
    
    /*Jobs
     */
    public final static String GET_ENABLED = "GET_ENABLED";
    public final static String ENABLE = "ENABLE";
    public final static String DISABLE = "DISABLE";
    public final static String SCHEDULER_ATTRIBUTES_UPDATE = "SCHEDULER_ATTRIBUTES_UPDATE";
    public final static String JOB_CREATE_SET_ARGUMENT_BY_POSITION = "JOB_CREATE_SET_ARGUMENT_BY_POSITION";
    public final static String JOB_EDIT_RESET_ARGUMENT_BY_POSITION = "JOB_EDIT_RESET_ARGUMENT_BY_POSITION"; 
    public final static String JOB_CREATE_SET_ARGUMENT_BY_NAME = "JOB_CREATE_SET_ARGUMENT_BY_NAME";
    public final static String JOB_CREATE_SET_ATTRIBUTES = "JOB_CREATE_SET_ATTRIBUTES";
    public final static String JOB_CREATE_SET_ATTRIBUTES2 = "JOB_CREATE_SET_ATTRIBUTES2";
    public final static String JOB_CREATE_SET_ATTRIBUTES_EXPLICIT_ENABLE = "JOB_CREATE_SET_ATTRIBUTES_EXPLICIT_ENABLE";  
    public final static String JOB_CREATE_ADD_EMAIL_NOTIFICATION = "JOB_CREATE_ADD_EMAIL_NOTIFICATION";
    public final static String JOB_CLEAR_REMOVE_EMAIL_NOTIFICATION = "JOB_CLEAR_REMOVE_EMAIL_NOTIFICATION";


    /**
     * Lazy holder: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization runs once under the JVM's lock, so every caller gets the same object
     * without explicit synchronization.
     */
    private static class InstanceHolder {
        private static final DBMSSchedulerCodeGenerator INSTANCE = new DBMSSchedulerCodeGenerator();
    }

    /**
     * Memory cache of templates, loaded per database version
     */
    private static class TemplatesHolder extends TemplateSupport {

        /**
         * Delegates to the single loaded holder; whether a group exists for a version is decided
         * by TemplateSupport.findTemplateGroup, and a null result is handled by getTemplate.
         */
        static STGroup getTemplateGroup(Version version) {
            return INSTANCE.findTemplateGroup(version);
        }

        /**
         * Assigned in the static block below, so loading happens once, the first time any template
         * group is requested.
         */
        private static final TemplatesHolder INSTANCE;
        static {
            INSTANCE = new TemplatesHolder();
            // A loading error is logged and swallowed rather than thrown, so the holder class
            // still initializes and later lookups still go through INSTANCE instead of failing
            // with a class initialization error.
            try {
                INSTANCE.initVersions();
            } catch (Exception e) {
                Logger.severe(DBMSSchedulerCodeGenerator.class,
                    "Unexpected error loading templates", e);
            }
        }

        /**
         * Private so the static INSTANCE is the only holder; the class loader of the outer class
         * is handed over so templates are looked up through the same loader that loaded this code.
         */
        private TemplatesHolder() {
            super(TEMPLATE_PATH,TEMPLATE_BASE_NAME,
            		DBMSSchedulerCodeGenerator.class.getClassLoader());
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private DBMSSchedulerCodeGenerator() {
        initGroupLoader();
    }

    public static DBMSSchedulerCodeGenerator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Empty, so the constructor does no work beyond creating the object.
     */
    private void initGroupLoader() {
    }

    /**
     * Wraps the version string in a new Version on each call before the group lookup.
     */
    private STGroup getTemplateGroup(final String version) {
        return TemplatesHolder.getTemplateGroup(new Version(version));
    }
    
    /**
     * Returns a new instance of a template for the used database
     * Allows to re-map different alias names using the add method
     * @param version : 10.0.0.2, 11.0.0.1, 12.1.0.2
     * @param templateName
     * @return the template instance, or null if none is found
     */
    public ST getTemplate(final String version, final String templateName) {
        // Any Throwable, including one from parsing the version or from the group lookup, is
        // logged and turned into a null return, so callers only need to test for null.
        try {
        	STGroup templateGroup = getTemplateGroup(version);
            // No group for this version means no template, reported as null rather than as an
            // error.
            if (templateGroup==null) {
            	return null;
            }
            
            // StringTemplate returns a new instance per call, or null when the group has no
            // template of that name, so attributes added by one caller never leak into another
            // render.
            return templateGroup.getInstanceOf(templateName);
            
        } catch (Throwable e) {
            Logger.severe(DBMSSchedulerCodeGenerator.class, e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Returns a rendered instance of a template for a given connection using provided parameters
     * @param connectionName : the connection name e.g. SCOTT@MyDB
     * @param templateName
     * @param parameters
     * @return the rendered code, or null
     */
    public String generateForConnection(final String connectionName, final String templateName, final Map<String,Object> parameters) {
        try {
        	// Looks the named connection up in the shared Connections registry; the DBException
        	// caught below means the name could not be resolved, and the method then returns null
        	// without logging.
        	Connection conn = Connections.getInstance().getConnection(connectionName);
        	return generate(conn, templateName, parameters);
        } catch (DBException e) {
        	// In case the getConnection fails, return nothing
			return null;
		}
    }
    
    /**
     * Returns a rendered instance of a template for the database version of a given connection using provided parameters
     * @param conn
     * @param templateName
     * @param parameters
     * @return the rendered code, or null
     */
    public String generate(final java.sql.Connection conn, final String templateName, final Map<String,Object> parameters) {		
		// Derives the version from the live connection as a canonical string; a null connection
		// passes a null version on, and the version-string generate then yields null because its
		// failures are caught and logged.
		return generate(conn == null?null:RaptorVersionTracker.getDbVersion(conn).toCanonicalString(), templateName, parameters);
	 }

    /**
     * Returns a rendered instance of a template for a given database VERSION using provided parameters
     * @param version
     * @param templateName
     * @param parameters
     * @return the rendered code, or null
     */
    public String generate(final String version, final String templateName, final Map<?,?> parameters) {
        // Steps are ordered: fetch a fresh template, add parameters, render, then normalize line
        // endings; an error at any step is logged by the outer catch and the method returns null.
        try {
        	ST template = getTemplate(version, templateName);
            if (template!=null) {
                // A null map is allowed and renders the template with no attributes set.
                if (parameters!=null) {
                    // Each key is cast to String; a key of another type throws ClassCastException,
                    // which is not caught here, so it ends the whole render through the outer
                    // catch and yields null.
                    for (Object key: parameters.keySet()) {
                        try {
                        	// StringTemplate throws IllegalArgumentException when the template
                        	// declares no attribute of that name, so such keys are skipped and one
                        	// shared parameter map can feed templates that use only some of its
                        	// entries.
                        	template.add((String) key, parameters.get(key));
						} catch (IllegalArgumentException ex) {
							continue;
						}
                    }
                }
                // Attributes that were never added render as empty text, per StringTemplate's
                // handling of missing values.
                String code = template.render();
                // For 10g, normalize \r\n line endings to \n
                if (version.startsWith("10")) {
    					code = code.replaceAll("\r\n", "\n");
                } 
                return code;
            }
        } catch (Throwable e) {
            Logger.severe(DBMSSchedulerCodeGenerator.class, e.getLocalizedMessage(), e);
        }
        return null;
    }
    
    /**
     * Get the rendered query
     * @param templateName name of the template
     * @param version db version
     * @return rendered query
     */
    public String getQuery(final String templateName, final String version){
    	// Unlike getTemplate, there is no null check on the group and no catch, so a version with
    	// no group or a lookup error propagates to the caller as an exception instead of a null.
    	ST instanceOf = getTemplateGroup(version).getInstanceOf(templateName);
    	if (instanceOf==null){
    		return null;
    	}
    	// Renders with no attributes and without the line-ending normalization that generate
    	// applies, so it fits templates that need no parameters.
    	return instanceOf.render();
    }

}
