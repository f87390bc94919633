package oracle.dbtools.extension.model.commands.ingest;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Resource bundle messages for the INGEST command implementation.
 *
 * <p>Provides message keys used by the INGEST command for logging, success/error output, and
 * formatted content. Supports string retrieval and {@link MessageFormat} parameter substitution
 * through the shared {@link MessagesBase} infrastructure.
 *
 * <h2>Example Usage:</h2>
 *
 * <pre>
 * // Simple message
 * String msg = IngestMessages.getString(IngestMessages.EMBEDDINGS_GENERATED);
 * LOGGER.info(msg);
 *
 * // Formatted message
 * String formatted =
 *     IngestMessages.format(IngestMessages.REGISTERING_DOCUMENT, "my_document.pdf");
 * LOGGER.info(formatted);
 * </pre>
 *
 * @see ResourceBundle
 * @see MessageFormat
 */
public class IngestMessages extends MessagesBase {

  // ======= Core ingestion messages =======
  public static final String PATH_ALREADY_INGESTED = "PATH_ALREADY_INGESTED";
  /**
   * Key names equal their values so they can be passed directly to format or getString.
   */
  public static final String EMBEDDING_TABLE_DOES_NOT_EXIST = "EMBEDDING_TABLE_DOES_NOT_EXIST";
  public static final String NO_EMBEDDING_MODEL_FOR_TARGET_TABLE = "NO_EMBEDDING_MODEL_FOR_TARGET_TABLE";

  public static final String UPSERTING_MODEL_METADATA = "UPSERTING_MODEL_METADATA";
  public static final String NOT_A_DIRECTORY = "NOT_A_DIRECTORY";
  public static final String UNSUPPORTED_EMBEDDING_MODEL_PROVIDER = "UNSUPPORTED_EMBEDDING_MODEL_PROVIDER";
  public static final String START_SINGLE_FILE = "START_SINGLE_FILE";
  public static final String CREATING_EMBEDDING_TABLE = "CREATING_EMBEDDING_TABLE";
  public static final String HASH_COMPUTE_FAILED = "HASH_COMPUTE_FAILED";
  public static final String PROCESSED_FILE = "PROCESSED_FILE";
  public static final String TARGET_TABLE_EMBEDDING_MODEL_ERROR = "TARGET_TABLE_EMBEDDING_MODEL_ERROR";
  public static final String HASH_EMPTY = "HASH_EMPTY";
  public static final String INITIALIZING_EMBEDDING_MODEL = "INITIALIZING_EMBEDDING_MODEL";
  public static final String PATH_DOES_NOT_EXIST = "PATH_DOES_NOT_EXIST";
  public static final String EMBEDDING_MODEL_CONFIG_MISSING = "EMBEDDING_MODEL_CONFIG_MISSING";
  public static final String REGISTERING_DOCUMENT = "REGISTERING_DOCUMENT";
  public static final String START_DIRECTORY_SCAN = "START_DIRECTORY_SCAN";
  public static final String NO_NEW_DOCUMENTS_INGESTED = "NO_NEW_DOCUMENTS_INGESTED";
  public static final String CREATING_METADATA_TABLE = "CREATING_METADATA_TABLE";
  public static final String EMBEDDINGS_GENERATED = "EMBEDDINGS_GENERATED";

  /**
   * Must match the properties bundle path on the classpath, or lookups fall back to placeholders.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.extension.model.commands.ingest.IngestMessages";
  /**
   * Single eagerly built instance; every static accessor delegates to it.
   */
  private static final IngestMessages INSTANCE = new IngestMessages();

  /**
   * Private so access goes through the static methods; uses this class's loader so the bundle
   * resolves inside the module.
   */
  private IngestMessages() {
    super(BUNDLE_NAME, IngestMessages.class.getClassLoader());
  }

  /**
   * Delegate to {@link MessagesBase#getResourceBundle()} for framework compatibility.
   *
   * @return the resource bundle for INGEST command messages
   */
  public static ResourceBundle getBundle() {
    // Exposes the raw bundle for framework code that expects a ResourceBundle.
    return INSTANCE.getResourceBundle();
  }

  /**
   * Retrieves a localized string for the specified key.
   *
   * @param key resource bundle message key
   * @return localized string or a placeholder if the key is missing
   */
  public static String getString(String key) {
    // Missing keys yield a placeholder rather than an exception.
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Convenience shorthand for {@link #getString(String)}.
   *
   * @param key resource bundle message key
   * @return localized string or placeholder if missing
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * Retrieves and formats a localized message with optional parameters.
   *
   * <p>Format patterns use {@link MessageFormat} syntax:
   *
   * <ul>
   *   <li>{@code {0}} - first positional argument
   *   <li>{@code {1}} - second positional argument
   *   <li>Argument type hints supported: {@code {0,number}}, {@code {0,date}}, etc.
   * </ul>
   *
   * @param key resource bundle message key
   * @param arguments values to interpolate
   * @return formatted localized string
   */
  public static String format(String key, Object... arguments) {
    // Arguments fill MessageFormat positions in order, e.g. PROCESSED_FILE receives the count, the
    // total and the relative path.
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Retrieves an integer value associated with the specified key.
   *
   * @param key resource bundle message key
   * @return parsed integer value, or {@code null} if not available or not an integer
   */
  public static Integer getInteger(String key) {
    // Returns null when the value is missing or not an integer, so callers must handle null.
    return INSTANCE.getIntegerImpl(key);
  }
}
