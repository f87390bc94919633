package oracle.dbtools.util.encoding;

/**
 * Hands out the encoder of an encoding.
 */
public final class EncodingFactory {
  private EncodingFactory() {
  }

  /**
   * @return the encoder of the encoding, writing the given kind of content (cast by the caller to
   *         the encoding's class, e.g. {@link BASE64Encoding})
   */
  public static Object getEncoder(EncodingType encoding, MimeType mimeType) {
    switch (encoding) {
    case ENCODING_BASE64:
      return new BASE64Encoding(mimeType);
    default:
      throw new IllegalArgumentException(String.valueOf(encoding));
    }
  }
}
