/*
 * JSON field names used by the cloud navigator; the first four describe the listing reply that
 * CloudConnectionFilter parses, where items holds entries with type and uri, and uri holds $ref.
 */
package oracle.dbtools.raptor.cloud.navigator;

public interface CloudConstants {
    public static final String REF_TAG = "$ref";
    public static final String URI_TAG = "uri";
    public static final String TYPE_TAG = "type";
    public static final String ITEMS_TAG = "items";
    
    public static final String VIEWER_TAG = "viewer";
    public static final String STYLE_TAG = "style";
    public static final String OBJECT_NAME_TAG = "object_name";
    public static final String DDL_TAG = "ddl";

}
