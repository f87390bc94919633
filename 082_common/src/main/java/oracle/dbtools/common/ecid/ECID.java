package oracle.dbtools.common.ecid;

/**
 * An execution context id: the text that ties together the log records and timings of one unit of
 * work (e.g. a request).
 */
public interface ECID extends CharSequence {
}
