/*
 * Supplies the French text for the deferred-update messages as a ListResourceBundle, pairing each
 * key constant with a translated pattern. Tasks such as DeleteFile and InstallExtensionTask pass
 * these keys and their arguments to UpdateArb.format, and the {0} and {1} slots receive file
 * paths. For example, DeleteFile gives DELETE_FAILED_BACKUP the path of the file being deleted and
 * then the backup name it failed to rename it to. The class keeps no changing state of its own:
 * getContents hands out one static table.
 */
package oracle.ideimpl.deferredupdate;

import java.util.ListResourceBundle;

/**
 * The French resources for deferred updates
 **/
public class UpdateArb_fr extends ListResourceBundle {

  /**
   * Each key's value is the same text as its name, and both the table below and the callers look
   * messages up by that string. Changing a value without changing the matching key used elsewhere
   * leaves that lookup without a French entry here.
   */
  public static final String INSTALL_FAIL_MESSAGE = "INSTALL_FAIL_MESSAGE";

  public static final String CREATE_DIR_FAILED = "CREATE_DIR_FAILED";

  public static final String DELETE_FAILED = "DELETE_FAILED";

  public static final String DELETE_FAILED_BACKUP = "DELETE_FAILED_BACKUP";

  public static final String READ_FAILED = "READ_FAILED";

  public static final String RENAME_FAILED = "RENAME_FAILED";

  public static final String INSTALL_CANCELLED = "INSTALL_CANCELLED";

  public static final String BACKUP_FAILED = "BACKUP_FAILED";

  public static final String CREATE_FILE_FAILED = "CREATE_FILE_FAILED";

  public static final String EXTRACT_FAILED = "EXTRACT_FAILED";

  public static final String RESTORE_FAILED = "RESTORE_FAILED";

  public static final String WRITE_FAILED = "WRITE_FAILED";

  public static final String COPY_FAILED = "COPY_FAILED";
  
  public static final String DIRECTORY_IN_THE_WAY = "DIRECTORY_IN_THE_WAY";
  
  public static final String CANNOT_FIND_EXTENSION_BACKUP_DIR = "CANNOT_FIND_EXTENSION_BACKUP_DIR";

  /**
   * DeleteFile.rollback uses the _1 message when the original path is occupied again and restoring
   * would overwrite it. It uses the _2 message when renaming the backup back fails, passing the
   * file as {0} and the backup path as {1}.
   */
  public static final String RESTORE_DELETED_FILE_FAILED_1 = "RESTORE_DELETED_FILE_FAILED_1";

  public static final String RESTORE_DELETED_FILE_FAILED_2 = "RESTORE_DELETED_FILE_FAILED_2";

  public static final String BACKUP_DELETE_FAILED = "BACKUP_DELETE_FAILED";
  
  public static final String RUNTIME_EXCEPTION_OCCURRED = "RUNTIME_EXCEPTION_OCCURRED";
      
  public static final String ROLLBACK_FAILED = "ROLLBACK_FAILED";
  
  public static final String IO_EXCEPTION = "IO_EXCEPTION";
  
  public static final String STANDALONE_CONSOLE_MSG = "STANDALONE_CONSOLE_MSG";
  
  public static final String PATCH_NOT_FOUND = "PATCH_NOT_FOUND";
  
  public static final String PATCH_INSTALLING = "PATCH_INSTALLING";
  
  public static final String PATCH_INSTALL_INTERRUPTED = "PATCH_INSTALL_INTERRUPTED";
  
  public static final String PATCH_INSTALL_FAILED = "PATCH_INSTALL_FAILED";
  
  public static final String PATCH_INSTALL_SUCCESS = "PATCH_INSTALL_SUCCESS";
  
  public static final String CUSTOM_UPDATE_NOT_FOUND = "CUSTOM_UPDATE_NOT_FOUND";
  
  public static final String CUSTOM_UPDATE_UNINSTALLING = "CUSTOM_UPDATE_UNINSTALLING";
  
  public static final String CUSTOM_UPDATE_UNINSTALL_INTERRUPTED = "CUSTOM_UPDATE_UNINSTALL_INTERRUPTED";
  
  public static final String CUSTOM_UPDATE_UNINSTALL_FAILED = "CUSTOM_UPDATE_UNINSTALL_FAILED";
  
