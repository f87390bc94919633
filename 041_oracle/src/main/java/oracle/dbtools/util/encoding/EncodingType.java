package oracle.dbtools.util.encoding;

/**
 * The encodings an encoder can be had for.
 */
public enum EncodingType {
  ENCODING_BASE64
}
