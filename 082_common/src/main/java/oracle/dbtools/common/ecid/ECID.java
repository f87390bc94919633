package oracle.dbtools.common.ecid;

/**
 * The execution context id of a request: the text that ties together the log lines and the
 * database sessions of one request.
 */
public interface ECID extends CharSequence {
}
