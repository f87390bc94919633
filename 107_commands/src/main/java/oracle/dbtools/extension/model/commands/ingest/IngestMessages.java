/*
 * Gives static access to the ingest messages through one eagerly created MessagesBase instance.
 * That instance is bound to the IngestMessages bundle and loaded with this class's class loader.
 * Each public constant holds its own name as the key string, while IngestCommand passes the same
 * literals directly.
 */
package oracle.dbtools.extension.model.commands.ingest;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class IngestMessages extends MessagesBase {

   private static final String BUNDLE_NAME = "oracle.dbtools.extension.model.commands.ingest.IngestMessages";
   /**
    * The constructor is private, so this instance, created when the class loads, is the only one
    * every static method delegates to.
    */
   private static final IngestMessages INSTANCE = new IngestMessages();

   /**
    * Each value equals its constant name, so get(IngestMessages.HASH_EMPTY) and get("HASH_EMPTY")
    * look up the same entry.
    */
   public static final String PATH_ALREADY_INGESTED = "PATH_ALREADY_INGESTED";
   public static final String NOT_A_DIRECTORY = "NOT_A_DIRECTORY";
   public static final String UNSUPPORTED_EMBEDDING_MODEL_PROVIDER = "UNSUPPORTED_EMBEDDING_MODEL_PROVIDER";
   public static final String START_SINGLE_FILE = "START_SINGLE_FILE";
   public static final String CREATING_EMBEDDING_TABLE = "CREATING_EMBEDDING_TABLE";
   public static final String HASH_COMPUTE_FAILED = "HASH_COMPUTE_FAILED";
   public static final String TARGET_TABLE_EMBEDDING_MODEL_ERROR = "TARGET_TABLE_EMBEDDING_MODEL_ERROR";
   public static final String PROCESSED_FILE = "PROCESSED_FILE";
   public static final String HASH_EMPTY = "HASH_EMPTY";
   public static final String INITIALIZING_EMBEDDING_MODEL = "INITIALIZING_EMBEDDING_MODEL";
   public static final String PATH_DOES_NOT_EXIST = "PATH_DOES_NOT_EXIST";
   public static final String EMBEDDING_MODEL_CONFIG_MISSING = "EMBEDDING_MODEL_CONFIG_MISSING";
   public static final String START_DIRECTORY_SCAN = "START_DIRECTORY_SCAN";
   public static final String NO_NEW_DOCUMENTS_INGESTED = "NO_NEW_DOCUMENTS_INGESTED";
   public static final String EMBEDDINGS_GENERATED = "EMBEDDINGS_GENERATED";

   private IngestMessages() {
      super(BUNDLE_NAME, IngestMessages.class.getClassLoader());
   }

   public static ResourceBundle getBundle() {
      return INSTANCE.getResourceBundle();
   }

   public static String getString(String key) {
      return INSTANCE.getStringImpl(key);
   }

   /**
    * Alias for getString; both delegate to getStringImpl.
    */
   public static String get(String key) {
      return getString(key);
   }

   /**
    * Because the parameter is varargs, callers passing an explicit new Object[]{...} hand that
    * array through as the argument list itself.
    */
   public static String format(String key, Object... arguments) {
      return INSTANCE.formatImpl(key, arguments);
   }

   public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
   }
}
