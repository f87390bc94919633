/*
 * Holds security options for a listener configuration: lists of allowed and blocked procedures, a
 * validation function with its type, cache sizing, SSL verification and an ICAP server address.
 * clone() is shallow, so the allowed and blocked lists are shared between the copy and the
 * original, and a change to either list is visible through both objects.
 */
package oracle.dbtools.listener.model;

import java.util.List;

import oracle.dbtools.listener.ListenerArb;

public class ListenerSecuritySettings implements Cloneable {
	/**
	 * MIN_CACHE_SIZE is equal to the default maximum of 2000 cache entries, but
	 * setMaximumCacheEntries does not enforce either bound.
	 */
	public static final int MIN_CACHE_SIZE = 2000;
	public static final int MAX_CACHE_SIZE = 100000;
	public static final String TYPE_PLSQL = "plsql"; //$NON-NLS-1$
	public static final String TYPE_JAVASCRIPT = "javascript"; //$NON-NLS-1$
	
	/**
	 * getValue returns the stored code, which matches TYPE_PLSQL or TYPE_JAVASCRIPT. getNLS
	 * returns a label fixed when the enum class is initialized.
	 */
	public static enum VALIDATION_FUNCTION_TYPE {
		PL_SQL("plsql", ListenerArb.getString("PLSQL")), //$NON-NLS-1$
		JAVASCRIPT("javascript", ListenerArb.getString("JAVASCRIPT")); //$NON-NLS-1$
		
		private String value;
		private String nls;
		
		VALIDATION_FUNCTION_TYPE(String value, String nls) {
			this.value = value;
			this.nls = nls;
		}
		
		public String getValue() {
			return value;
		}
		
		public String getNLS() {
			return nls;
		}
	}
	
	/**
	 * The list is stored by reference and may be null, which is also its starting value.
	 */
	public void setAllowedProcedures(List<String> value) {
		_allowedProcedures = value;
	}
	
	public List<String> getAllowedProcedures() {
		return _allowedProcedures;
	}
	
	public void setBlockedProcedures(List<String> value) {
		_blockedProcedures = value;
	}
	
	public List<String> getBlockedProcedures() {
		return _blockedProcedures;
	}
	
	public void setValidationFunctionType(VALIDATION_FUNCTION_TYPE value) {
		_validationFunctionType = value;
	}
	
	public VALIDATION_FUNCTION_TYPE getValidationFunctionType() {
		return _validationFunctionType;
	}
	
	public void setValidationFunction(String value) {
		_validationFunction = value;
	}
	
	public String getValidationFunction() {
		return _validationFunction;
	}
	
	public void setDisableExclusionList(boolean value) {
		_disableExclusionList = value;
	}
	
	public boolean isDisableExclusionList() {
		return _disableExclusionList;
	}
	
	public void setMaximumCacheEntries(int value) {
		_maxCacheEntries = value;
	}
	
	public int getMaximumCacheEntries() {
		return _maxCacheEntries;
	}
	
	/**
	 * The total is stored independently of the maximum, so nothing keeps it at or below that
	 * limit.
	 */
	public void setTotalCacheEntries(int value) {
		_totalCacheEntries = value;
	}
	
	public int getTotalCacheEntries() {
		return _totalCacheEntries;
	}
	
	public void setVerifySSLRequests(boolean value) {
		_verifySSLRequests = value;
	}
	
	public boolean isVerifySSLRequests() {
		return _verifySSLRequests;
	}
	
	public void setICAPServer(String value) {
		_ICAPServer = value;
	}
	
	public String getICAPServer() {
		return _ICAPServer;
	}
	
	/**
	 * Like the connection port, the ICAP port is kept as unparsed text, and it stays null until
	 * set.
	 */
	public void setICAPPort(String value) {
		_ICAPPort = value;
	}
	
	public String getICAPPort() {
		return _ICAPPort;
	}
	
	public void setClearCache(boolean value) {
		_clearCache = value;
	}
	
	public boolean isClearCache() {
		return _clearCache;
	}
	
	public ListenerSecuritySettings clone() throws CloneNotSupportedException {
        return (ListenerSecuritySettings) super.clone();
	}

	private List<String> _allowedProcedures;
	private List<String> _blockedProcedures;
	/**
	 * A new instance starts with PL_SQL validation, a maximum of 2000 cache entries and SSL
	 * verification turned on.
	 */
	private VALIDATION_FUNCTION_TYPE _validationFunctionType = VALIDATION_FUNCTION_TYPE.PL_SQL;
	private String _validationFunction;
	private boolean _disableExclusionList;
	private int _maxCacheEntries = 2000;
	private int _totalCacheEntries = 0;
	private boolean _clearCache = false;
	private boolean _verifySSLRequests = true;
	private String _ICAPServer;
	private String _ICAPPort;
}
