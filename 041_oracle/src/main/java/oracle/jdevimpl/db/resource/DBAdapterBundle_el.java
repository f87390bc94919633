/*
 * Supplies Greek text for thirteen connection and SSH error keys through the standard
 * ResourceBundle mechanism, so ResourceBundle.getBundle can select this class by its _el suffix
 * for the Greek locale. The key-to-message table and the public string constants spell the same
 * keys, so a caller can name a message through a constant instead of a bare literal.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_el extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this on the first lookup and copies the pairs into its own map, so
   * changes made to the array afterwards are not seen by a bundle that is already loaded.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * Each row is a key followed by its message, and a null in either slot makes that first lookup
   * throw NullPointerException. Messages with {0} expect one argument when formatted, for example
   * the port text for SSH_INVALID_PORT. An embedded \n splits a message over two lines. The comma
   * after the last row is legal Java and adds no empty row.
   */
  static final Object[][] contents =
  {
    {"ERROR_INVALID_URL", "Ορίστηκαν μη έγκυρες πληροφορίες σύνδεσης.\n" +
          "Επαληθεύστε τη μορφή της διεύθυνσης τοποθεσίας για το καθορισμένο πρόγραμμα οδήγησης."},
    {"ERROR_MISSING_PASS", "Ο κωδικός πρόσβασης δεν μπορεί να έχει μη ορισμένη (null) ή κενή τιμή."},
    {"ERROR_SID_SERVICE_NAME","Για τη σύνδεση απαιτείται ένα αναγνωριστικό ή όνομα υπηρεσίας"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION",
                       "Μη υποστηριζόμενη έκδοση βάσης δεδομένων της Oracle"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND","Δεν βρέθηκε κλάση προγράμματος οδήγησης. \n" +
          "Ελέγξτε τη θέση του προγράμματος οδήγησης"},
    {"ERROR_INVALID_SUBTYPE", "Ο δευτερεύων τύπος σύνδεσης {0} δεν αναγνωρίζεται."},
    {"SSH_HOST_MISSING", "Δεν βρέθηκε απομακρυσμένος κεντρικός υπολογιστής τη διεύθυνση τοποθεσίας σύνδεσης."},
    {"SSH_HOST_MULTIPLE", "Μια διεύθυνση τοποθεσίας σύνδεσης πρέπει να περιέχει μόνο ένα όνομα κεντρικού υπολογιστή για SSH."},
    {"SSH_PORT_MISSING", "Δεν βρέθηκε απομακρυσμένη θύρα στη διεύθυνση τοποθεσίας σύνδεσης."},
    {"SSH_PORT_MULTIPLE", "Μια διεύθυνση τοποθεσίας σύνδεσης πρέπει να περιέχει μόνο μία θύρα για SSH."},
    {"SSH_URL_PARSE_FAILED", "Το SSH δεν υποστηρίζεται για τη δεδομένη διεύθυνση τοποθεσίας σύνδεσης."},
    {"SSH_NOT_SUPPORTED", "Το SSH δεν υποστηρίζεται για τον δεδομένο τύπο σύνδεσης."},
    {"SSH_INVALID_PORT", "Το {0} δεν είναι έγκυρος αριθμός πύλης."},
  };
  
  /**
   * Each constant's text must equal a key in contents exactly, because a mismatch makes getString
   * throw MissingResourceException unless a parent bundle holds that key.
   */
  public final static String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public final static String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
  public final static String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public final static String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public final static String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public final static String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  public final static String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public final static String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public final static String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public final static String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public final static String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public final static String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public final static String SSH_INVALID_PORT = "SSH_INVALID_PORT";

}
