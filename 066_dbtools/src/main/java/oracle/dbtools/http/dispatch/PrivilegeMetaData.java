package oracle.dbtools.http.dispatch;

/**
 * Declares no fields or methods.
 */
public class PrivilegeMetaData {

}
