/*
 * Supplies the Hungarian text for thirteen connection, driver and SSH error messages, each keyed
 * by a fixed string identifier. ResourceBundle.getBundle picks this class when the requested
 * locale's language is hu. getContents then hands the key/value table to ListResourceBundle, which
 * builds its lookup map from it on first access. Any key absent from this table is looked up in
 * the parent bundle instead.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_hu extends ListResourceBundle {
    /**
     * getBundle creates the bundle by reflection, so this public no-argument constructor must
     * stay.
     */
    public DBAdapterBundle_hu() {
    }

    /**
     * Returns the shared static array itself rather than a copy. ListResourceBundle reads it once,
     * and a null key or value in it would make that first read throw NullPointerException.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is {key, text}. The ERROR_INVALID_SUBTYPE and SSH_INVALID_PORT texts carry a {0}
     * placeholder in MessageFormat syntax, which getString returns unformatted. The embedded \n
     * splits a message onto two lines.
     */
    static final Object[][] contents = {
            {"ERROR_INVALID_URL", "Érvénytelenek a megadott kapcsolódási adatok.\nEllenőrizze a megadott illesztőprogram URL-formátumát."},
            {"ERROR_MISSING_PASS", "A jelszó nem lehet null értékű vagy üres."},
            {"ERROR_SID_SERVICE_NAME", "A kapcsolathoz SID vagy szolgáltatásnév szükséges"},
            {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Az Oracle adatbázis verziója nem támogatott"},
            {"ERROR_DRIVER_CLASS_NOT_FOUND", "Nem található az illesztőprogram- osztály. \nEllenőrizze az illesztőprogram helyét"},
            {"ERROR_INVALID_SUBTYPE", "A kapcsolat {0} altípusa nem ismerhető fel."},
            {"SSH_HOST_MISSING", "Nem található távoli gazdagép a kapcsolódási URL-címben."},
            {"SSH_HOST_MULTIPLE", "A kapcsolódási URL-cím csak egy gazdagépnevet tartalmazhat az SSH számára."},
            {"SSH_PORT_MISSING", "Nem található távoli port a kapcsolódási URL-címben."},
            {"SSH_PORT_MULTIPLE", "A kapcsolódási URL-cím csak egy portot tartalmazhat az SSH számára."},
            {"SSH_URL_PARSE_FAILED", "Az SSH nem támogatott az adott kapcsolódási URL-címnél."},
            {"SSH_NOT_SUPPORTED", "Az SSH nem támogatott az adott kapcsolattípusnál."},
            {"SSH_INVALID_PORT", "A(z) {0} nem érvényes portszám."},
    };

    /**
     * Each constant's value equals its own name and must match a row key above; otherwise a
     * getString call for it finds no text in this class.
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