  public static final String CUSTOM_UPDATE_UNINSTALL_SUCCESS = "CUSTOM_UPDATE_UNINSTALL_SUCCESS";
    
  /**
   * Entries with {0} or {1} placeholders write apostrophes as a doubled quote, while entries
   * without placeholders use a single one, as in RESTORE_DELETED_FILE_FAILED_1 versus
   * CANNOT_FIND_EXTENSION_BACKUP_DIR. Keep to that pattern when adding text. Each key appears once
   * in this table, and the order of rows does not affect lookup.
   */
  static final Object[][] contents =
    {{INSTALL_FAIL_MESSAGE, "Echec de l'installation de la mise à jour."},
     {CREATE_DIR_FAILED, "Echec de la création du répertoire {0}."},
     {DELETE_FAILED, "Echec de la suppression de {0}."},
     {DELETE_FAILED_BACKUP, "Impossible de supprimer le fichier : échec de la sauvegarde de {0} vers {1}."},
     {READ_FAILED, "Impossible de lire {0}."},
     {RENAME_FAILED, "Impossible de renommer {0} {1}."},
     {INSTALL_CANCELLED, "L'installation de la mise à jour a été annulée."},
     {BACKUP_FAILED, "Echec de la sauvegarde de {0} vers {1}."},
     {CREATE_FILE_FAILED, "Echec de la création du fichier {0}."},
     {EXTRACT_FAILED, "Echec de l''extraction de l''entrée zip vers {0}."},
     {RESTORE_FAILED, "Echec de la restauration de {0} vers {1}."},
     {WRITE_FAILED, "Echec de l''écriture de {0}."},
     {COPY_FAILED, "Echec de la copie de {0} vers {1}."},
     {DIRECTORY_IN_THE_WAY, "Echec de la création du fichier {0}, car {0} est un répertoire existant."},
     {CANNOT_FIND_EXTENSION_BACKUP_DIR, "Répertoire de sauvegarde d'extension introuvable."},
     {RESTORE_DELETED_FILE_FAILED_1, "Impossible de restaurer le fichier d''origine {0} car il existe un nouveau fichier à sa place."},
     {RESTORE_DELETED_FILE_FAILED_2, "Impossible de restaurer le fichier supprimé {0} ;une sauvegarde se trouve dans {1}."},
     {BACKUP_DELETE_FAILED, "Echec de la suppression du fichier de sauvegarde {0}."},
     {RUNTIME_EXCEPTION_OCCURRED, "Une exception d\'exécution s\'est produite lors de l\'exécution d\'une tâche."},
     {ROLLBACK_FAILED, "Echec de l''annulation de la tâche : {0}"},
     {IO_EXCEPTION, "Exception d\'E/S."},
     {STANDALONE_CONSOLE_MSG, "Installation des mises à jour..."},
     {PATCH_NOT_FOUND, "Commande d'application de patches introuvable"},
     {PATCH_INSTALLING, "Installation du patch {0}..."},
     {PATCH_INSTALL_INTERRUPTED, "Installation du patch {0} interrompue"},
     {PATCH_INSTALL_FAILED, "Echec de l''installation du patch {0}"},
     {PATCH_INSTALL_SUCCESS, "Patch {0} installé"},
     {CUSTOM_UPDATE_NOT_FOUND, "Commande de désinstallation de mise à jour personnalisée introuvable"},
     {CUSTOM_UPDATE_UNINSTALLING, "Désinstallation de la mise à jour personnalisée {0}..."},
     {CUSTOM_UPDATE_UNINSTALL_INTERRUPTED, "Désinstallation de la mise à jour personnalisée {0} interrompue"},
     {CUSTOM_UPDATE_UNINSTALL_FAILED, "Echec de la désinstallation de la mise à jour personnalisée {0}"},
     {CUSTOM_UPDATE_UNINSTALL_SUCCESS, "Mise à jour personnalisée {0} désinstallée"}
     
    };

  /**
   * ResourceBundle.getBundle creates locale bundles reflectively through a public no-argument
   * constructor, so this one must stay public and parameterless.
   */
  public UpdateArb_fr() {
    super();
  }
  
  /**
   * Returns the static table itself rather than a copy, and ListResourceBundle reads it to build
   * its key lookup.
   */
  public Object[][] getContents() {
    return contents;
  }
}
