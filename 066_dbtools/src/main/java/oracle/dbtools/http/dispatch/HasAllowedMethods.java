package oracle.dbtools.http.dispatch;

/**
 * A dispatch score of a request whose path matched but whose method did not: the methods the
 * path allows.
 */
public interface HasAllowedMethods {
	String[] allowedMethods();
}
