package oracle.dbtools.common.headers;

/**
 * Something with an HTTP entity version.
 */
public interface HasHttpEntityVersion {
	HttpEntityVersion entityVersion();
}
