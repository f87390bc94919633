/*
 * Lists the reasons a database service may be unavailable, with two predicates that group them;
 * some constants, such as BAD_CONFIGURATION, belong to neither group.
 */
package oracle.dbtools.common.errors;

/**
 * <p>
 * A database service is not available.  
 * </p>
 * 
 *
 */
public enum ServiceUnavailableError {
	BAD_CONFIGURATION, CONFIGURATION_DOES_NOT_EXIST, CONFIGURATION_IS_TEMPLATE, CONTAINER_DOES_NOT_EXIST, 
	
	INVALID_CREDENTIALS, MAX_SESSIONS_EXCEEDED,
	
	MISSING_PASSWORD, MISSING_WALLET_PASSWORD,
	
	PROXY_FORBIDDEN, PROXY_NOT_AUTHORIZED,
	
	SERVICE_DOES_NOT_EXIST, ACCOUNT_LOCKED, PASSWORD_EXPIRED, SET_CONTAINER_FAILED;
	
	public boolean isDoesNotExist() {
		return
				CONFIGURATION_DOES_NOT_EXIST == this || 
				CONTAINER_DOES_NOT_EXIST == this || 
				SERVICE_DOES_NOT_EXIST == this;
	}
	
	/**
	 * True for five constants: the container and service cases plus three credential cases.
	 * CONFIGURATION_DOES_NOT_EXIST counts as not existing but is not in this group.
	 */
	public boolean mayHaveStaleMetadata() {
		return 
			CONTAINER_DOES_NOT_EXIST == this 
			||
			SERVICE_DOES_NOT_EXIST == this
			||
			INVALID_CREDENTIALS == this
			||
			MISSING_PASSWORD == this
			||
			MISSING_WALLET_PASSWORD == this
			;
	}
}
