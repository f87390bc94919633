/*
 * Supplies French text for the thirteen connection and SSH error keys, which
 * ResourceBundle.getBundle selects by the _fr suffix. The table holds the messages and the
 * constants name their keys.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_fr extends ListResourceBundle
{
  /**
   * ListResourceBundle reads this array once, when it first builds the bundle's lookup map.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * The two entries with {0} write the apostrophe as two quotes, as in n''est. When such a message
   * passes through java.text.MessageFormat, each doubled quote prints as one apostrophe and the
   * argument still fills {0}. Entries without a placeholder use a single apostrophe. A key that
   * appears twice would keep only one of its messages in the lookup map.
   */
  static final Object[][] contents =
  {
    {"ERROR_INVALID_URL", "Informations de connexion non valides entrées.\n" +
          "Vérifiez le format d'URL du pilote spécifié."},
    {"ERROR_MISSING_PASS","Le mot de passe ne peut ni être NULL ni vide." },
    {"ERROR_SID_SERVICE_NAME",
      "La connexion exige soit un SID soit un nom de service"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION",
                       "Version de base de données Oracle non prise en charge"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND",
     "Classe de pilote introuvable. \n" +
          "Vérifiez l'emplacement du pilote"},
    {"ERROR_INVALID_SUBTYPE", "Le sous-type de connexion {0} n''est pas reconnu."},
    {"SSH_HOST_MISSING", "Aucun hôte distant n'a été trouvé dans l'URL de connexion."},
    {"SSH_HOST_MULTIPLE", "Une URL de connexion ne doit contenir qu'un seul nom d'hôte pour SSH."},
    {"SSH_PORT_MISSING", "Aucun port distant n'a été trouvé dans l'URL de connexion."},
    {"SSH_PORT_MULTIPLE", "Une URL de connexion ne doit contenir qu'un seul port pour SSH."},
    {"SSH_URL_PARSE_FAILED", "SSH n'est pas pris en charge pour l'URL de connexion fournie."},
    {"SSH_NOT_SUPPORTED", "SSH n'est pas pris en charge pour le type de connexion fourni."},
    {"SSH_INVALID_PORT", "{0} n''est pas un numéro de port valide."}

  };
  
  /**
   * Each constant equals its key text. A mismatch with contents would make getString fail with
   * MissingResourceException unless a parent bundle supplies that key.
   */
  public final static String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public final static String ERROR_MISSING_PASS = "ERROR_MISSING_PASS" ;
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
