package oracle.dbtools.raptor.datatypes.blob;

/**
 * What a BLOB's content is, as told by its first bytes: its MIME type, the file extension and the
 * description of that type; a content of no known type is not supported.
 */
public interface IBlobMimeXmlParser {
    boolean isMimeTypeSupported();

    String getMimeType();

    String getExtension();

    String getDescription();
}
