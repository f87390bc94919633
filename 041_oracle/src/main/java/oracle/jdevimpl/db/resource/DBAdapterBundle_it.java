/*
 * Holds the Italian translations of the connection, driver and SSH error messages, indexed by
 * fixed string keys. When a locale with language it is requested, ResourceBundle.getBundle loads
 * this class and getContents feeds its table to ListResourceBundle. Entries missing from the table
 * fall through to the parent bundle.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_it extends ListResourceBundle {
    /**
     * Must remain public and take no arguments, since the bundle loader instantiates it
     * reflectively.
     */
    public DBAdapterBundle_it() {
    }

    /**
     * ListResourceBundle calls this once and caches the rows in a map, so later changes to the
     * returned array are not seen by lookups.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * If the same key appeared twice, the later row would override the earlier one when the map is
     * built. The {0} in the subtype and port messages is returned as-is by getString.
     */
    static final Object[][] contents = {
            {"ERROR_INVALID_URL", "Sono state specificate informazioni di connessione non valide.\nVerificare il formato dell'URL per il driver specificato."},
            {"ERROR_MISSING_PASS", "La password non può essere vuota o nulla."},
            {"ERROR_SID_SERVICE_NAME", "La connessione richiede un SID o un nome servizio"},
            {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Versione del database Oracle non supportata"},
            {"ERROR_DRIVER_CLASS_NOT_FOUND", "Classe driver non trovata. \nVerificare la posizione del driver."},
            {"ERROR_INVALID_SUBTYPE", "Sottotipo connessione {0} non riconosciuto."},
            {"SSH_HOST_MISSING", "Nessun host remoto trovato nell'URL di connessione."},
            {"SSH_HOST_MULTIPLE", "L'URL di connessione deve contenere un solo nome host per SSH."},
            {"SSH_PORT_MISSING", "Nessuna porta remota trovata nell'URL di connessione."},
            {"SSH_PORT_MULTIPLE", "L'URL di connessione deve contenere una sola porta per SSH."},
            {"SSH_URL_PARSE_FAILED", "SSH non supportato per l'URL di connessione specificato."},
            {"SSH_NOT_SUPPORTED", "SSH non supportato per il tipo di connessione specificato."},
            {"SSH_INVALID_PORT", "{0} non è un numero di porta valido."},
    };

    /**
     * These constants mirror the row keys so callers can name messages without spelling keys by
     * hand. Renaming a row key without its constant breaks that link.
     */
    public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
    public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
    public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
    public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
    public static final String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
    public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
    public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
    public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
    public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
    public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
    public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
    public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
    public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
