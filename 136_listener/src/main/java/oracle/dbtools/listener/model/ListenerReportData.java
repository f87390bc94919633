/*
 * Holds the data of one listener report. Scalar values and timing tables share a single HashMap
 * keyed by strings, such as the constants below, and the map is created on the first write. Error
 * and log messages are kept in two separate lists. Reads made before any write return null rather
 * than failing.
 */
package oracle.dbtools.listener.model;

import java.util.HashMap;
import java.util.List;

public class ListenerReportData {
	/**
	 * These are key names for the report map; the methods below accept any string, so using these
	 * constants is not enforced.
	 */
	public static final String LOG = "log"; //$NON-NLS-1$
	public static final String TIMESTAMP = "time_stamp"; //$NON-NLS-1$
	public static final String MESSAGE = "message"; //$NON-NLS-1$
	public static final String UPTIME = "uptime"; //$NON-NLS-1$
	public static final String REF = "$ref"; //$NON-NLS-1$
	public static final String ITEMS = "items"; //$NON-NLS-1$
	
	public static final String PAGES_SERVED = "pages_served"; //$NON-NLS-1$
	public static final String FILES_SCANNED = "files_scanned"; //$NON-NLS-1$
	public static final String FILES_DETECTED = "files_detected"; //$NON-NLS-1$
	public static final String DB_TIMES = "db_times"; //$NON-NLS-1$
	public static final String ERRORS = "errors"; //$NON-NLS-1$
	
	public static final String MINIMUM = "minimum"; //$NON-NLS-1$
	public static final String MAXIMUM = "maximum"; //$NON-NLS-1$
	public static final String AVERAGE = "average"; //$NON-NLS-1$
	public static final String MEDIAN = "median"; //$NON-NLS-1$
	public static final String TOTAL = "total"; //$NON-NLS-1$

	public static final String TOTAL_ERRORS = "total_errors"; //$NON-NLS-1$
	public static final String TOTAL_FILES = "total_files"; //$NON-NLS-1$
	public static final String PROCESSING_TIMES = "total_times"; //$NON-NLS-1$
	public static final String ACTIVE_REQUESTS = "active_requests"; //$NON-NLS-1$
	public static final String BYTES_SENT = "bytes_sent"; //$NON-NLS-1$
	public static final String REPORT_TIME = "report_time"; //$NON-NLS-1$
	public static final String SECURITY_CACHE_SIZE = "security_cache_size"; //$NON-NLS-1$
	public static final String SECURITY_CACHE_MAX_ENTRIES = "security_cache_max_entries"; //$NON-NLS-1$
	
	/**
	 * The map is created on first use. Writing the same key again replaces the earlier value, and
	 * a null key or value is accepted as HashMap allows.
	 */
	public void addValue(String key, Object value) {
		if(_rptData == null) {
			_rptData = new HashMap<String, Object>();
		}
		
		_rptData.put(key, value);
	}
	
	/**
	 * A null result can mean there is no map yet, the key is missing, or null was stored under
	 * that key.
	 */
	public Object getValue(String key) {
		if(_rptData != null) {
			return _rptData.get(key);
		}
		
		return null;
	}

	/**
	 * Timing tables go into the same map as plain values, so a key written here and also through
	 * addValue keeps only the later of the two.
	 */
	public void addTimings(String key, HashMap<String, Object> timings ) {
		if(_rptData == null) {
			_rptData = new HashMap<String, Object>();
		}
		
		_rptData.put(key, timings);
	}
	
	public HashMap<String, Object> getTimings(String key) {
		if(_rptData == null) {
			return null;
		}
		
		// The cast is unchecked. If addValue("errors", 5) stored an Integer, getTimings("errors")
		// throws ClassCastException. The entry types inside a map are never checked.
		return (HashMap<String, Object>)_rptData.get(key);
	}
	
	public List<ListenerReportMessage> getErrors() {
		return _errors;
	}
	
	public void setErrors(List<ListenerReportMessage> errors) {
		_errors = errors;
	}
	
	public List<ListenerReportMessage> getLogs() {
		return _logs;
	}
	
	public void setLogs(List<ListenerReportMessage> logs) {
		_logs = logs;
	}

	private HashMap<String, Object> _rptData;
	/**
	 * Both lists stay null until set, and they are stored as given, without copying.
	 */
	private List<ListenerReportMessage> _errors;
	private List<ListenerReportMessage> _logs;
}
