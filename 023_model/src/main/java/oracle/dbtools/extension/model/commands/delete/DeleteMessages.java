package oracle.dbtools.extension.model.commands.delete;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Resource bundle messages for the DELETE command implementation.
 *
 * <p>Provides message keys used by the DELETE command for logging, success/error output, and
 * formatted content. Supports string retrieval and {@link MessageFormat} parameter substitution
 * through the shared {@link MessagesBase} infrastructure.
 *
 * <h2>Example Usage:</h2>
 *
 * <pre>
 * // Simple message
 * String msg = DeleteMessages.getString(DeleteMessages.DOCUMENT_DELETED);
 * LOGGER.info(msg);
 *
 * // Formatted message
 * String formatted =
 *     DeleteMessages.format(DeleteMessages.DELETING_DOCUMENT, "my_document.pdf");
 * LOGGER.info(formatted);
 * </pre>
 *
 * @see ResourceBundle
 * @see MessageFormat
 */
public class DeleteMessages extends MessagesBase {

  /**
   * Key names equal their values so they can be passed straight to format or getString.
   */
  public static final String DELETING_DOCUMENT = "DELETING_DOCUMENT";
  public static final String DOCUMENT_DELETED = "DOCUMENT_DELETED";
  public static final String DELETION_ELIGIBILITY_CHECK = "DELETION_ELIGIBILITY_CHECK";
  public static final String NO_DOCUMENT_FOUND_FOR_TABLE = "NO_DOCUMENT_FOUND_FOR_TABLE";

  /**
   * Must match the properties bundle path on the classpath, or every lookup falls back to a
   * placeholder.
   */
  private static final String BUNDLE_NAME =
      "oracle.dbtools.extension.model.commands.delete.DeleteMessages";
  /**
   * Single shared instance, loaded eagerly; all static accessors delegate to it.
   */
  private static final DeleteMessages INSTANCE = new DeleteMessages();

  /**
   * Private so the bundle is only reached through the static accessors; the class's own loader is
   * used so the bundle resolves inside this module.
   */
  private DeleteMessages() {
    super(BUNDLE_NAME, DeleteMessages.class.getClassLoader());
  }

  /**
   * Delegate to {@link MessagesBase#getResourceBundle()} for framework compatibility.
   *
   * @return the resource bundle for DELETE command messages
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Retrieves a localized string for the specified key.
   *
   * @param key resource bundle message key
   * @return localized string or a placeholder if the key is missing
   */
  public static String getString(String key) {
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
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Retrieves an integer value associated with the specified key.
   *
   * @param key resource bundle message key
   * @return parsed integer value, or {@code null} if not available or not an integer
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
