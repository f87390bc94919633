package oracle.dbtools.http;

/**
 * Defines common known content types.
 */
public interface ContentTypes {
  
  /**
   * Parsed when the interface is initialised; an unparsable literal here would make that
   * initialisation fail.
   */
  public static final ContentType CSV = ContentType.contentType("text/csv");
  public static final ContentType XML = ContentType.contentType("text/xml");
  /** The content types of XML documents. */
  public static final ContentType[] XML_TYPES = { XML, ContentType.contentType("application/xml") };
  public static final ContentType TEXT = ContentType.contentType("text/plain");
  public static final ContentType FORM_DATA = ContentType.contentType("application/x-www-form-urlencoded");
  /**
   * Has a suffix ("json") and a parameter, so it only matches types with the same suffix.
   */
  public static final ContentType QUERY_FILTER = ContentType.contentType("application/vnd.oracle.resource+json;type=filter-form");
  public static final ContentType JSON = ContentType.contentType("application/json");
  public static final ContentType STREAM = ContentType.contentType("application/octet-stream;charset=UTF-8");
  public static final ContentType UNKNOWN = ContentType.contentType("content/unknown");
  /**
   * Creating this runs ContentTypesProvider's static loading of mime.types.
   */
  public static final ContentTypes INSTANCE = new ContentTypesProvider();
  
  /**
   * Gets a content type for a path, based on its file extension.
   * @param path path 
   * @return UNKNOWN if content type cannot be determined, otherwise the
   *         content type for the extension.
   */
  ContentType contentTypeForPath(final CharSequence path);

  
}
