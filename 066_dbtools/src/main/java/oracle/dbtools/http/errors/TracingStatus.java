package oracle.dbtools.http.errors;

/**
 * Whether error pages show the request's log and stack trace (setting
 * {@code debug.printDebugToScreen}).
 */
enum TracingStatus {
	DISABLED, ENABLED
}
