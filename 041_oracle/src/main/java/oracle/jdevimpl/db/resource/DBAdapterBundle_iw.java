/*
 * Gives the Hebrew wording, under the code iw, for thirteen connection and SSH error messages.
 * Callers obtain it through ResourceBundle.getBundle, which reads the table via getContents and
 * resolves each message by its key. Any key not listed here is resolved from the parent bundle.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_iw extends ListResourceBundle {
    /**
     * Kept public with no parameters so that reflective creation by getBundle succeeds.
     */
    public DBAdapterBundle_iw() {
    }

    /**
     * Exposes the static table directly rather than a copy; its entries become the lookup map on
     * first use.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Right-to-left text sits alongside Latin terms such as SSH and URL inside each value. The
     * keys stay ASCII and identical to those of the other language classes, so they match across
     * them.
     */
    static final Object[][] contents = {
            {"ERROR_INVALID_URL", "פרטי החיבור שצוינו אינם תקפים.\nבדוק מהי תבנית ה-URL של מנהל ההתקן שצוין."},
            {"ERROR_MISSING_PASS", "סיסמה אינה יכולה להיות ריקה או null."},
            {"ERROR_SID_SERVICE_NAME", "החיבור דורש SID או שם שירות"},
            {"ERROR_UNSUPPORTED_ORACLE_VERSION", "גרסה לא נתמכת של מסד הנתונים של Oracle"},
            {"ERROR_DRIVER_CLASS_NOT_FOUND", "מחלקת מנהל ההתקן לא נמצאה. \nברר את מיקום מנהל ההתקן"},
            {"ERROR_INVALID_SUBTYPE", "סוג המשנה של החיבור {0} אינו מזוהה."},
            {"SSH_HOST_MISSING", "לא נמצא מארח מרוחק בכתובת ה-url של החיבור."},
            {"SSH_HOST_MULTIPLE", "כתובת url של חיבור חייבת להכיל שם מארח אחד בלבד עבור SSH."},
            {"SSH_PORT_MISSING", "לא נמצאה יציאה מרוחקת בכתובת ה-url של החיבור."},
            {"SSH_PORT_MULTIPLE", "כתובת url של חיבור חייבת להכיל יציאה אחת בלבד עבור SSH."},
            {"SSH_URL_PARSE_FAILED", "SSH אינו נתמך עבור כתובת ה-url הנתונה של החיבור."},
            {"SSH_NOT_SUPPORTED", "SSH אינו נתמך עבור סוג החיבור הנתון."},
            {"SSH_INVALID_PORT", "{0} אינו מספר יציאה תקף."},
    };

    /**
     * Each constant's value is its own name, equal to a row key above. A constant without a
     * matching row yields no Hebrew text for that message.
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
