package oracle.dbtools.http.filters;

/**
 * Priority values for filters that must run around streaming responses.
 */
public interface StreamingFiltersOrder {
	/**
	 * Filters that must respond last but must respond to streaming events
	 */
    public static final int ERROR_HANDLING = Integer.MAX_VALUE;
	/**
	 * One below ERROR_HANDLING, so CORS handling sits just inside error handling.
	 */
	public static final int CORS_RESPONSE_HANDLING = Integer.MAX_VALUE - 1;
}
