package oracle.dbtools.auth;

/**
 * Which credentials of a request an authentication considers: all of them, or all but an existing
 * session's (a request asking to authenticate again).
 */
public enum AuthenticationScope {
	ALL, IGNORE_SESSIONS
}
