package oracle.dbtools.util.encoding;

/**
 * The kind of content an encoder writes: text.
 */
public enum MimeType {
  MIME_TEXT
}
