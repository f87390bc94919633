/*
 * Supplies the German user-interface strings of the Git integration through
 * java.util.ListResourceBundle. A static two-column table pairs each string key with its text, and
 * getContents hands that table to the inherited lookup code, which indexes it the first time the
 * bundle is asked for a key. The public String constants hold their own names as values, so
 * callers can name a key through a field the compiler checks instead of a typed literal. Every
 * constant declared here has a row in the table, while many rows have no constant and are reached
 * only by literal key. Most values are German labels, titles and messages, some with {0} or {1}
 * slots for a caller to fill; a few are icon file names, a resource path or single-letter
 * mnemonics. The table is the only shared state, and no call order is required.
 */
package oracle.jdevimpl.vcs.git.res;

import java.util.ListResourceBundle;

/**
 * German resources for the Git version control integration.
 */
public class Resource_de extends ListResourceBundle {


  /**
   * Each constant below holds a string equal to its own identifier and is used as a lookup key;
   * this one maps to the message that exporting uncommitted files failed. The field and its row in
   * contents must stay spelled alike. If they drift apart, getObject finds nothing in this bundle,
   * and then either a linked parent bundle answers or a MissingResourceException is thrown.
   */
  public static final String  EXPORT_UNCOMMITTED_ERROR = "EXPORT_UNCOMMITTED_ERROR";
  /**
   * Maps to "Exportdatei {0} ist vorhanden", a warning that the chosen export file already exists.
   * {0} is the only slot, so filling it with a file name such as changes.patch yields "Exportdatei
   * changes.patch ist vorhanden".
   */
  public static final String  EXPORT_FILE_EXIST = "EXPORT_FILE_EXIST";
  /**
   * Title paired in wording with EXPORT_FILE_EXIST; its value "Exportdatei." has no placeholder
   * and ends in a period, which the bundle returns unchanged.
   */
  public static final String  EXPORT_FILE_EXIST_TITLE = "EXPORT_FILE_EXIST_TITLE";
  /**
   * Field label for the export-file input of the committed-changes export. Its text
   * "&Exportdatei:" is identical to the row EXPORT_UNCOMM_FILE, which has no constant; the two are
   * separate rows, so either can be reworded without touching the other.
   */
  public static final String  EXPORT_COMM_FILE = "EXPORT_COMM_FILE";
  /**
   * Browse-button label "&Durchsuchen..." for the committed-changes export. Several other browse
   * keys in the table carry the same text, but each is its own row, so changing one leaves the
   * others as they are.
   */
  public static final String  EXPORT_COMM_BROWSE = "EXPORT_COMM_BROWSE";
  /**
   * Fixed error text meaning a commit could not be exported. It has no placeholder, so formatting
   * it returns the same sentence whatever arguments are passed.
   */
  public static final String  EXPORT_EXP_COMMIT_ERROR = "EXPORT_EXP_COMMIT_ERROR";
  /**
   * Resolves to text stating that there are no uncommitted changes available for export. What the
   * user reads is this value, not the key name, so any rewording belongs in the matching contents
   * row.
   */
  public static final String  INFO_NO_EXPORT_COMM = "INFO_NO_EXPORT_COMM";
  /**
   * Dialog title "Keine Änderungen" for the INFO_NO_EXPORT_COMM notice. As in every row here, the
   * umlaut is stored directly in the Java string literal, so the source file must be compiled with
   * the encoding it was saved in, or the character comes out garbled.
   */
  public static final String  INFO_NO_EXPORT_COMM_TITLE = "INFO_NO_EXPORT_COMM_TITLE";
  /**
   * Progress text for the staging step of a commit, saying files are being added to the staging
   * index; COMMIT_PROGRESS_COMMIT describes the step of committing out of that index.
   */
  public static final String  COMMIT_PROGRESS_ADD = "COMMIT_PROGRESS_ADD";
  /**
   * Progress text for committing files out of the staging index. It carries no placeholder, so
   * neither the number nor the names of the files appear in it.
   */
  public static final String  COMMIT_PROGRESS_COMMIT = "COMMIT_PROGRESS_COMMIT";
  /**
   * Title for the commit-all progress display. The stored value "Alle festschreiben " ends with a
   * space, and ListResourceBundle hands strings back exactly as stored, so the space reaches
   * whatever displays the title.
   */
  public static final String  COMMIT_ALL_PROGRESS_TITLE = "COMMIT_ALL_PROGRESS_TITLE";
  /**
   * Progress message saying items to commit are being searched; COMMIT_PROGRESS maps to the very
   * same German sentence, so both searches read alike to the user.
   */
  public static final String  COMMIT_ALL_PROGRESS = "COMMIT_ALL_PROGRESS";
  /**
   * Title "Festschreiben" for the single-commit progress display; the same word is also stored
   * under COMMIT_OPERATION and COMMIT_HISTORY_COMMIT_ID, as three independent rows.
   */
  public static final String  COMMIT_PROGRESS_TITLE = "COMMIT_PROGRESS_TITLE";
  /**
   * Progress message for the single-commit search. It has its own row even though its text equals
   * COMMIT_ALL_PROGRESS, so either can be changed alone.
   */
  public static final String  COMMIT_PROGRESS = "COMMIT_PROGRESS";
  /**
   * Progress text saying unversioned items that are to be added to the working tree are being
   * searched. Unlike the neighbouring progress messages, it names unversioned items specifically.
   */
  public static final String  COMMIT_NON_VERSIONED_PROGRESS = "COMMIT_NON_VERSIONED_PROGRESS";
  /**
   * Title "Alle hinzufügen" for the add-all progress display; ADD_PROGRESS_TITLE stores the same
   * words, so the single add and the bulk add show the same title.
   */
  public static final String  ADD_ALL_PROGRESS_TITLE = "ADD_ALL_PROGRESS_TITLE";
  /**
   * Message that items to add are being searched; identical in wording to ADD_PROGRESS and without
   * a slot.
   */
  public static final String  ADD_ALL_PROGRESS = "ADD_ALL_PROGRESS";
  /**
   * Title for the single-add progress display; its value is "Alle hinzufügen", just like
   * ADD_ALL_PROGRESS_TITLE, because the table stores that text under both keys.
   */
  public static final String  ADD_PROGRESS_TITLE = "ADD_PROGRESS_TITLE";
  /**
   * Search message for the single add; the same sentence as ADD_ALL_PROGRESS, kept as a separate
   * row.
   */
  public static final String  ADD_PROGRESS = "ADD_PROGRESS";
  /**
   * Title for exporting uncommitted changes; the same phrase is stored under
   * ACTION_EXPORT_UNCOM_DIALOG_TITLE and EXPORT_UNCOMMITTED_OPERATION, each in its own row.
   */
  public static final String  EXPORT_PROGRESS_TITLE = "EXPORT_PROGRESS_TITLE";
  /**
   * Message that uncommitted changes for the export are being searched. Like the other progress
   * texts, it has no slot, so it reads the same for every export.
   */
  public static final String  EXPORT_PROGRESS = "EXPORT_PROGRESS";
  /**
   * Title "Checkout" for the checkout progress display; the English word is stored as the German
   * value, and the bundle returns it unchanged.
   */
  public static final String  CHECK_OUT_PROGRESS_TITLE = "CHECK_OUT_PROGRESS_TITLE";
  /**
   * Message that a revision is being checked out; CHECK_OUT_BRANCH_PROGRESS is the separate text
   * for creating a branch.
   */
  public static final String  CHECK_OUT_PROGRESS = "CHECK_OUT_PROGRESS";
  /**
   * Message that a branch is being created. It has no placeholder, so the branch name is not part
   * of it.
   */
  public static final String  CHECK_OUT_BRANCH_PROGRESS = "CHECK_OUT_BRANCH_PROGRESS";
  /**
   * Remote-node text "{0} abrufen", with the slot in front. Filling it with origin gives "origin
   * abrufen", so the inserted value leads the phrase.
   */
  public static final String  REMOTE_FETCH_TEXT = "REMOTE_FETCH_TEXT";
  /**
   * Counterpart of REMOTE_FETCH_TEXT for pushing, "{0} übergeben"; with origin in the slot it
   * reads "origin übergeben".
   */
  public static final String  REMOTE_PUSH_TEXT = "REMOTE_PUSH_TEXT";
  /**
   * Fetch wizard progress message "Aus {0} abrufen.". The slot sits after the preposition, so
   * filling it with origin yields "Aus origin abrufen." with the closing period kept.
   */
  public static final String  WZ_FETCH_PROGRESS_MSG = "WZ_FETCH_PROGRESS_MSG";
  /**
   * Message stating that the operation was cancelled by the user; fixed text with no slot.
   */
  public static final String  WZ_OPERATION_CANCELED = "WZ_OPERATION_CANCELED";
  /**
   * Short progress text "Remoteverzweigungen." naming remote branches; unlike
   * WZ_REMOTE_BRANCH_FROM, it has no slot.
   */
  public static final String  WZ_REMOTE_BRANCH_PROGRESS = "WZ_REMOTE_BRANCH_PROGRESS";
  /**
   * Text "Verzweigungen aus {0}.", meaning branches from the source given in {0}; with origin it
   * becomes "Verzweigungen aus origin.".
   */
  public static final String  WZ_REMOTE_BRANCH_FROM = "WZ_REMOTE_BRANCH_FROM";
  /**
   * Title "Keine Verzweigungen"; the rows WZ_NO_BRANCH_TITLE and WZ_PUSH_NO_BRANCH_TITLE hold the
   * same text without constants of their own.
   */
  public static final String  WZ_REMOTE_BRANCH_TITLE = "WZ_REMOTE_BRANCH_TITLE";
  /**
   * Push wizard text "An {0} übergeben."; filling {0} with origin gives "An origin übergeben.".
   */
  public static final String  WZ_PUSH_TO_REPOS = "WZ_PUSH_TO_REPOS";
  /**
   * Pull wizard text "Mit Pull aus {0} abrufen."; with origin it reads "Mit Pull aus origin
   * abrufen.". The row WZ_PULL_FROM_REPOS_NOTE next to it in the table has different text and no
   * constant.
   */
  public static final String  WZ_PULL_FROM_REPOS = "WZ_PULL_FROM_REPOS";
  /**
   * Clone error with two slots in a fixed order: {0} is where the clone was to go and {1} is the
   * directory that is already a Git repository. For example, projects/app and projects give
   * "Klonen in projects/app nicht möglich, da das Verzeichnis projects bereits ein Git-Repository
   * ist." Swapping the arguments swaps the two paths in the sentence.
   */
  public static final String  WZ_CLONE_DEST_PARENT_GIT = "WZ_CLONE_DEST_PARENT_GIT";
  /**
   * Error that branch {0} does not exist in the Git repository, with the name as the only slot;
   * main gives "Verzweigung main ist nicht im Git-Repository vorhanden.".
   */
  public static final String  ERROR_BRANCH_NOT_EXIST = "ERROR_BRANCH_NOT_EXIST";
  /**
   * Tag version of ERROR_BRANCH_NOT_EXIST; with v1 in the slot it reads "Tag v1 ist nicht im
   * Git-Repository vorhanden.".
   */
  public static final String  ERROR_TAG_NOT_EXIST = "ERROR_TAG_NOT_EXIST";
  /**
   * The stored sentence reports a failure to get the list of changed files from the working tree;
   * it has no slot.
   */
  public static final String  ERROR_NO_WORKING_TREE = "ERROR_NO_WORKING_TREE";
  /**
   * Error for failing to list the changed files between the active branch and its tracking branch.
   * There is no slot, so neither branch is named.
   */
  public static final String  ERROR_NO_TRACKING_BRANCH = "ERROR_NO_TRACKING_BRANCH";
  /**
   * Validation text that the source directory must not be empty; it mirrors the import page label
   * IMPORT_UI_SOURCE_DIR in wording.
   */
  public static final String  ERROR_IMPORT_SRC = "ERROR_IMPORT_SRC";
  /**
   * Counterpart for an empty target directory; ERROR_IMPORT_DST_LOCATION is a separate key for a
   * target that is not a local directory.
   */
  public static final String  ERROR_IMPORT_DST = "ERROR_IMPORT_DST";
  /**
   * Validation text that the export file must not be empty. It has no slot, since there is no file
   * name to report in that case.
   */
  public static final String  ERROR_EXPORT_FILE = "ERROR_EXPORT_FILE";
  /**
   * Button label "Proxyeinstellungen..."; unlike most labels in the table, it has no '&' in its
   * text.
   */
  public static final String  WZ_PROXY_BUTTON = "WZ_PROXY_BUTTON";
  /**
   * Title for the web proxy configuration prompt. The row WZ_REPOS_NO_CONNECT_PROXY, which has no
   * constant, holds the connection message that suggests setting such a proxy.
   */
  public static final String  PROXY_PROMPT_TITLE = "PROXY_PROMPT_TITLE";
  /**
   * Error that the target directory must be a local directory. It is a separate key from
   * ERROR_IMPORT_DST, so an empty target and a non-local target get distinct messages.
   */
  public static final String  ERROR_IMPORT_DST_LOCATION = "ERROR_IMPORT_DST_LOCATION";
  /**
   * Title whose stored value is "Importfehler" (import error). What users see is that value, so
   * this title reads as an import error wherever it is shown.
   */
  public static final String ERROR_EXPORT_TITLE = "ERROR_EXPORT_TITLE";
  /**
   * Notice that the Git repository has no committed revisions yet; its title is
   * INFORMATION_NO_COMMITTED_TITLE.
   */
  public static final String INFORMATION_NO_COMMITTED = "INFORMATION_NO_COMMITTED";
  /**
   * Title "Keine festgeschriebenen Revisionen" for the INFORMATION_NO_COMMITTED notice.
   */
  public static final String INFORMATION_NO_COMMITTED_TITLE = "INFORMATION_NO_COMMITTED_TITLE";
  /**
   * Preference checkbox text about automatically adding new files when committing the working
   * tree; no '&' is stored in it.
   */
  public static final String PREFERENCE_ADD_FILE_COMMIT = "PREFERENCE_ADD_FILE_COMMIT";
  /**
   * Field label "&Passphrase:". The row PASS_PHRASE, which has no constant, holds the prompt text
   * "Passphrase eingeben", and WZ_SSH_PHRASE holds the SSH page label "P&assphrase:".
   */
  public static final String AUTH_PASSPHRASE = "AUTH_PASSPHRASE";

  /**
   * Branch-compare action name "Verzweigungsvergleich". The same word is stored under
   * OPERATION_DIFF_BRANCH_INDEPENDENT_NAME and BRANCH_COMPARE_TITLE, three rows that no longer
   * match if only one is edited.
   */
  public static final String OPERATION_DIFF_BRANCH_NAME="OPERATION_DIFF_BRANCH_NAME";
  /**
   * Mnemonic stored as the one-character string "B", in the same form as the other *_MNEMONIC
   * rows.
   */
  public static final String OPERATION_DIFF_BRANCH_MNEMONIC="OPERATION_DIFF_BRANCH_MNEMONIC";
  /**
   * Holds the same value as OPERATION_DIFF_BRANCH_NAME; many other *_INDEPENDENT_NAME rows add
   * "Git" to their wording, but this one does not.
   */
  public static final String  OPERATION_DIFF_BRANCH_INDEPENDENT_NAME = "OPERATION_DIFF_BRANCH_INDEPENDENT_NAME";
  /**
   * Window title "Verzweigungsvergleich", the same word as the action name.
   */
  public static final String BRANCH_COMPARE_TITLE = "BRANCH_COMPARE_TITLE";
  /**
   * Progress text that branch differences are being determined; BRANCHLIST_LOCATING is the shorter
   * text about searching for differences.
   */
  public static final String BRANCHLIST_IN_PROGRESS = "BRANCHLIST_IN_PROGRESS";
  /**
   * Text "Unterschiede werden gesucht": a short search message with no slot and no closing period.
   */
  public static final String BRANCHLIST_LOCATING = "BRANCHLIST_LOCATING";
  /**
   * Change-type label "Hinzugefügt" for an added file. The following BRANCH_* rows give the
   * modified, copied, removed, renamed, unknown and conflict labels as participles, while the
   * FILE_EDIT_* rows use infinitive verbs for the same kinds of change.
   */
  public static final String BRANCH_ADDED = "BRANCH_ADDED";
  /**
   * Label "Geändert" for a modified file; STATUS_MODIFIED is a different row that also states
   * whether the change is staged.
   */
  public static final String BRANCH_MODIFIED = "BRANCH_MODIFIED";
  /**
   * Label "Kopiert" for a copied file; FILE_EDIT_COPIED holds the verb "Kopieren" instead.
   */
  public static final String BRANCH_COPIED = "BRANCH_COPIED";
  /**
   * Label "Entfernt" for a removed file, distinct from FILE_EDIT_REMOVED, whose value is
   * "Löschen".
   */
  public static final String BRANCH_REMOVED = "BRANCH_REMOVED";
  /**
   * Label "Umbenannt" for a renamed file; STATUS_RENAME stores the same word in a separate row.
   */
  public static final String BRANCH_RENAMED = "BRANCH_RENAMED";
  /**
   * The key is spelled BRANCH_UNKOWNED both in the field and in its row and maps to "Unbekannt";
   * the two spellings must stay identical for the lookup to match.
   */
  public static final String BRANCH_UNKOWNED = "BRANCH_UNKOWNED";
  /**
   * Label "Konflikt" in the singular, whereas STATUS_CONFLICT and MERGE_CONFLICT_TITLE use the
   * plural "Merge-Konflikte".
   */
  public static final String BRANCH_CONFLICT = "BRANCH_CONFLICT";
  /**
   * Label text saying conflicts are resolved and a commit is needed; unlike the BRANCH_LABEL rows
   * after it, it has no slot.
   */
  public static final String BRANCH_LABEL_MERGE = "BRANCH_LABEL_MERGE";
  /**
   * Text "In Verzweigung {0}, Verfolgung von {1}.", where {0} is the current branch and {1} the
   * branch it tracks; main and origin/main give "In Verzweigung main, Verfolgung von
   * origin/main.".
   */
  public static final String BRANCH_LABEL = "BRANCH_LABEL";
  /**
   * Compare variant with {0} as the current branch and {1} as the branch compared against; main
   * and dev give "In Verzweigung main, Vergleichsverzweigung dev.".
   */
  public static final String BRANCH_LABEL_COMPARE = "BRANCH_LABEL_COMPARE";
  /**
   * Diverged-state text with two counts, "Abweichung um {0} bzw. {1} Commits.". Filling in 3 and 5
   * gives "Abweichung um 3 bzw. 5 Commits.", and the caller's argument order decides which count
   * comes first.
   */
  public static final String BRANCH_LABEL_INFO1 = "BRANCH_LABEL_INFO1";
  /**
   * Text that the tracking branch is ahead by {0} commits; 2 gives "Verfolgungsverzweigung ist um
   * 2 Commits voraus.". The text has no choice pattern, so a count of 1 still reads "um 1
   * Commits".
   */
  public static final String BRANCH_LABEL_INFO2 = "BRANCH_LABEL_INFO2";
  /**
   * Same sentence shape for the compared branch; with 7 it reads "Vergleichsverzweigung ist um 7
   * Commits voraus.", and it stays plural for every count.
   */
  public static final String BRANCH_LABEL_COMPARE_INFO2 = "BRANCH_LABEL_COMPARE_INFO2";
  /**
   * Text that the user's own branch is ahead by {0} commits; 4 gives "Ihre Verzweigung ist um 4
   * Commits voraus.".
   */
  public static final String BRANCH_LABEL_INFO3 = "BRANCH_LABEL_INFO3";
  /**
   * Menu label "&Vergleichen", with the '&' before V; it is distinct from
   * MENU_COMMIT_VERSION_COMPARE, which has its own text.
   */
  public static final String MENU_BRANCH_COMPARE = "MENU_BRANCH_COMPARE";
  /**
   * Menu label "&Zusammenführen"; MERGE_LABEL and MERGE_OPERATION hold the same word without the
   * '&'.
   */
  public static final String MENU_BRANCH_MERGE = "MENU_BRANCH_MERGE";
  /**
   * Message that no tracking branch exists; BRANCH_LABEL_NO_TRACK, a row without a constant, is
   * the label form that names the branch in {0}.
   */
  public static final String BRANCH_NO_TRACKING = "BRANCH_NO_TRACKING";
  /**
   * Column header "Typ ändern"; together, the four BRANCH_COLUMN_* constants give the headers for
   * change type, branch, location and file.
   */
  public static final String BRANCH_COLUMN_TYPE = "BRANCH_COLUMN_TYPE";
  /**
   * Column header "In Verzweigung".
   */
  public static final String BRANCH_COLUMN_BRANCH = "BRANCH_COLUMN_BRANCH";
  /**
   * Column header "Position".
   */
  public static final String BRANCH_COLUMN_LOCATION = "BRANCH_COLUMN_LOCATION";
  /**
   * Column header "Datei".
   */
  public static final String BRANCH_COLUMN_FILE = "BRANCH_COLUMN_FILE";
  /**
   * Text "Vorher {0}, jetzt {1}", with the earlier value first; a caller passing a.txt then b.txt
   * gets "Vorher a.txt, jetzt b.txt".
   */
  public static final String BRANCH_WASNOW = "BRANCH_WASNOW";
  /**
   * Text "von {0}", in lower case; origin gives "von origin".
   */
  public static final String BRANCH_FROM = "BRANCH_FROM";
  /**
   * Error that the branch comparison could not be filled in; it has no slot and no final period.
   */
  public static final String BRANCH_ERROR = "BRANCH_ERROR";
  /**
   * Text "Zwischen {0} und {1} gibt es keine Unterschiede." with two branch slots; main and dev
   * give "Zwischen main und dev gibt es keine Unterschiede.".
   */
  public static final String BRANCH_NO_ITEMS = "BRANCH_NO_ITEMS";
  /**
   * Button text "&Alle wählen" for selecting every listed item.
   */
  public static final String BRANCH_SELECT_ALL = "BRANCH_SELECT_ALL";
  /**
   * Button text "Gesamte &Auswahl aufheben" for clearing the selection; the '&' is placed inside
   * the phrase rather than at its start.
   */
  public static final String BRANCH_DESELECT_ALL = "BRANCH_DESELECT_ALL";
  /**
   * Text "Git-Push"; WZ_PUSH_PROGRESS stores the same text under another key.
   */
  public static final String WIZARD_PUSH_GIT = "WIZARD_PUSH_GIT";
  /**
   * Text "Git-Abruf"; WZ_FETCH_PROGRESS stores the same text under another key.
   */
  public static final String WIZARD_FETCH_GIT = "WIZARD_FETCH_GIT";

  /**
   * Message that no branch exists to compare against; it differs from BRANCH_NO_TRACKING by
   * speaking of comparison rather than tracking.
   */
  public static final String BRANCH_NO_COMPARE_AGAINST = "BRANCH_NO_COMPARE_AGAINST";
  /**
   * Message that the Git repository cannot be determined; GIT_NO_WORKING_TREE is a separate row
   * with the corresponding message about the working tree.
   */
  public static final String GIT_REPOS_NOT_DETERMINE = "GIT_REPOS_NOT_DETERMINE";
  
  /**
   * Action name "Remote hinzufügen...", with a trailing ellipsis; its mnemonic and tooltip
   * constants follow.
   */
  public static final String OPERATION_ADD_REMOTE_NAME="OPERATION_ADD_REMOTE_NAME";
  /**
   * Mnemonic "h" in lower case; mnemonic letters are stored exactly as written, case included.
   */
  public static final String OPERATION_ADD_REMOTE_MNEMONIC="OPERATION_ADD_REMOTE_MNEMONIC";
  /**
   * Tooltip "Remote-URL hinzufügen" for the add-remote action.
   */
  public static final String OPERATION_ADD_REMOTE_TOOLTIP = "OPERATION_ADD_REMOTE_TOOLTIP";
  /**
   * Field label "Remote-&Name:" in the add-remote dialog, with the '&' before N.
   */
  public static final String ADD_REMOTE_NAME = "ADD_REMOTE_NAME";
  /**
   * Field label "Abru&f-URL:", with the '&' before f.
   */
  public static final String FETCH_REMOTE_URL="FETCH_REMOTE_URL";
  /**
   * Field label "&Push-URL"; unlike FETCH_REMOTE_URL, its stored text has no trailing colon.
   */
  public static final String PUSH_REMOTE_URL="PUSH_REMOTE_URL";
  /**
   * Dialog hint asking for a name and one or more remote URLs; its text tells users that the push
   * URL defaults to the fetch URL when left blank.
   */
  public static final String REMOTE_NAME_URL_DIALOG_HINT = "REMOTE_NAME_URL_DIALOG_HINT";
  /**
   * Title "Remote hinzufügen" of the add-remote dialog.
   */
  public static final String ACTION_ADD_REMOTE_DIALOG_TITLE = "ACTION_ADD_REMOTE_DIALOG_TITLE";
  /**
   * Validation text that the remote name must not be empty; WZ_REMOTE_EMPTY holds the same
   * sentence for the wizard page.
   */
  public static final String ADD_REMOTE_NO_NAME = "ADD_REMOTE_NO_NAME";
  /**
   * Error dialog title for adding a remote; as a heading, it carries no slot.
   */
  public static final String ADD_REMOTE_TITLE = "ADD_REMOTE_TITLE";
  /**
   * Validation text that the repository URL must not be empty; WZ_REPOS_EMPTY and
   * WZ_PUSH_REPOS_EMPTY hold a longer sentence about the remote repository URL.
   */
  public static final String ADD_REMOTE_NO_URL = "ADD_REMOTE_NO_URL";
  /**
   * Text "Repository-URL {0} ist keine gültige URL." with the rejected value in the slot; abc
   * gives "Repository-URL abc ist keine gültige URL.".
   */
  public static final String ADD_REMOTE_URL_NOT_VALID = "ADD_REMOTE_URL_NOT_VALID";
  /**
   * Text for a duplicate remote name, "Remotename {0} ist bereits vorhanden."; origin gives
   * "Remotename origin ist bereits vorhanden.".
   */
  public static final String ADD_REMOTE_NAME_EXIST = "ADD_REMOTE_NAME_EXIST";
  /**
   * Text "Remote-{0} konnte nicht erstellt werden."; the slot follows a hyphen with no space, so
   * origin yields "Remote-origin konnte nicht erstellt werden.".
   */
  public static final String ERROR_FAILED_REMOTE = "ERROR_FAILED_REMOTE";
  /**
   * Title "Authentifizierung"; AUTH_TITLE stores the same word in its own row.
   */
  public static final String AUTHENTICATION_TITLE = "AUTHENTICATION_TITLE";
  /**
   * Status label for a file that is renamed and modified but not staged. It is the only STATUS_*
   * key with a constant; the other STATUS_* rows are read by literal key.
   */
  public static final String STATUS_RENAME_MODIFIED = "STATUS_RENAME_MODIFIED";
  /**
   * Title "Remote bearbeiten" of the edit dialog; OPERATION_EDIT_REMOTE_NAME holds the same words
   * plus an ellipsis.
   */
  public static final String ACTION_EDIT_REMOTE_DIALOG_TITLE = "ACTION_EDIT_REMOTE_DIALOG_TITLE";
  /**
   * Hint that the name and/or URLs can be edited; it is shorter than the add-remote hint and says
   * nothing about the push URL.
   */
  public static final String EDIT_REMOTE_NAME_URL_DIALOG_HINT = "EDIT_REMOTE_NAME_URL_DIALOG_HINT";

  /**
   * Action name "Remote bearbeiten..."; the mnemonic and tooltip for the edit-remote action
   * follow.
   */
  public static final String OPERATION_EDIT_REMOTE_NAME="OPERATION_EDIT_REMOTE_NAME";
  /**
   * Mnemonic "E", a one-character string in upper case.
   */
  public static final String OPERATION_EDIT_REMOTE_MNEMONIC="OPERATION_EDIT_REMOTE_MNEMONIC";
  /**
   * Tooltip "Remote-URL bearbeiten".
   */
  public static final String OPERATION_EDIT_REMOTE_TOOLTIP = "OPERATION_EDIT_REMOTE_TOOLTIP";
  /**
   * Text "Remote-URLs für {0} konnten nicht abgerufen werden." with one slot; repo gives
   * "Remote-URLs für repo konnten nicht abgerufen werden.".
   */
  public static final String GIT_CLIENT_REMOTES = "GIT_CLIENT_REMOTES";
  /**
   * Text "Remotekonfiguration {0} kann nicht bearbeitet werden"; it has no final period, unlike
   * the similar ERROR_DELETE_CONFIG row.
   */
  public static final String ERROR_EDIT_CONFIG = "ERROR_EDIT_CONFIG";
  /**
   * Yes/no question saying the .gitignore file does not exist and asking whether to create it; it
   * has no slot, so the folder is not named.
   */
  public static final String IGNORE_FILE_CREATE = "IGNORE_FILE_CREATE";
  /**
   * Title ".gitignore erstellen", the same text as ACTION_SHOW_IGNORE_DIALOG_TITLE.
   */
  public static final String IGNORE_FILE_CREATE_TITLE = "IGNORE_FILE_CREATE_TITLE";
  /**
   * Message that the .gitignore file does not exist and cannot be created because {0} is
   * read-only; src makes it end with "src ist schreibgeschützt.".
   */
  public static final String IGNORE_FILE_SHOW = "IGNORE_FILE_SHOW";
  /**
   * Text saying there is no active branch because the top element is detached; it has no slot.
   */
  public static final String NO_BRANCH_DETACHED = "NO_BRANCH_DETACHED";
  /**
   * Text "Annotation nicht verfügbar.", stating that annotation is unavailable; it has no slot.
   */
  public static final String ANNOTATION_NOT_AVAILABLE = "ANNOTATION_NOT_AVAILABLE";
  /**
   * Title ".gitignore anzeigen", the same as OPERATION_SHOW_IGNORE_NAME.
   */
  public static final String IGNORE_FILE_SHOW_TITLE = "IGNORE_FILE_SHOW_TITLE";
  /**
   * Text "Das Verzeichnis {0} kann nicht erstellt werden.", with the directory in the slot;
   * INIT_FOLDER_DIRECTORY and INIT_WRITE_DIRECTORY also take the location as {0}.
   */
  public static final String INIT_FOLDER_LOCATION = "INIT_FOLDER_LOCATION";
  /**
   * Title for repository initialisation errors; the row INIT_PATH_TITLE is separate and reads
   * "Fehler beim Initialisieren".
   */
  public static final String INIT_ERROR_TITLE = "INIT_ERROR_TITLE";
  /**
   * Text "Der Speicherort {0} ist kein Verzeichnis."; with notes.txt it reads "Der Speicherort
   * notes.txt ist kein Verzeichnis.".
   */
  public static final String INIT_FOLDER_DIRECTORY = "INIT_FOLDER_DIRECTORY";
  /**
   * Read-only directory message that also says write permission is needed to create a Git
   * repository; {0} appears once, so repo gives "Das Verzeichnis repo ist schreibgeschützt. ...".
   */
  public static final String INIT_WRITE_DIRECTORY = "INIT_WRITE_DIRECTORY";
  
  /**
   * Text "Hinzufügen zu Git-Repository {0} per Remotevorgang nicht erfolgreich", with one slot and
   * no closing period.
   */
  public static final String ERROR_FAILED_CLOUD_REMOTE = "ERROR_FAILED_CLOUD_REMOTE";
  /**
   * Menu name "Umbasieren..."; OPERATION_REBASE_CONTROL_TOOLTIP holds identical text.
   */
  public static final String OPERATION_REBASE_CONTROL_NAME="OPERATION_REBASE_CONTROL_NAME";
  /**
   * Tooltip "Umbasieren...", including the ellipsis, as stored.
   */
  public static final String OPERATION_REBASE_CONTROL_TOOLTIP = "OPERATION_REBASE_CONTROL_TOOLTIP";
  /**
   * Text "Von Git umbasieren", which adds Git to the action's wording.
   */
  public static final String OPERATION_REBASE_CONTROL_INDEPENDENT_NAME = "OPERATION_REBASE_CONTROL_INDEPENDENT_NAME";
  /**
   * Mnemonic "b", stored in lower case as a one-character string.
   */
  public static final String OPERATION_REBASE_CONTROL_MNEMONIC = "OPERATION_REBASE_CONTROL_MNEMONIC";
  /**
   * Dialog title "Umbasieren"; REBASE_OPERATION stores the same word.
   */
  public static final String OPERATION_REBASE_DIALOG_TITLE = "OPERATION_REBASE_DIALOG_TITLE";
  /**
   * Hint "Verzweigungs-Head {0} umbasieren", with the head branch in the slot; main gives
   * "Verzweigungs-Head main umbasieren".
   */
  public static final String OPERATION_REBASE_DIALOG_HINT = "OPERATION_REBASE_DIALOG_HINT";
  /**
   * Failure text for the rebase, in the same sentence form as the other PROCESS_EXCEPTION_* rows:
   * the named operation was not completed successfully.
   */
  public static final String PROCESS_EXCEPTION_REBASE_ERROR = "PROCESS_EXCEPTION_REBASE_ERROR";

  /**
   * Message for an unfinished earlier rebase that names three choices: continue, abort, or skip
   * the current commit and carry on. The button labels for those choices are the three
   * REBASE_DLG_* constants after the title.
   */
  public static final String REBASE_DLG_MSG ="REBASE_DLG_MSG";
  /**
   * Title "Umbasierung nicht abgeschlossen.", which ends with a period, unlike most titles in the
   * table.
   */
  public static final String REBASE_DLG_TITLE ="REBASE_DLG_TITLE";
  /**
   * Button "A&bschließen", with the '&' before b, while REBASE_DLG_ABORT places it before A.
   */
  public static final String REBASE_DLG_COMPLETE ="REBASE_DLG_COMPLETE";
  /**
   * Button "&Abbrechen"; CHERRY_PICK_ABORT holds the same label in another row.
   */
  public static final String REBASE_DLG_ABORT ="REBASE_DLG_ABORT";
  /**
   * Button "Über&springen", with the '&' before the s.
   */
  public static final String REBASE_DLG_SKIP ="REBASE_DLG_SKIP";
  /**
   * Title "Fehler beim Umbasieren" for rebase errors.
   */
  public static final String REBASE_FAILED_TITLE ="REBASE_FAILED_TITLE";
  /**
   * Question whether to continue the commit while HEAD is detached from the Git repository;
   * COMMIT_HEAD_TITLE gives the matching title.
   */
  public static final String COMMIT_HEAD_MSG ="COMMIT_HEAD_MSG";
  /**
   * Title "HEAD ist getrennt", keeping the upper-case HEAD used in the message.
   */
  public static final String COMMIT_HEAD_TITLE ="COMMIT_HEAD_TITLE";
  /**
   * Title "Merge-Konflikte", the same text as STATUS_CONFLICT.
   */
  public static final String MERGE_CONFLICT_TITLE = "MERGE_CONFLICT_TITLE";
  /**
   * Text "Zusammenführungskonflikte in Folgenden" with no slot and no punctuation, so any file
   * list has to appear outside this string.
   */
  public static final String MERGE_CONFLICT_OP_UI_FAILURE = "MERGE_CONFLICT_OP_UI_FAILURE";

  /**
   * Text "{0} abgeschlossen.", which takes the name of an operation. The *_OPERATION constants
   * below hold German operation names, so filling the slot with FETCH_OPERATION's value gives
   * "Abrufen abgeschlossen.".
   */
  public static final String COMPLETED_OPERATION="COMPLETED_OPERATION";
  /**
   * Value "Verzweigung erstellen"; CREATEBRANCH_DLG_TITLE and CREATEBR_TITLE store the same words.
   */
  public static final String CREATE_BRANCH_OPERATION="CREATE_BRANCH_OPERATION";
  /**
   * Value "Tag erstellen", which is also stored under CREATETAG_DLG_TITLE and
   * OPERATION_TAG_PROGRESS_TITLE.
   */
  public static final String CREATE_TAG_OPERATION="CREATE_TAG_OPERATION";
  /**
   * Value "Zusammenführen"; used in COMPLETED_OPERATION, it gives "Zusammenführen abgeschlossen.".
   */
  public static final String MERGE_OPERATION="MERGE_OPERATION";
  /**
   * Value "Klonen"; in COMPLETED_OPERATION it gives "Klonen abgeschlossen.".
   */
  public static final String CLONE_OPERATION="CLONE_OPERATION";
  /**
   * Value "Nicht festgeschriebene Änderungen exportieren", the longest operation name here; in
   * COMPLETED_OPERATION it yields a sentence that starts with that whole phrase.
   */
  public static final String EXPORT_UNCOMMITTED_OPERATION="EXPORT_UNCOMMITTED_OPERATION";
  /**
   * Value "Festgeschriebene Änderungen exportieren", matching the wording of
   * OPERATION_EXPORT_COM_TOOLTIP.
   */
  public static final String EXPORT_COMMITTED_OPERATION="EXPORT_COMMITTED_OPERATION";
  /**
   * Value "Abrufen", the word the table uses for fetch throughout.
   */
  public static final String FETCH_OPERATION="FETCH_OPERATION";
  /**
   * Value "Importieren".
   */
  public static final String IMPORT_OPERATION="IMPORT_OPERATION";
  /**
   * Value "Initialisieren".
   */
  public static final String INIT_OPERATION="INIT_OPERATION";
  /**
   * Value "Pull", kept in English, while the pull menu texts say "Mit Pull abrufen".
   */
  public static final String PULL_OPERATION="PULL_OPERATION";
  /**
   * Value "Push", kept in English, while the push menu texts say "Übergeben".
   */
  public static final String PUSH_OPERATION="PUSH_OPERATION";
  /**
   * Value "Umbasieren".
   */
  public static final String REBASE_OPERATION="REBASE_OPERATION";
  /**
   * Value "Wiederherstellen", also the wording of the undo action; the row RESET_OPERATION,
   * without a constant, uses "Zurücksetzen".
   */
  public static final String REVERT_OPERATION="REVERT_OPERATION";

  /**
   * Value "Hinzufügen"; FILE_EDIT_ADD stores the same word.
   */
  public static final String ADD_OPERATION="ADD_OPERATION";
  /**
   * Value "Auschecken", the same word as in the checkout menu texts.
   */
  public static final String CHECKOUT_OPERATION="CHECKOUT_OPERATION";
  /**
   * Value "Annotieren".
   */
  public static final String ANNOTATE_OPERATION="ANNOTATE_OPERATION";
  /**
   * Value "Festschreiben"; in COMPLETED_OPERATION it gives "Festschreiben abgeschlossen.".
   */
  public static final String COMMIT_OPERATION="COMMIT_OPERATION";


  /**
   * Icon key for the commit history action; its row stores an empty string, so a lookup succeeds
   * and returns that string instead of throwing.
   */
  public static final String OPERATION_COMMIT_VERSION_ICON = "OPERATION_COMMIT_VERSION_ICON";
  /**
   * Value "Commit-Historie", the same text as OPERATION_COMMIT_VERSION_INDEPENDENT_NAME.
   */
  public static final String OPERATION_COMMIT_VERSION_NAME = "OPERATION_COMMIT_VERSION_NAME";
  /**
   * Mnemonic "H", a letter that occurs in "Commit-Historie".
   */
  public static final String OPERATION_COMMIT_VERSION_MNEMONIC = "OPERATION_COMMIT_VERSION_MNEMONIC";
  /**
   * Holds the same value as OPERATION_COMMIT_VERSION_NAME.
   */
  public static final String OPERATION_COMMIT_VERSION_INDEPENDENT_NAME = "OPERATION_COMMIT_VERSION_INDEPENDENT_NAME";
  /**
   * Tab label "Commit-Nachricht"; most message labels elsewhere in the table use "Meldung"
   * instead.
   */
  public static final String COMMIT_HISTORY_MESSAGE_TAB = "COMMIT_HISTORY_MESSAGE_TAB";
  /**
   * Progress text saying the commit history is being retrieved.
   */
  public static final String COMMIT_HISTORY_PROGRESS = "COMMIT_HISTORY_PROGRESS";
  /**
   * Error text that the commit version history could not be retrieved; it has no slot.
   */
  public static final String COMMIT_HISTORY_ERROR = "COMMIT_HISTORY_ERROR";
  /**
   * Column header whose stored value is "Festschreiben", a verb rather than a word for an
   * identifier; the header shows that word.
   */
  public static final String COMMIT_HISTORY_COMMIT_ID = "COMMIT_HISTORY_COMMIT_ID";
  /**
   * Column header "Committer", an English term kept in the German text, as in REVISION_COLUMN3.
   */
  public static final String COMMIT_HISTORY_COMMITTER = "COMMIT_HISTORY_COMMITTER";
  /**
   * Column header "Datum".
   */
  public static final String COMMIT_HISTORY_DATE = "COMMIT_HISTORY_DATE";
  /**
   * Tab name "Commit-Historie (Git)", which adds the Git suffix that the action name lacks.
   */
  public static final String COMMIT_HISTORY_TAB_NAME = "COMMIT_HISTORY_TAB_NAME";
  /**
   * Text "Dateiinformationen für Commit {0} konnten nicht abgerufen werden." with the commit in
   * the slot; abc123 gives "Dateiinformationen für Commit abc123 konnten nicht abgerufen werden.".
   */
  public static final String COMMIT_HISTORY_FAIL_FAILS = "COMMIT_HISTORY_FAIL_FAILS";

  /**
   * History change label "Hinzufügen". The FILE_EDIT_* rows use infinitive verbs, while the
   * BRANCH_* change labels use participles such as "Hinzugefügt".
   */
  public static final String FILE_EDIT_ADD = "FILE_EDIT_ADD";
  /**
   * Value "Kopieren", the verb counterpart of BRANCH_COPIED.
   */
  public static final String FILE_EDIT_COPIED = "FILE_EDIT_COPIED";
  /**
   * Value "Ändern", the verb counterpart of BRANCH_MODIFIED.
   */
  public static final String FILE_EDIT_MODIFIED = "FILE_EDIT_MODIFIED";
  /**
   * Value "Löschen", the verb counterpart of BRANCH_REMOVED.
   */
  public static final String FILE_EDIT_REMOVED = "FILE_EDIT_REMOVED";
  /**
   * Value "Umbenennen", the verb counterpart of BRANCH_RENAMED.
   */
  public static final String FILE_EDIT_RENAMED = "FILE_EDIT_RENAMED";
  /**
   * Value "Unbekannt", the same word as BRANCH_UNKOWNED.
   */
  public static final String FILE_EDIT_UNKNOWN = "FILE_EDIT_UNKNOWN";
  /**
   * Text "{0} konnte nicht verglichen werden", with the item in front and no final period;
   * ERROR_STASH_COMPARE_WK has the same shape but ends with a period.
   */
  public static final String ERROR_COMMIT_COMPARE = "ERROR_COMMIT_COMPARE";
  /**
   * Menu text "Mit vorherigem &vergleichen", with the '&' before the lower-case v.
   */
  public static final String MENU_COMMIT_VERSION_COMPARE = "MENU_COMMIT_VERSION_COMPARE";
  /**
   * Text "Keine Datei".
   */
  public static final String COMMIT_HISTORY_NO_FILE = "COMMIT_HISTORY_NO_FILE";
  /**
   * Menu text "&Tag erstellen..."; TAG_MENU, a row with no constant, holds "&Tag".
   */
  public static final String MENU_COMMIT_VERSION_TAG = "MENU_COMMIT_VERSION_TAG";
  /**
   * Menu text "Commit &exportieren...", with the '&' before the e.
   */
  public static final String MENU_COMMIT_VERSION_EXPORT = "MENU_COMMIT_VERSION_EXPORT";
  /**
   * Value "Verzweigungen", as also stored under BRANCH_TOP_NODE and NAV_NODE_BRANCHES.
   */
  public static final String COMMIT_HISTORY_BRANCH = "COMMIT_HISTORY_BRANCH";
  /**
   * Value "Tags", the same as TAG_TOP_NODE and NAV_NODE_TAGS.
   */
  public static final String COMMIT_HISTORY_TAG = "COMMIT_HISTORY_TAG";

  /**
   * Menu label "&Verzweigung"; the TAG_MENU row after it in the table has no constant and is read
   * by its literal key.
   */
  public static final String BRANCH_MENU = "BRANCH_MENU";

    /**
     * ListResourceBundle calls this to obtain the key/value table. On the first lookup, the
     * inherited code walks the pairs once into an index, so every row needs a String key in
     * position zero and a non-null value in position one, or that indexing throws. Rows need no
     * particular order, because lookups afterwards go through the index rather than this array.
     */
    @Override
    public java.lang.Object[][] getContents() {
        // Returns the static array itself, so every call and every instance of this bundle sees
        // the same rows.
        return contents;
    }

    /**
     * Static table of {key, value} rows, filled when the class is initialised. Values are plain
     * strings: German UI text, icon file names and one resource path. Adjacent literals joined
     * with + are compile-time constants. Text written for java.text.MessageFormat doubles its
     * apostrophes, as in FILES_IN_FOLDER, where ''{0}'' prints one quote on each side of the
     * filled value, so src gives Dateien in Ordner 'src'. Umlauts are written directly in the
     * literals.
     */
    static final Object[][] contents =
    {
        {"VCS_LONG_NAME", "Versionierungsunterstützung für Git"},
        {"VCS_SHORT_NAME", "Git"},
        {"VCS_OWNER", "Oracle"},
        {"VCS_DESCRIPTION", "Stellt integrierte Unterstützung für Git bereit"},
        {"GIT_ICON", "/oracle/jdevimpl/vcs/git/res/git.png"},
        {"VCS_CONNECT_ACTION_NAME", "Verbindung mit Git herstellen"},
        {"VCS_CONNECT_ACTION_NAME_MNEMONIC", "G"},
        {"EXE_NOT_INSTALLED", "Ausführbare Git-Datei ist nicht installiert oder nicht im Systemumgebungspfad enthalten."},
        {"EXE_NOT_INSTALLED_TITLE", "Ausführbare Git-Datei nicht gefunden"},
        {"OVERLAY_UNRECOGNIZED", ""},
        {"STATUS_UNRECOGNIZED", ""},
        {"STATUS_UNVERSIONED", "Nicht versioniert"},
        {"STATUS_ADDED", "Für Hinzufügen geplant - Zwischengespeichert"},
        {"STATUS_ADDED_MODIFIED", "Für Hinzufügen geplant - Zwischengespeichert und nicht zwischengespeichert"},
        {"STATUS_UNCHANGED", "Keine Änderung"},
        {"STATUS_PENDING", "Geändert zwischengespeichert"},
        {"STATUS_DELETED", "Löschen geplant"},
        {"STATUS_RENAME", "Umbenannt"},
        {"STATUS_CONFLICT", "Merge-Konflikte"},
        {"STATUS_MODIFIED", "Geändert nicht zwischengespeichert"},
        {"STATUS_PENDINGMODIFIED", "Geändert zwischengespeichert und nicht zwischengespeichert"},
        {"STATUS_IGNORED", "Ignoriert"},
        {"OPERATION_CONNECT_CONTROL_ICON", ""},
        {"OPERATION_CONNECT_CONTROL_NAME", "Verbindung mit Git herstellen"},
        {"OPERATION_CONNECT_CONTROL_MNEMONIC", "a"},
        {"OPERATION_ADD_PROJECT_CONTROL_ICON", ""},
        {"OPERATION_ADD_PROJECT_CONTROL_NAME", "Projekt hinzufügen..."},
        {"OPERATION_ADD_PROJECT_CONTROL_MNEMONIC", "h"},
        {"OPERATION_ADD_PROJECT_CONTROL_INDEPENDENT_NAME", "Projekt zu Git hinzufügen..."},
        {"OPERATION_COMMIT_CONTROL_ICON", ""},
        {"OPERATION_COMMIT_CONTROL_NAME", "Festschreiben..."},
        {"OPERATION_COMMIT_CONTROL_MNEMONIC", "C"},
        {"OPERATION_COMMIT_CONTROL_INDEPENDENT_NAME", "In Git festschreiben..."},
        {"OPERATION_COMMIT_ALL_CONTROL_ICON", ""},
        {"OPERATION_COMMIT_ALL_CONTROL_NAME", "Alle festschreiben..."},
        {"OPERATION_COMMIT_ALL_CONTROL_MNEMONIC", "i"},
        {"OPERATION_COMMIT_ALL_CONTROL_INDEPENDENT_NAME", "Alle in Git festschreiben..."},
        {"OPERATION_INIT_CONTROL_ICON", ""},
        {"OPERATION_INIT_CONTROL_NAME", "Initialisieren..."},
        {"OPERATION_INIT_CONTROL_MNEMONIC", "I"},
        {"OPERATION_INIT_CONTROL_INDEPENDENT_NAME", "Git-Repository initialisieren"},
        {"OPERATION_FETCH_CONTROL_ICON", ""},
        {"OPERATION_FETCH_CONTROL_NAME", "Abrufen..."},
        {"OPERATION_FETCH_CONTROL_MNEMONIC", "F"},
        {"OPERATION_FETCH_CONTROL_INDEPENDENT_NAME", "Aus Git-Repository abrufen"},
        {"OPERATION_UNDO_CONTROL_ICON", ""},
        {"OPERATION_UNDO_CONTROL_NAME", "Wiederherstellen..."},
        {"OPERATION_UNDO_CONTROL_MNEMONIC", "R"},
        {"OPERATION_UNDO_CONTROL_INDEPENDENT_NAME", "Aus Git wiederherstellen..."},
        {"OPERATION_ADD_CONTROL_ICON", ""},
        {"OPERATION_ADD_CONTROL_NAME", "Hinzufügen..."},
        {"OPERATION_ADD_CONTROL_MNEMONIC", "h"},
        {"OPERATION_ADD_CONTROL_INDEPENDENT_NAME", "Zu Git hinzufügen..."},
        {"OPERATION_PUSH_CONTROL_NAME", "Übergeben..."},
        {"OPERATION_PUSH_CONTROL_TOOLTIP", "An Git übergeben"},
        {"OPERATION_PUSH_CONTROL_MNEMONIC", "b"},
        {"OPERATION_CHECKINALL_CONTROL_NAME", "Alle einchecken..."},
        {"OPERATION_CHECKINALL_CONTROL_TOOLTIP", "Alle einchecken..."},
        {"OPERATION_CHECKINALL_CONTROL_INDEPENDENT_NAME", "Alle in Git einchecken..."},

        {"OPERATION_ADDALL_CONTROL_NAME", "Alle hinzufügen..."},
        {"OPERATION_ADDALL_CONTROL_MNEMONIC", "l"},
        {"OPERATION_ADDALL_CONTROL_TOOLTIP", "Alle hinzufügen..."},
        {"OPERATION_ADDALL_CONTROL_INDEPENDENT_NAME", "Alle zu Git hinzufügen..."},

        {"OPERATION_CHECKOUT_CONTROL_NAME", "Auschecken..."},
        {"OPERATION_CHECKOUT_CONTROL_TOOLTIP", "Auschecken..."},
        {"OPERATION_CHECKOUT_CONTROL_INDEPENDENT_NAME", "Aus Git auschecken..."},
        {"OPERATION_CHECKOUT_CONTROL_MNEMONIC", "C"},

        {"OPERATION_CREATEBRANCH_CONTROL_NAME", "Verzweigung erstellen..."},
        {"OPERATION_CREATEBRANCH_CONTROL_TOOLTIP", "Verzweigung erstellen..."},
        {"OPERATION_CREATEBRANCH_CONTROL_INDEPENDENT_NAME", "Verzweigung in Git erstellen..."},
        {"OPERATION_CREATEBRANCH_CONTROL_MNEMONIC", "Z"},

        {"OPERATION_MERGE_CONTROL_NAME", "Zusammenführen..."},
        {"OPERATION_MERGE_CONTROL_TOOLTIP", "Zusammenführen..."},
        {"OPERATION_MERGE_CONTROL_INDEPENDENT_NAME", "Aus Git zusammenführen"},
        {"OPERATION_MERGE_CONTROL_MNEMONIC", "M"},

        {"OPERATION_PULL_CONTROL_NAME", "Mit Pull abrufen..."},
        {"OPERATION_PULL_CONTROL_TOOLTIP", "Mit Pull abrufen..."},
        {"OPERATION_PULL_CONTROL_INDEPENDENT_NAME", "Mit Pull aus Git abrufen"},
        {"OPERATION_PULL_CONTROL_MNEMONIC", "r"},

        {"OPERATION_CLONE_CONTROL_NAME", "Klonen..."},
        {"OPERATION_CLONE_CONTROL_TOOLTIP", "Klonen..."},
        {"OPERATION_CLONE_CONTROL_INDEPENDENT_NAME", "Aus Git klonen"},
        {"OPERATION_CLONE_CONTROL_MNEMONI", "n"},

        // Conflict Resolution
        {"OPERATION_CONFLICT_CONTROL_NAME", "Konflikt lösen"},
        {"OPERATION_CONFLICT_CONTROL_TOOLTIP", "Dateikonflikt lösen"},
        {"OPERATION_CONFLICT_CONTROL_INDEPENDENT_NAME", "Konflikt bei Dateizusammenführung lösen"},
        {"OPERATION_CONFLICT_CONTROL_MNEMONIC", "s"},

        {"OPERATION_ADD_PROJECT_DIALOG_TITLE", "Projekt hinzufügen"},
        {"OPERATION_CHECK_IN_DIALOG_TITLE", "Einchecken"},

        {"OPERATION_UNDO_DIALOG_TITLE", "Wiederherstellen"},
        {"OPERATION_ADD_DIALOG_TITLE", "Hinzufügen"},

        {"OPERATION_ADDALL_DIALOG_TITLE", "Alle hinzufügen"},

        {"OPERATION_CREATETAG_CONTROL_NAME", "Tag erstellen..."},
        {"OPERATION_CREATETAG_CONTROL_MNEMONIC", "W"},
        {"OPERATION_CREATETAG_CONTROL_TOOLTIP", "Tag erstellen"},
        {"OPERATION_CREATETAG_CONTROL_INDEPENDENT_NAME", "Git-Tag erstellen"},

        {"OPERATION_IMPORT_CONTROL_NAME", "Importieren..."},
        {"OPERATION_IMPORT_CONTROL_MNEMONIC", "I"},
        {"OPERATION_IMPORT_CONTROL_TOOLTIP", "In Git importieren"},

        {"OPERATION_EXPORT_UNCOM_NAME", "Nicht festgeschriebene Änderungen exportieren..."},
        {"OPERATION_EXPORT_UNCOM_MNEMONIC", "E"},
        {"OPERATION_EXPORT_UNCOM_TOOLTIP", "Nicht festgeschriebene Änderungen exportieren"},
        {"OPERATION_EXPORT_UNCOM_PROGRESS_TITLE", "Exportieren"},
        {"OPERATION_EXPORT_UNCOM_PROGRESS_MESSAGE", "Nicht festgeschriebene Änderungen exportieren"},

        {"OPERATION_EXPORT_COM_NAME", "Festgeschriebene Änderungen exportieren..."},
        {"OPERATION_EXPORT_COM_MNEMONIC", "x"},
        {"OPERATION_EXPORT_COM_TOOLTIP", "Festgeschriebene Änderungen exportieren"},
        {"ACTION_EXPORT_COM_DIALOG_TITLE", "Festgeschriebene Änderungen exportieren"},

        {"OPERATION_COPY_URL_NAME", "URL kopieren"},
        {"OPERATION_COPY_URL_MNEMONIC", "U"},
        {"OPERATION_COPY_URL_TOOLTIP", "Git-URL kopieren"},

        {"OPERATION_ADD_PROGRESS_TITLE", "Dateien werden hinzugefügt"},
        {"OPERATION_ADD_PROGRESS_MESSAGE", "Dateien werden Git hinzugefügt..."},

        {"OPERATION_COMMIT_PROGRESS_TITLE", "Dateien werden festgeschrieben"},
        {"OPERATION_COMMIT_PROGRESS_MESSAGE", "Ausstehende Änderungen werden in Git festgeschrieben..."},


        {"OPERATION_UNDO_PROGRESS_TITLE", "Änderungen an Dateien werden rückgängig gemacht"},
        {"OPERATION_UNDO_PROGRESS_MESSAGE", "Ausstehende Änderungen werden aus Git entfernt..."},

        {"OPERATION_SHOW_IGNORE_NAME", ".gitignore anzeigen"},
        {"OPERATION_SHOW_IGNORE_MNEMONIC", "S"},
        {"OPERATION_SHOW_IGNORE_TOOLTIP", "GITIGNORE-Datei anzeigen"},
        {"ACTION_SHOW_IGNORE_DIALOG_TITLE", ".gitignore erstellen"},

        {"PROCESS_EXCEPTION_TITLE", "Git-Fehler"},
        {"PROCESS_EXCEPTION_ERROR", "Der Vorgang wurde nicht erfolgreich abgeschlossen."},
        {"PROCESS_EXCEPTION_ADD_ERROR", "Der Vorgang \"Hinzufügen\" wurde nicht erfolgreich abgeschlossen."},
        {"PROCESS_EXCEPTION_COMMIT_ERROR", "Der Vorgang \"Festschreiben\" wurde nicht erfolgreich abgeschlossen."},
        {"OPERATION_COMMIT_DIALOG_TITLE", "Festschreiben"},

        {"VALIDATION_EXCEPTION_TITLE", "Ungültige Optionen"},
        {"COMMIT_RESOLVE_CONFLICTS", "Alle gelösten Konflikte werden festgeschrieben."},
        {"OPERATION_COMMIT_ALL_DIALOG_TITLE", "Alle festschreiben"},
        {"HISTORY_PROPERTY_AUTHOR_SHORT", "Autor"},
        {"HISTORY_PROPERTY_AUTHOR_LONG", "Der Benutzer, der die Version erstellt hat"},

        {"CHANGE_LIST_OUTGOING_LABEL", "Ausgehend"},
        {"CHANGE_LIST_OUTGOING_BUSY", "Ausgehende Änderungen werden gesucht..."},
        {"CHANGE_LIST_CANDIDATES_LABEL", "Kandidaten"},
        {"CHANGE_LIST_CANDIDATES_BUSY", "Kandidatendateien werden gesucht..."},
        {"CHANGELIST_STATUS_LABEL", "Status"},
        {"UI_VTOOLS_PENDING", "Fenster \"Ausstehende Änderungen\":"},
        {"UI_VTOOLS_USE_DIALOG", "Dialogfeld für das Festschreiben und Hinzufügen ausgehender Änderungen verwenden:"},
        {"UI_VTOOLS_ALWAYS", "&Immer"},
        {"UI_VTOOLS_SOMETIMES", "&Wenn Kommentare ausgeblendet sind"},
        {"UI_VTOOLS_NEVER", "&Nie"},
        {"HISTORY_FILTER_LABEL", "Git-Versionen"},

        // PREFERENCES RESOURCE
        {"PREFERENCES_GENERAL", "Allgemein"},
        {"PREFERENCES_VTOOLS", "Versions-Tools"},
        {"PREFERENCES_COMMENT_TEMPLATES", "Kommentarvorlagen"},
        {"VCS_ICON", "git.png"},

        // ICONS
        {"GIT_CONN_ICON", "gitconn.png"},
        {"BRANCH_LOCAL_ICON", "branchlocal.png"},
        {"BRANCH_REMOTE_ICON", "branchremote.png"},
        {"BRANCH_ICON", "gitbranch.png"},
        {"BRANCH_ACTIVE_ICON", "gitactivebranch.png"},
        {"REMOTES_ICON", "remotes.png"},
        {"REMOTE_LOCATION_ICON", "remotelocation.png"},
        {"REMOTE_FETCH_ICON", "remotefetch.png"},
        {"REMOTE_PUSH_ICON", "remotepush.png"},

        {"TAG_ICON", "vcstag.png"},
        {"TAG_NAME_ICON", "vcstagname.png"},
        {"CHECK_OUT_NODE_COMMAND_NAME", "GIT-Checkout"},

        {"ACTION_COMPARE_PREVIOUS_NAME", "Vorherige Version"},
        {"ACTION_COMPARE_PREVIOUS_MNEMONIC", "g"},
        {"ACTION_COMPARE_PREVIOUS_TOOLTIP", "Mit vorheriger Version vergleichen"},

        {"ACTION_COMPARE_OTHER_NAME", "Weitere Version"},
        {"ACTION_COMPARE_OTHER_MNEMONIC", "W"},
        {"ACTION_COMPARE_OTHER_INDEPENDENT_NAME", "Andere Version (Git)"},

        {"ACTION_COMPARE_LATEST_NAME", "Neueste Version"},
        {"ACTION_COMPARE_LATEST_MNEMONIC", "l"},
        {"ACTION_COMPARE_LATEST_INDEPENDENT_NAME", "Neueste Version (Git)"},

        {"ACTION_REPLACE_PREVIOUS_NAME", "Basisversion"},
        {"ACTION_REPLACE_PREVIOUS_MNEMONIC", "B"},
        {"ACTION_REPLACE_PREVIOUS_INDEPENDENT_NAME", "Basisversion (Git)"},
        {"ACTION_REPLACE_PREVIOUS_DIALOG_TITLE", "Durch Basisversion ersetzen"},
        {"ACTION_REPLACE_PREVIOUS_PROGRESS_TITLE", "Ressourcen ersetzen"},
        {"ACTION_REPLACE_PREVIOUS_PROGRESS_MESSAGE", "Ressourcen werden durch frühere Versionen ersetzt..."},

        {"ACTION_NAV_PROPERTIES_NAME", "Eigenschaften"},
        {"ACTION_NAV_PROPERTIES_MNEMONIC", "E"},
        {"ACTION_NAV_PROPERTIES_INDEPENDENT_NAME", "Eigenschaften"},

        // Local Ignore file
        {"ACTION_IGNORE_NAME", "Zu .gitignore hinzufügen..."},
        {"ACTION_IGNORE_MNEMONIC", "i"},
        {"ACTION_IGNORE_INDEPENDENT_NAME", "Zu Git Ignore hinzufügen"},

        {"ACTION_REMOVE_IGNORE_NAME", "Aus .gitignore entfernen..."},
        {"ACTION_REMOVE_IGNORE_MNEMONIC", "R"},
        {"ACTION_REMOVE_IGNORE_INDEPENDENT_NAME", "Aus .gitignore entfernen"},

        {"COMPARE_CONTRIBUTOR_NAME", "Revision {0} - {1}"},
        {"VERSION_BROWSABLE_LABEL", "{0} [{1}]"},

        {"FILES_IN_FOLDER", "Dateien in Ordner ''{0}''"},

        // PROPERTY PANEL RESOURCES (Versions)
        {"PROPERTY_STATUS", "&Status:"},
        {"PROPERTY_AUTHOR", "Letzter Commit-&Autor:"},
        {"PROPERTY_COMMIT_AUTHOR", "Letzter &Commit-Ausführer:"},
        {"PROPERTY_COMMIT_TIME", "Letztes Commit-&Datum:"},
        {"PROPERTY_REVISION", "Letzte Commit-&Revision:"},
        {"PROPERTY_MESSAGE", "&Meldung:"},
        {"PROPERTIES_BUSY", "Informationen werden abgerufen..."},

        {"HISTORY_FILE_CONTENT", "Dateicontent von {0} konnte nicht abgerufen werden."},

        // push dialog
        {"PUSH_DESTINATION", "&Repository"},
        {"PUSH_SOURCE", "&Quell-Root"},
        {"PUSH_DLG_TITLE", "An Repository übergeben"},

        // CHECKOUT DIALOG
        {"CHECKOUT_REVISION", "Commit-ID ver&wenden:"},

        {"CHECKOUT_CREATE_BRANCH", "Ve&rzweigung erstellen:"},
        {"CHECKOUT_SELECT_BRANCH", "Verzweigung au&swählen..."},
        {"CHECKOUT_BRANCH", "V&erzweigung:"},
        {"CHECKOUT_SELECT_REVISION", "&Commit auswählen..."},
        {"CHECKOUT_DLG_TITLE", "Revision ausschecken"},
        {"CHECKOUT_ERROR_TITLE", "Fehler beim Auschecken"},
        {"CHECKOUT_BRANCH_TITLE", "Zweig wählen"},
        {"CHECKOUT_REVISION_TITLE", "Commit-Revision auswählen"},
        {"ERROR_NO_BRANCH", "Es wurde keine Verzweigung eingegeben."},
        {"ERROR_NO_TAG", "Es wurde kein Tag eingegeben."},
        {"CHECKOUT_BRANCH_EXIST", "Verzweigung {0} ist bereits im Git-Repository vorhanden."},
        {"CHECKOUT_CREATE_BRANCH_FAILED", "Verzweigung {0} konnte nicht erstellt werden."},
        {"CHECKOUT_WARNING_BRANCH", "Keine zu erstellende Verzweigung eingegeben. Sie werden von den Git-Verzweigungen getrennt."},
        {"CHECKOUT_TAG", "&Tag:"},
        {"CHECKOUT_SELECT_TAG", "Tag auswähl&en..."},
        {"CHECKOUT_TAG_TITLE", "Tag auswählen"},

        // Tag NODE
        {"TAG_TOP_NODE", "Tags"},
        {"PROCESS_EXCEPTION_CHECKOUT_ERROR", "Der Vorgang \"Auschecken\" wurde nicht erfolgreich abgeschlossen. "},
        {"PROCESS_EXCEPTION_CURRENT_BRANCH_ERROR", "Aktuelle Verzweigung konnte nicht gefunden werden."},

        {"PROCESS_EXCEPTION_BRANCH", "Die lokalen und Remote-Git-Verzweigungen konnten nicht abgerufen werden."},
        {"PROCESS_EXCEPTION_CHECKOUT", "{0} konnte nicht aus dem Git-Repository ausgecheckt werden."},

        {"BRANCH_TOP_NODE", "Verzweigungen"},
        {"BRANCH_LOCAL_NODE", "Lokal"},
        {"BRANCH_REMOTE_NODE", "Remote"},

        {"PROCESS_EXCEPTION_REVISIONS", "Revisionen für die Git-Verzweigung konnten nicht abgerufen werden."},
        {"REVISION_COLUMN1", "Revision"},
        {"REVISION_COLUMN2", "Zeit"},
        {"REVISION_COLUMN3", "Committer"},
        {"REVISION_COLUMN4", "Meldung"},

        // VERSION PANEL
        // - navigatior
        {"NAV_NODE_BRANCHES", "Verzweigungen"},
        {"NAV_NODE_LOCAL_BRANCH", "Lokal"},
        {"NAV_NODE_REMOTE_BRANCH", "Remote"},
        {"NAV_NODE_TAGS", "Tags"},
        {"NAV_LOCAL_ROOT", "Lokale Root:"},
        {"NAV_CONN_EXPLORER_CAPTION", "Git"},

        // INIT DIALOG
        {"OPERATION_INIT_DIALOG_TITLE", "Repository initialisieren"},
        {"INIT_DIALOG_ROOT", "&Repository-Pfad:"},
        {"INIT_DIALOG_HINT", "Geben Sie Details für das neue Repository ein."},
        {"INIT_DIALOG_BROWSE", "&Durchsuchen..."},
        {"INIT_BROWSE_TITLE", "Repository-Pfad"},
        {"INIT_PATH_NOT_EMPTY", "Repository-Pfad darf nicht leer sein."},
        {"INIT_PATH_NOT_EXIST", "Repository-Pfad {0} ist nicht vorhanden."},
        {"INIT_PATH_TITLE", "Fehler beim Initialisieren"},
        {"OVERLAY_NO_BRANCH", "Keine Verzweigung"},

        // WIZARD
        // Remote page
        {"WZ_REMOTE_HINT", "Wählen Sie den Remotenamen und die Repository-URL, oder geben Sie diese ein. Geben Sie einen Benutzernamen und ein Kennwort oder SSH-Schlüsselinformationen ein, wenn das Remote-Git-Repository keinen anonymen Zugriff unterstützt."},
        {"WZ_REMOTE", "R&emote-Name:"},
        {"WZ_REPOSITORY_URL", "&Repository-URL:"},
        {"WZ_USERNAME", "Ben&utzername:"},
        {"WZ_PASSWORD", "&Kennwort:"},
        {"WZ_REMOTE_EMPTY", "Remotename darf nicht leer sein."},
        {"WZ_REPOS_EMPTY", "Remote Repository-URL darf nicht leer sein."},
        {"WZ_REPOS_NO_CONNECT", "Fehler bei der Anmeldung beim Git-Repository {0}."},
        {"WZ_BRANCH_COLUMN1", "Einschließen"},
        {"WZ_BRANCH_COLUMN2", "Von "},
        {"WZ_BRANCH_COLUMN3", "Bis"},
        {"WZ_REPOS_VALID", "Repository-URL"},
        {"WZ_REPOS_NAME", "Remotename"},
        {"WZ_REPOS_ERR_TITLE", "Verbindung konnte nicht hergestellt werden"},
        {"WZ_REMOTE_VALID", "Remote "},
        {"WZ_NO_BRANCH", "Es wurden keine Verzweigungen ausgewählt."},
        {"WZ_NO_BRANCH_TITLE", "Keine Verzweigungen"},

        // Summary page
        {"WZ_SUMMARY_REMOTE", "Remotename"},
        {"WZ_SUMMARY_REPOS", "Repository-URL"},
        {"WZ_SUMMARY_USER", "Benutzername"},
        {"WZ_SUMMARY_BRANCH", "Remoteverzweigungen"},
        {"WZ_SUMMARY_LOCAL_REPOSITORY", "Lokales Repository"},

        // FETCH WIZARD

        {"WZ_FETCH_NAME", "Aus Remote-Git-Repository abrufen"},
        {"WZ_FETCH_HEADER","Willkommen beim Assistenten \"Aus Git abrufen\""},
        {"WZ_FETCH_TEXT","Mit diesem Assistenten können Sie Remote-Quellen in das lokale Git-Repository abrufen." +
               " Sie werden aufgefordert, eine Remote-Git-Repository-URL einzugeben, wenn keine Standard-URL verfügbar" + " ist, und die abzurufenden Remoteverzweigungen auszuwählen."},
        {"WZ_FETCH_REPOSITORY","Remote Repository"},
        {"WZ_FETCH_BRANCH","Remoteverzweigung"},
        {"WZ_FETCH_TITLE", "Aus Git abrufen"},
        {"WZ_FETCH_SUMMARY","Git-Abrufübersicht"},
        {"WZ_FETCH_ERROR_REMOTE","Remotekonfiguration für Abrufvorgang konnte nicht abgerufen werden."},
        {"WZ_FETCH_BRANCH_HINT", "Wählen Sie die Verzweigungen für den Abrufvorgang."},
        {"WZ_FETCH_FAILED","Der Vorgang \"Abrufen\" wurde nicht erfolgreich abgeschlossen."},
        {"WZ_FETCH_SUMMARY_HEAD","Sie haben die Beschreibung des Abrufvorgangs abgeschlossen."},
        {"WZ_FETCH_SUMMARY_HINT","Klicken Sie auf \"Fertigstellen\", um den Abrufvorgang auszuführen und dabei die Remote-Quellen in das lokale Repository abzurufen." +
        " Alternativ können Sie auf \"Zurück\" klicken, um diese Optionen zu prüfen und zu ändern."},
        {"WZ_FETCH_PROGRESS", "Git-Abruf"},
        // CLONE WIZARD
         {"WZ_CLONE_DESTINATION_HEADER", "Ziel"},
        {"WZ_CLONE_NAME","Aus Remote-Git-Repository klonen"},
        {"WZ_CLONE_HEADER","Willkommen beim Assistenten \"Aus Git klonen\""},
        {"WZ_CLONE_TEXT","Mit diesem Assistenten können Sie Remote-Quellen in ein lokales Git-Repository klonen." +
               " Sie werden aufgefordert, eine Remote-Git-Repository-URL einzugeben, die zu klonenden Remoteverzweigungen" + " auszuwählen und ein Ziel für das lokale Repository einzugeben."},

        {"WZ_CLONE_TEXT_POPULATED","Mit diesem Assistenten können Sie Remote-Quellen in ein lokales Git-Repository klonen." +
               " Sie werden aufgefordert, die Remote-Git-Repository-URL zu bestätigen, die zu klonenden Remoteverzweigungen" + " auszuwählen und ein Ziel für das lokale Repository einzugeben."},

        {"WZ_CLONE_REPOSITORY","Remote Repository"},
        {"WZ_CLONE_BRANCH","Remoteverzweigung"},
        {"WZ_CLONE_SUMMARY","Git-Cloneübersicht"},
        {"WZ_CLONE_TITLE","Aus Git klonen"},
        {"WZ_CLONE_MESSAGE","Repository {0} klonen"},

        {"WZ_CLONE_BRANCH_HINT","Wählen Sie die Verzweigungen für den Clonevorgang."},
        {"WZ_CLONE_BRANCH_COLUMN1","Einschließen"},
        {"WZ_CLONE_BRANCH_COLUMN2","Remoteverzweigung"},

        {"WZ_CLONE_DEST_HINT", "Geben Sie ein Ziel und einen Namen für das lokale Git-Repository ein. Wählen Sie die Checkout-Verzweigung, um den Arbeitsbaum zu erstellen."},
        {"WZ_CLONE_DESTINATION", "&Ziel:"},
        {"WZ_CLONE_CLONE_NAME", "K&lonname:"},
        {"WZ_CLONE_BROWSE", "Du&rchsuchen..."},
        {"WZ_CLONE_CHECK_BRANCH", "&Checkout-Verzweigung:"},

        {"WZ_CLONE_DEST_EMPTY","Es wurde kein Wert für das Ziel eingegeben."},
        {"WZ_CLONE_NAME_EMPTY","Es wurde kein Wert für den Klonnamen eingegeben."},
        {"WZ_CLONE_DEST_EXIST","Ziel {0} ist bereits vorhanden"},
        {"WZ_CLONE_SUMMARY_HINT","Klicken Sie auf \"Fertigstellen\", um den Clonevorgang auszuführen und dabei die Remote-Quellen in das lokale Repository zu klonen." +
        " Alternativ können Sie auf \"Zurück\" klicken, um diese Optionen zu prüfen und zu ändern."},
        {"WZ_CLONE_SUMMARY_HEAD","Sie haben die Beschreibung des Clonevorgangs abgeschlossen."},
        {"WZ_CLONE_SUM_REPOS","Repository-URL"},
        {"WZ_CLONE_SUMMARY_USER","Benutzername"},
        {"WZ_CLONE_SUM_DEST","Ziel"},
        {"WZ_CLONE_SUM_BRANCH","Checkout-Verzweigung"},
        {"WZ_CLONE_SUM_NAME","Klonname"},
        {"WZ_CLONE_REMOTE_DEFAULT","Ursprung"},
        {"WZ_CLONE_FAILED","Der Vorgang \"Klonen\" wurde nicht erfolgreich abgeschlossen."},
        {"WZ_CLONE_SUM_REMOTE_BRANCH","Remoteverzweigungen"},
        {"WZ_CLONE_PROGRESS","Git-Clone "},

        {"OPERATION_MERGE_DIALOG_TITLE", "Zusammenführen"},
        {"PROCESS_EXCEPTION_MERGE_ERROR", "Der Vorgang \"Zusammenführen\" wurde nicht erfolgreich abgeschlossen."},

        // PUSH WIZARD
        {"WZ_PUSH_NAME","An Remote-Git-Repository übergeben"},
        {"WZ_PUSH_HEADER","Willkommen beim Assistenten \"An Git übergeben\""},
        {"WZ_PUSH_TEXT","Mit diesem Assistenten können Sie die lokalen Quellen an ein Remote-Git-Repository übergeben. Sie werden aufgefordert, eine Remote-Git-Repository-URL einzugeben, wenn keine Standard-URL verfügbar ist, und die zu übergebenden lokalen Verzweigungen auszuwählen."},
        {"WZ_PUSH_REPOSITORY","Remote Repository"},
        {"WZ_PUSH_BRANCH","Lokale Verzweigung"},
        {"WZ_PUSH_SUMMARY","Git-Push-Übersicht"},
        {"WZ_PUSH_TITLE","An Git übergeben"},

        {"WZ_PUSH_REPOSITORY_URL","&Repository-URL:"},
        {"WZ_PUSH_USERNAME", "Ben&utzername:"},
        {"WZ_PUSH_PASSWORD", "&Kennwort:"},
        {"WZ_PUSH_REPOS_EMPTY","Remote Repository-URL darf nicht leer sein."},
        {"WZ_PUSH_REPOS_NO_CONNECT","Verbindung mit Git-Repository {0} kann nicht hergestellt werden."},
        {"WZ_REPOS_NO_CONNECT_PROXY","Verbindung mit Git-Repository {0} kann nicht hergestellt werden. Möglicherweise müssen Sie einen Webproxy für die Verbindung festlegen."},
        {"WZ_PUSH_REMOTE_HINT", "Wählen Sie die Remote Repository-URL, oder geben Sie diese ein. Geben Sie einen Benutzernamen und ein Kennwort oder SSH-Schlüsselinformationen ein, wenn das Remote-Git-Repository keinen anonymen Zugriff unterstützt."},
        {"WZ_PUSH_REPOS_VALID","Repository-URL"},
        {"WZ_PUSH_BRANCH_HINT","Wählen Sie die Verzweigungen für den Push-Vorgang."},
        {"WZ_PUSH_NO_BRANCH","Es wurden keine Verzweigungen ausgewählt."},

        {"WZ_PUSH_BRANCH_COLUMN1","Einschließen"},
        {"WZ_PUSH_BRANCH_COLUMN2","Von"},

        {"WZ_PUSH_BRANCH_COLUMN3","Bis"},
        {"WZ_PUSH_BRANCH_COLUMN4","Status"},
        {"WZ_PUSH_BRANCH_UPD","Aktualisieren"},
        {"WZ_PUSH_BRANCH_CRE","Erstellen"},

        {"WZ_PUSH_NO_BRANCH_TITLE","Keine Verzweigungen"},
        {"WZ_PUSH_NO_LOCAL_BRANCH","Es konnte keine Liste der lokalen Verzweigungen abgerufen werden."},
        {"WZ_PUSH_ERROR_TITLE","Push nicht erfolgreich"},
        {"WZ_PUSH_SUMMARY_HEAD","Sie haben die Beschreibung des Push-Vorgangs abgeschlossen"},
        {"WZ_PUSH_SUMMARY_HINT","Klicken Sie auf \"Fertigstellen\", um den Push-Vorgang auszuführen und dabei die lokalen Quellen an das Remote Repository zu übergeben." +
        " Alternativ können Sie auf \"Zurück\" klicken, um diese Optionen zu prüfen und zu ändern."},
        {"WZ_PUSH_SUMMARY_REPOS","Repository-URL"},
        {"WZ_PUSH_SUMMARY_USER","Benutzername"},
        {"WZ_PUSH_SUMMARY_UPDATE","Remoteverzweigung wird aktualisiert"},
        {"WZ_PUSH_SUMMARY_CREATE","Remoteverzweigung wird erstellt"},
        {"WZ_PUSH_FAILED","Der Vorgang \"Übergeben\" wurde nicht erfolgreich abgeschlossen."},
        {"WZ_PUSH_PROGRESS","Git-Push"},
        {"WZ_PUSH_SUMMARY_BRANCH","Remoteverzweigungen"},

        // conflict resolution
        {"OPERATION_RESOLVE_DIALOG_TITLE", "Konflikt lösen"},
        {"MERGE_ERROR_TITLE","Zusammenführungsfehler"},

        {"MERGE_ERROR_RESOLVE","{0} konnte nicht als gelöst markiert werden."},
        {"MERGE_LABEL","Zusammenführen"},

        {"PROCESS_EXCEPTION_FETCH_ERROR","Der Vorgang \"Abrufen\" wurde nicht erfolgreich abgeschlossen. "},
        {"PROCESS_EXCEPTION_PUSH_ERROR", "Der Vorgang \"Übergeben\" wurde nicht erfolgreich abgeschlossen. "},
        {"PROCESS_EXCEPTION_PULL_ERROR", "Der Vorgang \"Mit Pull abrufen\" wurde nicht erfolgreich abgeschlossen. "},
        {"PROCESS_EXCEPTION_CLONE_ERROR", "Der Vorgang \"Klonen\" wurde nicht erfolgreich abgeschlossen."},

        // dialog
        {"OPERATION_PULL_DIALOG_TITLE", "Mit Pull abrufen"},
        // wizard
        {"WZ_PULL_NAME","Mit Pull aus Remote-Git-Repository abrufen"},
        {"WZ_PULL_HEADER","Willkommen beim Assistenten \"Mit Pull aus Git abrufen\""},
        {"WZ_PULL_TEXT","Mit diesem Assistenten können Sie Remote-Quellen per Pull-Vorgang in das lokale Git-Repository abrufen." +
               " Sie werden aufgefordert, eine Remote-Git-Repository-URL einzugeben, wenn keine Standard-URL verfügbar" +
               " ist, und die abzurufenden Remoteverzweigungen auszuwählen."},
        {"WZ_PULL_SUMMARY","Git-Pull-Übersicht"},
        {"WZ_PULL_TITLE","Mit Pull aus Git abrufen"},
        {"WZ_PULL_BRANCH_HINT","Wählen Sie die Verzweigungen für den Pull-Vorgang."},
        {"WZ_PULL_SUMMARY_HEAD","Sie haben die Beschreibung des Pull-Vorgangs abgeschlossen."},
        {"WZ_PULL_SUMMARY_HINT","Klicken Sie auf \"Fertigstellen\", um den Pull-Vorgang auszuführen und dabei die Remote-Quellen in das lokale Repository abzurufen und zusammenzuführen." +

        " Alternativ können Sie auf \"Zurück\" klicken, um diese Optionen zu prüfen und zu ändern."},
        {"WZ_PULL_REPOSITORY","Remote Repository"},
        {"WZ_PULL_BRANCH","Remoteverzweigung"},
        {"WZ_PULL_PROGRESS","Git-Pull"},
        {"WZ_PULL_FAILED", "Der Vorgang \"Mit Pull abrufen\" wurde nicht erfolgreich abgeschlossen."},
        {"WZ_PULL_LOCAL_BRANCH_ERROR","Es konnte keine Liste der lokalen Git-Verzweigungen abgerufen werden."},

        // merge operation rsource
        {"MERGE_FAIL_OP_CONFLICT","Die folgenden Dateien enthalten nicht gelöste Konflikte."},
        {"MERGE_FAIL_OP_FAILURE","Die folgenden Dateien konnten nicht zusammengeführt werden."},
        {"MERGE_FAIL_OP_UI_FAILURE","Zusammenführung nicht erfolgreich "},
        {"MERGE_FAILED_TITLE", "Zusammenführungsfehler"},

        // CREATE BRANCH
        {"CREATEBRANCH_DIALOG_HINT" , "Erstellen Sie eine Verzweigung beginnend mit Verzweigung oder Tag, und wählen Sie eine Commit-ID (standardmäßig die letzte)."},
        {"CREATEBRANCH_DLG_TITLE", "Verzweigung erstellen"},
        {"CREATEBRANCH_NAME" , "&Name:"},
        {"CREATEBRANCH_NO_NAME" , "Verzweigungsname darf nicht leer sein."},
        {"CREATEBR_TITLE", "Verzweigung erstellen"},
        {"PROCESS_EXCEPTION_BRANCH_ERROR","Der Vorgang \"Verzweigung erstellen\" wurde nicht erfolgreich abgeschlossen. "},
        {"CREATEBRANCH_EXIST","Verzweigung {0} ist bereits im Git-Repository vorhanden."},
        {"CREATE_BRANCH_CHECKOUT", "Erstellte Verzweigung ausc&hecken."},

        {"ANNOTATE_ERROR", "Git-Annotationen für {0} konnten nicht abgerufen werden."},

        {"PROCESS_EXCEPTION_COMPARE_PREV_ERROR", "Die vorherige Revision konnte nicht abgerufen werden."},

        // Pristine GIT copy
        {"PRISTINE_GIT_COPY", "Urs&prüngliche GIT-Kopie"},

        {"PREFERENCES_SEARCH_TAG2", "Version,GIT"},

        // tag dialog
        {"TAG_NAME", "&Name:"},
        {"TAG_ID", "&ID:"},
        {"TAG_USER", "Ben&utzer:"},
        {"TAG_MESSAGE", "&Meldung:"},
        {"TAG_COMMIT", "Gekennzeichnetes Commit-Objekt"},
        {"TAG_COMMIT_ID", "&ID:"},
        {"TAG_COMMIT_USER", "&Committer:"},
        {"TAG_COMMIT_MESSAGE", "M&eldung:"},
        {"ERROR_COMMIT_TAG_DETAILS", "Commit-Informationen für das Tag konnten nicht abgerufen werden."},
        {"PROPERTIES_TITLE", "Eigenschaften: Tag"},

        {"ERROR_DELETE_TAG", "Tag {0} konnte nicht gelöscht werden."},
        {"ERROR_DELETE_BRANCH", "Verzweigung {0} konnte nicht gelöscht werden."},
        {"NAV_NODE_REMOTES", "Remotes"},

        // REMOTES
        {"REMOTE_PUSH_TOOLTIP", "Repository-URL übergeben"},
        {"REMOTE_FETCH_TOOLTIP", "Repository-URL abrufen"},

        {"ERROR_DELETE_CONFIG", "Remotekonfiguration {0} konnte nicht gelöscht werden."},
        {"CONFIRM_DELETE", "Remotekonfiguration {0} löschen? Alle Remote-URLs und die Referenzspezifikation werden entfernt."},
        {"CONFIRM_DELETE_TITLE", "Remote löschen"},
        // error messages
        {"PASS_PHRASE", "Passphrase eingeben"},
        {"ERROR_COMMITID_BRANCH", "Commit-ID für Verzweigung {0} konnte nicht abgerufen werden."},
        {"ERROR_COMMITID_TAG", "Commit-ID für Tag {0} konnte nicht abgerufen werden."},

        //revert
        {"PROCESS_EXCEPTION_REVERT_ERROR", "Datei konnte nicht wiederhergestellt werden."},
        // Tag Progress
        {"OPERATION_TAG_PROGRESS_TITLE", "Tag erstellen"},
        {"OPERATION_TAG_PROGRESS_MESSAGE", "Tag wird in Git-Repository erstellt."},

        // create tag
        {"CREATE_TAG_NAME", "&Name:"},
        {"CREATE_TAG_MESSAGE", "Ko&mmentare:"},
        {"CREATETAG_DIALOG_HINT" , "Erstellen Sie ein Tag, indem Sie eine Verzweigung oder ein Tag und eine Commit-ID (standardmäßig die letzte) wählen."},
        {"CREATETAG_DLG_TITLE", "Tag erstellen"},
        {"TAG_CREATE_TAG_FAILED","Tag {0} konnte nicht erstellt werden."},
        {"TAGERROR_TITLE","Tagfehler"},

        {"TAG_LOG_TAG_FAILED", "Git-Tags konnten nicht geladen werden, um neues Tag zu validieren."},
        {"TAG_EXIST_NAME", "Tag {0} ist bereits vorhanden."},
        {"TAG_NAME_EMPTY", "Tagname darf nicht leer sein."},

        // pull summary
        {"WZ_SUMMARY_PULL_MERGE_BRANCH", "Verzweigung zusammenführen"},
        {"WZ_SUMMARY_PULL_MERGE_NAMED", "Verzweigung {0} wird mit der aktuellen Verzweigung {1} zusammengeführt."},

        //ssh
        {"WZ_SSH_KEY_DIR", "Private &Key-Datei:"},
        {"WZ_SSH_KEY_BROWSE", "Du&rchsuchen..."},
        {"WZ_SSH_PHRASE", "P&assphrase:"},
        {"INIT_PRIVATE_KEY_TITLE", "Private-Key-Datei"},
        {"COMMIT_NOT_STAGED", "Nicht zwischengespeicherte Dateien festschreiben."},

        //ignore
        {"ACTION_IGNORE_DIALOG_TITLE", "Zu .gitignore-Datei hinzufügen"},
        {"UI_IGNORE_PANEL_LABEL_EXISTING_PATTERN", "Vorhandenes Ignoriermuster aus .gitignore-Datei"},
        {"UI_IGNORE_PANEL_LABEL_CHOOSE", "Wählen Sie, was der .gitignore-Datei hinzugefügt werden soll:"},
        {"UI_IGNORE_PANEL_RADIO_FILE", "Nur Dateiname"},
        {"UI_IGNORE_PANEL_RADIO_EXTENSION", "Platzhalter stimmt mit Dateierweiterung überein"},
        {"UI_IGNORE_PANEL_RADIO_CUSTOM", "Benutzerdefiniertes Muster"},
        {"IGNORE_PATTERN_FAILED", "{0} konnte der .gitignore-Datei nicht hinzugefügt werden."},
        {"ERROR_IGNORE_CAN_WRITE", "In Datei {0} kann nicht geschrieben werden."},
        {"ERROR_IGNORE_READ", "Datei {0} kann nicht gelesen werden."},
        {"INFO_PATTERN_IGNORE", "Dateiname nicht in {0} gefunden. .gitignore-Dateien bearbeiten?"},
        {"INFO_IGNORE_TITLE", "Nicht gefunden"},

        {"ACTION_RMIGNORE_DIALOG_TITLE", "Aus .gitignore entfernen"},
        {"IGNORE_RM_LABEL", "Wählen Sie die .gitignore-Datei, und entfernen Sie dann das Ignoriermuster."},
        {"PENDING_CHANGES_LABEL", "Ausstehende Änderungen (GIT)"},
        {"PENDING_ERROR_FINDING_RM", "Ausstehende Änderungen. Fehler beim Suchen nach gelöschten Dateien."},
        {"INFO_NO_ADDALL", "Es sind keine hinzuzufügenden Dateien vorhanden."},
        {"INFO_NO_ADDALL_TITLE", "Keine Dateien"},
        {"INFO_NO_COMMITALL", "Es sind keine festzuschreibenden Dateien vorhanden."},
        {"INFO_NO_COMMITALL_TITLE", "Keine Dateien"},
        {"INFO_COMMIT_NO_FILES", "Es sind keine festzuschreibenden Dateien im zwischengespeicherten Index vorhanden."},
         {"INFO_COMMIT_NO_FILES_TITLE", "Kein Commit"},
        {"ERROR_MERGE_NO_EXTERNAL", "Externer Dateicontent konnte nicht abgerufen werden."},
        {"ERROR_MERGE_NO_ANCESTOR", "Gemeinsamer Zusammenführungsvorgänger konnte nicht abgerufen werden."},
        {"ERROR_MERGE_NO_USER", "Geänderter Dateicontent konnte nicht abgerufen werden."},

        {"PROPERTY_BRANCH", "Verzweigung:"},

        {"GIT_CLONE_ACTION_NAME", "Aus Git klonen"},
        {"CONNECT_TO_VERSION_CONTROL", "Versionskontrolle"},
        {"GIT_CLONE_ACTION_NAME_MNEMONIC", "G"},
        {"GIT_NO_WORKING_TREE", "Git-Arbeitsbaum kann nicht bestimmt werden."},

        // IMPORT
        // wizard
        {"IMPORT_WIZARD_TITLE", "In Git importieren"},
        {"IMPORT_WIZARD_HEADER", "Willkommen beim Assistenten \"In Git importieren\""},
        {"IMPORT_WIZARD_WELCOME_TEXT","Mit diesem Assistenten können Sie lokale Quellen in ein Git-Repository importieren.\n\n" +
                    "Sie werden aufgefordert, ein Ziel des Repositorys und ein lokales Verzeichnis anzugeben, aus dem importiert werden soll.\n\n" +
                    "Danach können Sie lokale Dateien und Verzeichnisse in das Repository importieren.\n\n" +
                    "Klicken Sie auf \"Weiter\", um den Vorgang zu beginnen."},

        {"IMPORT_WIZARD_SOURCE_TITLE", "Quelle und Ziel"},
        {"IMPORT_WIZARD_FILTERS_TITLE", "Filter"},
        {"IMPORT_WIZARD_SUMMARY_TITLE", "Überblick"},

        // Source / Desitnation page
        {"IMPORT_UI_SOURCE_DEST_HINT", "Wählen Sie das Quellverzeichnis, aus dem Dateien importiert werden. Wählen Sie das Zielverzeichnis des Repositorys (dies kann mit dem Quellverzeichnis identisch sein). Geben Sie optional Kommentare für den Vorgang an."},
        {"IMPORT_UI_SOURCE_DIR", "&Quellverzeichnis:"},
        {"IMPORT_UI_SOURCE_BROWSE", "Du&rchsuchen..."},

        {"IMPORT_UI_DEST_DIR", "&Zielverzeichnis:"},
        {"IMPORT_UI_DEST_BROWSE", "&Durchsuchen..."},

        // Filters page

        {"IMPORT_UI_FILTERS_HINT","Konfigurieren Sie die Ausschlussfilter für Dateien und Verzeichnisse," +
                                    " die bei dem Importvorgang verwendet werden sollen. Dies sind Shell-Dateinamenmuster, die sowohl normale Zeichen als auch Metazeichen verwenden können, einschließlich Platzhalterzeichen."},

        // Summary page

        {"IMPORT_UI_SUMMARY_TITLE", "Sie haben die Beschreibung des Importvorgangs abgeschlossen"},
        {"IMPORT_UI_SUMMARY_DESC", "Klicken Sie auf \"Fertigstellen\", um den Importvorgang auszuführen, oder klicken Sie auf \"Zurück\", " +
                                  "um diese Optionen zu prüfen und zu ändern.\n\n\n"},

        {"IMPORT_WIZARD_DESTINATION", "Ziel"},
        {"IMPORT_WIZARD_SOURCE", "Quelle"},
        {"IMPORT_WIZARD_FILTERS", "Filter"},

        {"IMPORT_UI_SUMMARY_REPOS_URL", "Das Ziel für den Import ist {0}."},
        {"IMPORT_UI_SUMMARY_SOURCE_URL", "Das Quellverzeichnis für den Import ist {0}."},
        {"IMPORT_UI_SUMMARY_FILTERS", "{0} Ignorierenfilter sind für den Vorgang definiert."},
        {"IMPORT_UI_SUMMARY_NO_FILTERS", "Keine Ignorierenfilter sind für den Vorgang definiert."},
        {"IMPORT_OP_ERROR_MSG_SOURCENOTEXIST", "Das Quellverzeichnis {0} ist nicht vorhanden."},
        {"IMPORT_OP_ERROR_TITLE_IMPORTING", "Fehler beim Importieren von Dateien"},

        {"IMPORT_OP_PROGRESS_TITLE", "Dateien importieren"},
        {"IMPORT_OP_PROGRESS_COPYING", "Quelldateien werden kopiert"},
        {"IMPORT_OP_PROGRESS_INITIALIZE", "Git-Repository wird initialisiert"},
        {"IMPORT_ERROR_INIT", "{0} konnte nicht als Git-Repository initialisiert werden."},

        {"IMPORT_ERROR_TITLE", "Import nicht erfolgreich"},
        {"IMPORT_ERROR_ADD", "Dateien konnten dem Git-Repository nicht hinzugefügt werden."},

        {"IMPORT_OP_PROGRESS_FILTER", "Zum Git-Repository hinzuzufügende Dateien werden gesucht"},
        {"IMPORT_OP_PROGRESS_ADD", "Dateien werden dem Git-Repository hinzugefügt"},
        {"IMPORT_ERROR_COMMIT", "Dateien konnten nicht im Git-Repository festgeschrieben werden"},
        {"IMPORT_OP_PROGRESS_COMMIT", "Dateien werden im Git-Repository festgeschrieben"},
        {"IMPORT_OP_ERROR_TITLE_OPENNEW", "Fehler beim Öffnen der Dateien"},
        {"IMPORT_OP_ERROR_MSG_OPENNEW", "Dateien konnten nicht aus {0} geöffnet werden."},
        {"IMPORT_OP_ERROR_MSG_DESTNOTEMPTY", "Das Zielverzeichnis {0} ist nicht leer."},
        {"IMPORT_OP_SUCCESS", "Die Anwendung wurde erfolgreich in einem lokalen Git-Repository versioniert."},
        {"IMPORT_OP_TITLE", "Versionierte Anwendung"},

        // export uncommitted changes
        {"ACTION_EXPORT_UNCOM_DIALOG_TITLE", "Nicht festgeschriebene Änderungen exportieren"},

        {"EXPORT_UNCOMM_FILE","&Exportdatei:"},
        {"EXPORT_UNCOMM_BROWSE","&Durchsuchen..."},
        {"EXPORT_UNCOMMITTED_ERROR","Fehler beim Export nicht festgeschriebener Dateien."},
        {"EXPORT_FILE_EXIST","Exportdatei {0} ist vorhanden"},
        {"EXPORT_FILE_EXIST_TITLE", "Exportdatei."},

        {"EXPORT_COMM_FILE","&Exportdatei:"},
        {"EXPORT_COMM_BROWSE","&Durchsuchen..."},

        {"EXPORT_EXP_COMMIT_ERROR", "Commit konnte nicht exportiert werden."},
        {"INFO_NO_EXPORT_COMM", "Keine nicht festgeschriebenen Änderungen für den Export vorhanden."},
        {"INFO_NO_EXPORT_COMM_TITLE", "Keine Änderungen"},

        //ADD
        {"COMMIT_PROGRESS_ADD", "Dateien werden dem Staging-Index hinzugefügt."},
        {"COMMIT_PROGRESS_COMMIT", "Dateien werden aus dem Staging-Index festgeschrieben."},
        {"COMMIT_ALL_PROGRESS_TITLE", "Alle festschreiben "},
        {"COMMIT_ALL_PROGRESS", "Festzuschreibende Elemente werden gesucht."},

        {"COMMIT_PROGRESS_TITLE", "Festschreiben"},
        {"COMMIT_PROGRESS", "Festzuschreibende Elemente werden gesucht."},

        {"COMMIT_NON_VERSIONED_PROGRESS", "Nicht-versionierte Elemente, die dem Arbeitsbaum hinzugefügt werden sollen, werden gesucht."},

        {"ADD_ALL_PROGRESS_TITLE", "Alle hinzufügen"},
        {"ADD_ALL_PROGRESS", "Hinzuzufügende Elemente werden gesucht."},

        {"ADD_PROGRESS_TITLE", "Alle hinzufügen"},
        {"ADD_PROGRESS", "Hinzuzufügende Elemente werden gesucht."},

        {"EXPORT_PROGRESS_TITLE", "Nicht festgeschriebene Änderungen exportieren"},
        {"EXPORT_PROGRESS", "Nicht festgeschriebenen Änderungen für den Export werden gesucht"},

        {"CHECK_OUT_PROGRESS_TITLE", "Checkout"},
        {"CHECK_OUT_PROGRESS", "Revision wird ausgecheckt."},
        {"CHECK_OUT_BRANCH_PROGRESS", "Verzweigung wird erstellt."},

        {"REMOTE_FETCH_TEXT","{0} abrufen"},
        {"REMOTE_PUSH_TEXT", "{0} übergeben"},

        {"WZ_FETCH_PROGRESS_MSG","Aus {0} abrufen."},
        {"WZ_OPERATION_CANCELED", "Vorgang vom Benutzer abgebrochen."},
        {"WZ_REMOTE_BRANCH_PROGRESS", "Remoteverzweigungen."},
        {"WZ_REMOTE_BRANCH_FROM","Verzweigungen aus {0}."},
        {"WZ_REMOTE_BRANCH_TITLE","Keine Verzweigungen"},
        {"WZ_PUSH_TO_REPOS","An {0} übergeben."},
        {"WZ_PULL_FROM_REPOS","Mit Pull aus {0} abrufen."},

        {"WZ_CLONE_DEST_PARENT_GIT", "Klonen in {0} nicht möglich, da das Verzeichnis {1} bereits ein Git-Repository ist."},

        {"ERROR_BRANCH_NOT_EXIST", "Verzweigung {0} ist nicht im Git-Repository vorhanden."},
        {"ERROR_TAG_NOT_EXIST", "Tag {0} ist nicht im Git-Repository vorhanden."},
        {"ERROR_NO_WORKING_TREE", "Fehler beim Abrufen der Liste der geänderten Dateien aus dem Arbeitsbaum."},
        {"ERROR_NO_TRACKING_BRANCH", "Fehler beim Abrufen der Liste der geänderten Dateien zwischen der aktiven und der verfolgenden Verzweigung."},


        // ERROR
        {"ERROR_IMPORT_SRC" ,"Quellverzeichnis darf nicht leer sein."},
        {"ERROR_IMPORT_DST","Zielverzeichnis darf nicht leer sein."},
        {"ERROR_EXPORT_FILE", "Exportdatei darf nicht leer sein."},
        //proxy
        {"WZ_PROXY_BUTTON", "Proxyeinstellungen..."},
        {"PROXY_PROMPT_TITLE", "Webproxy konfigurieren"},

        {"ERROR_IMPORT_DST_LOCATION", "Zielverzeichnis muss ein lokales Verzeichnis sein."},
        {"ERROR_EXPORT_TITLE" , "Importfehler"},

        {"INFORMATION_NO_COMMITTED", "Im Git-Repository sind keine festgeschriebenen Revisionen vorhanden."},
        {"INFORMATION_NO_COMMITTED_TITLE", "Keine festgeschriebenen Revisionen"},

        // preferenes
        {"PREFERENCE_ADD_FILE_COMMIT", "Neue Dateien beim Festschreiben von Arbeitsbaum automatisch hinzufügen."},

        {"AUTH_PASSPHRASE", "&Passphrase:"},

        // BRANCH COMAPRE
        {"OPERATION_DIFF_BRANCH_NAME", "Verzweigungsvergleich"},
        {"OPERATION_DIFF_BRANCH_MNEMONIC", "B"},
        {"OPERATION_DIFF_BRANCH_INDEPENDENT_NAME", "Verzweigungsvergleich"},
        {"BRANCH_COMPARE_TITLE", "Verzweigungsvergleich"},
        {"BRANCHLIST_IN_PROGRESS", "Verzweigungsunterschiede werden ermittelt."},
        {"BRANCHLIST_LOCATING", "Unterschiede werden gesucht"},

        {"BRANCH_ADDED","Hinzugefügt"},
        {"BRANCH_MODIFIED","Geändert"},
        {"BRANCH_COPIED", "Kopiert"},
        {"BRANCH_REMOVED", "Entfernt"},
        {"BRANCH_RENAMED" ,"Umbenannt"},
        {"BRANCH_UNKOWNED", "Unbekannt"},
        {"BRANCH_CONFLICT", "Konflikt"},

        {"BRANCH_LABEL_MERGE", "Konflikte aufgelöst, Commit erforderlich."},
        {"BRANCH_LABEL", "In Verzweigung {0}, Verfolgung von {1}."},
        {"BRANCH_LABEL_COMPARE" , "In Verzweigung {0}, Vergleichsverzweigung {1}."},
        {"BRANCH_LABEL_INFO1", "Abweichung um {0} bzw. {1} Commits."},
        {"BRANCH_LABEL_INFO2", "Verfolgungsverzweigung ist um {0} Commits voraus."},
        {"BRANCH_LABEL_COMPARE_INFO2", "Vergleichsverzweigung ist um {0} Commits voraus."},
        {"BRANCH_LABEL_INFO3", "Ihre Verzweigung ist um {0} Commits voraus."},
        {"MENU_BRANCH_COMPARE", "&Vergleichen"},
        {"MENU_BRANCH_MERGE", "&Zusammenführen"},

        {"BRANCH_NO_TRACKING", "Es ist keine Verfolgungsverzweigung vorhanden."},
        {"BRANCH_COLUMN_TYPE", "Typ ändern"},
        {"BRANCH_COLUMN_BRANCH", "In Verzweigung"},
        {"BRANCH_COLUMN_LOCATION", "Position"},
        {"BRANCH_COLUMN_FILE", "Datei"},
        {"BRANCH_WASNOW", "Vorher {0}, jetzt {1}"},
        {"BRANCH_FROM", "von {0}"},
        {"BRANCH_ERROR", "Verzweigungsvergleich konnte nicht ausgefüllt werden"},
        {"BRANCH_NO_ITEMS", "Zwischen {0} und {1} gibt es keine Unterschiede."},
        {"BRANCH_SELECT_ALL", "&Alle wählen"},
        {"BRANCH_DESELECT_ALL", "Gesamte &Auswahl aufheben"},

        {"WIZARD_PUSH_GIT", "Git-Push"},
        {"WIZARD_FETCH_GIT", "Git-Abruf"},
        {"BRANCH_NO_COMPARE_AGAINST", "Es ist keine Verzweigung für den Vergleich vorhanden."},
        {"GIT_REPOS_NOT_DETERMINE", "Git-Repository kann nicht ermittelt werden."},

        // ADD REMOTE
        {"OPERATION_ADD_REMOTE_NAME", "Remote hinzufügen..."},
        {"OPERATION_ADD_REMOTE_MNEMONIC", "h"},
        {"OPERATION_ADD_REMOTE_TOOLTIP", "Remote-URL hinzufügen"},

        {"ADD_REMOTE_NAME", "Remote-&Name:"},
        {"FETCH_REMOTE_URL", "Abru&f-URL:"},
        {"PUSH_REMOTE_URL", "&Push-URL"},
        {"REMOTE_NAME_URL_DIALOG_HINT", "Geben Sie einen Namen und URL(s) zu einem Remote-Git-Repository ein. Als Push-URL wird standardmäßig die Abruf-URL verwendet, wenn kein Wert eingegeben wird."},
        {"ACTION_ADD_REMOTE_DIALOG_TITLE", "Remote hinzufügen"},
        {"ADD_REMOTE_NO_NAME", "Remotename darf nicht leer sein."},
        {"ADD_REMOTE_TITLE", "Fehler beim Hinzufügen von Remote"},
        {"ADD_REMOTE_NO_URL", "Repository-URL darf nicht leer sein."},
        {"ADD_REMOTE_URL_NOT_VALID", "Repository-URL {0} ist keine gültige URL."},
        {"ADD_REMOTE_NAME_EXIST", "Remotename {0} ist bereits vorhanden."},
        {"ERROR_FAILED_REMOTE", "Remote-{0} konnte nicht erstellt werden."},

        {"AUTHENTICATION_TITLE", "Authentifizierung"},
        // STATUS
        {"STATUS_RENAME_MODIFIED", "Umbenannt und geändert nicht zwischengespeichert"},

        // EDIT REMOTE
        {"ACTION_EDIT_REMOTE_DIALOG_TITLE", "Remote bearbeiten"},
        {"EDIT_REMOTE_NAME_URL_DIALOG_HINT", "Name und/oder URLs bearbeiten."},
        {"OPERATION_EDIT_REMOTE_NAME", "Remote bearbeiten..."},
        {"OPERATION_EDIT_REMOTE_MNEMONIC", "E"},
        {"OPERATION_EDIT_REMOTE_TOOLTIP", "Remote-URL bearbeiten"},

        {"GIT_CLIENT_REMOTES", "Remote-URLs für {0} konnten nicht abgerufen werden."},
        {"ERROR_EDIT_CONFIG", "Remotekonfiguration {0} kann nicht bearbeitet werden"},

        // SHOW IGNORE
        {"IGNORE_FILE_CREATE","GITIGNORE-Datei für Git ist nicht vorhanden. Möchten Sie die Datei erstellen?"},
        {"IGNORE_FILE_CREATE_TITLE", ".gitignore erstellen"},
        {"IGNORE_FILE_SHOW", "GITIGNORE-Datei für Git ist nicht vorhanden und kann nicht erstellt werden: {0} ist schreibgeschützt."},
        {"IGNORE_FILE_SHOW_TITLE", ".gitignore anzeigen"},

        // MESSAGES

        {"NO_BRANCH_DETACHED", "Keine aktive Verzweigung, oberstes Element abgetrennt."},
        {"ANNOTATION_NOT_AVAILABLE", "Annotation nicht verfügbar."},


        {"INIT_FOLDER_LOCATION", "Das Verzeichnis {0} kann nicht erstellt werden."},
        {"INIT_ERROR_TITLE", "Fehler beim Initialisieren des Git-Repositorys"},
        {"INIT_FOLDER_DIRECTORY", "Der Speicherort {0} ist kein Verzeichnis."},
        {"INIT_WRITE_DIRECTORY", "Das Verzeichnis {0} ist schreibgeschützt. Schreibberechtigung ist erforderlich, um ein Git-Repository zu erstellen."},

        // remote
        {"ERROR_FAILED_CLOUD_REMOTE", "Hinzufügen zu Git-Repository {0} per Remotevorgang nicht erfolgreich"},

        // rebase
        {"OPERATION_REBASE_CONTROL_NAME", "Umbasieren..."},
        {"OPERATION_REBASE_CONTROL_TOOLTIP", "Umbasieren..."},
        {"OPERATION_REBASE_CONTROL_INDEPENDENT_NAME", "Von Git umbasieren"},
        {"OPERATION_REBASE_CONTROL_MNEMONIC", "b"},
        {"OPERATION_REBASE_DIALOG_TITLE", "Umbasieren"},
        {"OPERATION_REBASE_DIALOG_HINT", "Verzweigungs-Head {0} umbasieren"},
        {"PROCESS_EXCEPTION_REBASE_ERROR", "Der Vorgang \"Umbasieren\" wurde nicht erfolgreich abgeschlossen."},

        // REBASE not completed

        {"REBASE_DLG_MSG", "Die vorherige Umbasierung wurde nicht abgeschlossen. Sie können die vorherige Umbasierung fortsetzen oder abbrechen. Wählen Sie \"Überspringen\", um den aktuellen Commit auszuschließen und die Umbasierung fortzusetzen."},
        {"REBASE_DLG_TITLE", "Umbasierung nicht abgeschlossen."},
        {"REBASE_DLG_COMPLETE", "A&bschließen"},
        {"REBASE_DLG_ABORT", "&Abbrechen"},
        {"REBASE_DLG_SKIP", "Über&springen"},
        {"REBASE_FAILED_TITLE", "Fehler beim Umbasieren"},

        { "COMMIT_HEAD_MSG","HEAD ist vom Git-Repository getrennt. Commit fortsetzen?"},
        { "COMMIT_HEAD_TITLE","HEAD ist getrennt"},

        // Merge conflict during operation
        {"MERGE_CONFLICT_TITLE", "Merge-Konflikte"},
        {"MERGE_CONFLICT_OP_UI_FAILURE", "Zusammenführungskonflikte in Folgenden"},

        { "COMPLETED_OPERATION", "{0} abgeschlossen." },
        { "CREATE_BRANCH_OPERATION", "Verzweigung erstellen" },
        { "CREATE_TAG_OPERATION", "Tag erstellen" },
        { "MERGE_OPERATION", "Zusammenführen" },
        { "CLONE_OPERATION", "Klonen" },
        { "EXPORT_UNCOMMITTED_OPERATION",  "Nicht festgeschriebene Änderungen exportieren" },
        { "EXPORT_COMMITTED_OPERATION", "Festgeschriebene Änderungen exportieren" },
        { "FETCH_OPERATION", "Abrufen" },
        { "IMPORT_OPERATION",  "Importieren" },
        { "INIT_OPERATION", "Initialisieren" },
        { "PULL_OPERATION", "Pull" },
        { "PUSH_OPERATION", "Push" },
        { "REBASE_OPERATION", "Umbasieren" },
        { "REVERT_OPERATION", "Wiederherstellen" },
        { "ADD_OPERATION", "Hinzufügen" },
        { "CHECKOUT_OPERATION", "Auschecken" },
        { "ANNOTATE_OPERATION", "Annotieren" },
        { "COMMIT_OPERATION", "Festschreiben" },


        // COMMIT HISTORY / GRAPH
        {"OPERATION_COMMIT_VERSION_ICON", ""},
        {"OPERATION_COMMIT_VERSION_NAME", "Commit-Historie"},
        {"OPERATION_COMMIT_VERSION_MNEMONIC", "H"},
        {"OPERATION_COMMIT_VERSION_INDEPENDENT_NAME", "Commit-Historie"},
        {"COMMIT_HISTORY_MESSAGE_TAB", "Commit-Nachricht"},
        {"COMMIT_HISTORY_PROGRESS", "Commit-Historie wird abgerufen."},
        {"COMMIT_HISTORY_ERROR","Commit-Versionshistorie konnte nicht abgerufen werden."},
        {"COMMIT_HISTORY_COMMIT_ID", "Festschreiben"},
        {"COMMIT_HISTORY_COMMITTER", "Committer"},
        {"COMMIT_HISTORY_DATE", "Datum"},
        {"COMMIT_HISTORY_TAB_NAME", "Commit-Historie (Git)"},
        {"COMMIT_HISTORY_FAIL_FAILS", "Dateiinformationen für Commit {0} konnten nicht abgerufen werden."},
        //History
        {"FILE_EDIT_ADD", "Hinzufügen"},
        {"FILE_EDIT_COPIED", "Kopieren"},
        {"FILE_EDIT_MODIFIED", "Ändern"},
        {"FILE_EDIT_REMOVED", "Löschen"},
        {"FILE_EDIT_RENAMED", "Umbenennen"},
        {"FILE_EDIT_UNKNOWN", "Unbekannt"},
        {"ERROR_COMMIT_COMPARE", "{0} konnte nicht verglichen werden"},
        {"MENU_COMMIT_VERSION_COMPARE", "Mit vorherigem &vergleichen"},
        {"COMMIT_HISTORY_NO_FILE", "Keine Datei"},
        {"MENU_COMMIT_VERSION_TAG", "&Tag erstellen..."},
        {"MENU_COMMIT_VERSION_EXPORT", "Commit &exportieren..."},
        {"COMMIT_HISTORY_BRANCH", "Verzweigungen"},
        {"COMMIT_HISTORY_TAG", "Tags"},
        {"BRANCH_MENU", "&Verzweigung"},
        {"TAG_MENU", "&Tag"},
        {"PUSH_TAG_DESC", "Tag"},

        // RESET, REVERT_COMMIT
        {"OPERATION_RESET_CONTROL_NAME", "Zurücksetzen..."},
        {"OPERATION_RESET_CONTROL_TOOLTIP", "Head zurücksetzen "},
        {"OPERATION_RESET_CONTROL_MNEMONIC", "t"},
        {"OPERATION_RESET_DIALOG_TITLE", "Zurücksetzen"},
        {"RESET_OPTIONS", "Index- und Arbeitsbaumoptionen"},
        {"RESET_OPTION_MIXED", "Index, aber nicht Arbeitsbaum aktualisieren (ge&mischt)."},
        {"RESET_OPTION_HARD", "Index und Arbeitsbaum aktualisieren (&hard)."},
        {"RESET_OPTION_SOFT", "Keine Aktualisierungen an Index oder Arbeitsbaum (&soft)."},

        {"RESET_OPERATION", "Zurücksetzen"},
        {"RESET_PROGRESS_TITLE", "Zurücksetzen"},
        {"RESET_PROGRESS", "Head wird zurückgesetzt."},
        {"RESET_ERROR_TITLE", "Zurücksetzen-Fehler"},
        {"OPERATION_RESET_DIALOG_HINT", "Head auf eine angegebene Revision zurücksetzen. Wählen Sie eine Option, um den Index und den Arbeitsbaum zu aktualisieren."},
        {"PROCESS_EXCEPTION_RESET_ERROR", "Der Vorgang \"Zurücksetzen\" wurde nicht erfolgreich abgeschlossen. "},

        {"OPERATION_REVERTCOMMIT_CONTROL_NAME", "Commit zurücksetzen..."},
        {"OPERATION_REVERTCOMMIT_CONTROL_TOOLTIP", "Commit zurücksetzen "},
        {"OPERATION_REVERTCOMMIT_CONTROL_MNEMONIC", "e"},
        {"OPERATION_REVERTCOMMIT_DIALOG_TITLE", "Commit zurücksetzen"},
        {"REVERTCOMMIT_COMMIT_MOD", "Änderungen durch Zu&rücksetzen festschreiben"},
        {"REVERT_CONFLICTS", "Commit zurücksetzen kann aufgrund von Konfliktdateien nicht abgeschlossen werden"},
        {"REVERT_FAILURES", "Commit konnte aufgrund von lokalen Änderungen an den Dateien nicht zurückgesetzt werden."},
        {"REVERT_COMMIT_ERROR_CONFLICT", "Commit konnte nicht zurückgesetzt werden. Dateien weisen Konflikte auf."},
        {"REVERT_COMMIT_ERROR_FAILURE", "Commit konnte nicht zurückgesetzt werden. Dateien weisen lokale Änderungen auf."},
        {"REVERT_PROGRESS_TITLE", "Commit zurücksetzen"},
        {"REVERT_PROGRESS", "Commits werden zurückgesetzt"},

        {"REVERT_COMMIT_FAILED", "Keine Aktualisierung des Arbeitsbaums hat denselben Content wie die Commit-Revision. "},
        {"REVERT_COMMMIT_ERROR", "Der Vorgang \"Commit zurücksetzen\" wurde nicht erfolgreich abgeschlossen. "},
        {"REVERT_COMMIT_ERROR_TITLE", "Fehler beim Zurücksetzen von Commit"},
        {"REVERT_COMMIT_ERROR_FAILURE_COMBINED", "Commit konnte nicht zurückgesetzt werden. Dateien weisen lokale Änderungen auf. \n{0} und Dateien haben Konflikte \n{1}."},
        {"OPERATION_REVERT_COMMIT_DIALOG_HINT", "Durch das Zurücksetzen wurden bereits Änderungen festgeschrieben und ein inverser Commit erstellt."},
        {"HISTORY_INDEX_REVISION", "Index"},
        {"QUICK_DIFF_HEAD", "Git-&Head"},
        {"QUICK_DIFF_FILE_CONTENT", "Dateicontent für {0} konnte nicht von QuickDiff abgerufen werden."},

        {"QUICK_DIFF_INDEX", "Git-&Index"},

        {"ANNOTATE_NOT_COMMIT", "Noch nicht festgeschrieben"},
        {"BRANCH_ERROR_TITLE", "Verzweigungsfehler"},
        {"REVISION_ERROR_TITLE", "Revisionsfehler"},
        {"TAG_ERROR_TITLE", "Tagfehler"},

        {"COMMIT_AUTHOR", "Autor:"},
        {"COMMIT_COMMITER", "Commiter:"},

        { "PUSH_ERROR_COMMIT", "Remote Repository enthält Commits, die nicht im lokalen Repository zusammengeführt wurden."},
        { "PUSH_ERROR_MSG", "Push-Vorgang wurde von Remote Repository abgelehnt."},
        { "PUSH_NO_UPDATE", "Keine Commits für Push vorhanden"},
        {"PUSH_FAILURE_MSG", "Push nicht erfolgreich: Ergebnis {0}"},
        {"COMMIT_AUTHOR_EMPTY", "Commit-Autor darf nicht leer sein."},
        {"COMMIT_COMMITER_EMPTY", "Commiter darf nicht leer sein."},
        {"COMMIT_VALIDATE_TITLE", "Festschreiben"},
        {"COMMIT_HISTORY_PARENT_ID", "Übergeordnetes Element"},
        {"EXPORT_ERROR_TITLE", "Exportieren"},
        {"HISTORY_COMMIT_NOT_EXIST", "Commit {0} ist nicht im lokalen Git-Repository vorhanden. Pull für Commit ausführen?"},
        {"HISTORY_COMMIT_NOT_EXIST_TITLE", "Kein Commit "},

        {"AUTH_TITLE", "Authentifizierung"},
        {"AUTH_DETAIL_INFO", "Informationen zur Authentifizierung"},
        {"AUTH_SAVE_PASS", "Kennwort und Passphrase &speichern."},

        {"HISTORY_COMMIT_NOT_FOUND", "Kein Git-Repository gefunden."},

        { "CLONE_EMPTY_NO_BRANCH", "Keine Verzweigungen, die ein leeres Repository klonen."},
        { "CHECKOUT_NO_BRANCH", "Keine Verzweigung"},

        {"WZ_PUSH_SUMMARY_TAG_UPDATE", "Remote-Tag wird aktualisiert"},
        {"WZ_PUSH_SUMMARY_TAG_CREATE", "Remote-Tag wird erstellt"},
        {"WZ_PUSH_SUMMARY_TAG", "Remote-Tags"},
        {"WZ_PUSH_REMOTE_DEFAULT", "Ursprung"},
        {"WZ_PUSH_COMMIT", "Commits"},
        {"WZ_PUSH_COMMIT_HINT", "Commit-Details, die per Push in das Remote-GIT-Repository übertragen werden."},
        {"PUSH_COMMIT_LOAD", "Wird geladen..."},
        {"ERROR_PUSH_COMMIT", "Fehler bei Commits"},
        {"ERROR_COMMIT_MSG", "Commit-Details für den Push-Vorgang konnten nicht abgerufen werden."},

        {"BRANCH_NO_ROOT", "Zweig kann nicht erstellt werden, GIT-Root konnte nicht gefunden werden."},
        {"BRANCH_NO_TITLE","Verzweigung nicht erfolgreich"},

        {"PUSH_COMMIT_NO_TRACKING", "Commits können nicht von Verfolgungsverzweigung bestimmt werden."},

        // graph history

        {"OPERATION_HISTORY_GRAPH_ICON", ""},
        {"OPERATION_HISTORY_GRAPH_NAME", "Commit-Diagramm"},
        {"OPERATION_HISTORY_GRAPH_MNEMONIC", "G"},
        {"OPERATION_HISTORY_GRAPH_INDEPENDENT_NAME", "Commit-Diagramm"},

        {"BRANCH_LABEL_NO_TRACK", "In Verzweigung {0}, Verzweigung ohne Verfolgung."},
        {"COMMIT_HISTORY_SEARCH_PROMPT","Verzweigung oder Tag suchen"},

        {"ANNOTATE_COMPARE_PREVIOUS", "Mit vorheriger verglei&chen"},
        {"ANNOTATE_COMPARE_HEAD", "Mit neuester vergleichen"},
        {"ANNOTATE_PREVIOUS_ERROR", "Vorherige Revision für {0} konnte nicht abgerufen werden."},
        {"ANNOTATE_NO_PREVIOUS", "Keine vorherige Revision von {0} vorhanden."},
        {"ANNOTATE_NO_PREVIOUS_TITLE", "Keine vorherige"},
        {"ANNOTATE_NO_HEAD", "Keine neueste Revision von {0} vorhanden."},

        {"FAILED_GET_BRANCH_NAME", "Verzweigungsname zur Tagerstellung konnte nicht abgerufen werden."},
        {"HISTORY_GRAPH_ERROR_TITLE", "Diagrammfehler"},
        {"HISTORY_GRAPH_ERROR", "Commit-Einträge für {0} konnten nicht abgerufen werden."},
        {"HISTORY_GRAPH_FILES_ERROR", "Commit-Dateien für Revision {0} konnten nicht abgerufen werden."},
        {"HISTORY_GRAPH_LABEL_ERROR", "Verzweigungslabel für Revision {0} konnte nicht abgerufen werden."},
        {"HISTORY_GRAPH_COMMIT_ERROR", "Beschreibung für {0} konnte nicht abgerufen werden."},

        // sync

        {"SYNC_GRAPH_HISTORY", "&Synchronisieren mit Commit-Historie"},
        {"COMMIT_GRAPH", "Commit-Diagramm"},

        // Cherry PICKING
        {"OPERATION_CHERRYPICK_CONTROL_NAME", "Selektive Auswahl..."},
        {"OPERATION_CHERRYPICK_CONTROL_TOOLTIP", "Selektive Auswahl"},
        {"OPERATION_CHERRYPICK_CONTROL_MNEMONIC","P"},
        {"CHERRY_PICK_OPERATION", "Selektive Auswahl"},
        {"CHERRY_PICK_DIALOG_HINT", "Commit auswählen, um selektive Auswahl in der Arbeitsstruktur durchzuführen."},
        {"CHERRY_PICK_DLG_TITLE", "Selektive Auswahl"},

        {"CHERRY_PICK_PROGRESS_TITLE", "Selektive Auswahl"},
        {"CHERRY_PICK_PROGRESS", "Commit wird zusammengeführt."},
        {"CHERRY_PICK_FAILURE", "Selektive Auswahl der Commit-Revision {0} konnte nicht durchgeführt werden."},
        {"CHERRY_PICK_FAILED_FILE", "Selektive Auswahl nicht erfolgreich. Die folgenden Dateien haben lokale Änderungen, die die erfolgreiche Ausführung des Vorgangs verhindern."},
        {"CHERRY_PICK_FAILED_FILE1", "Selektive Auswahl nicht erfolgreich. Die Datei {0} hat lokale Änderungen, die die erfolgreiche Ausführung des Vorgangs verhindern."},
        {"CHERRY_PICK_FAILED_TITLE", "Fehler bei selektiver Auswahl"},
        {"CHERRY_PICK_CONFLICTS", "Die Dateien haben ungelöste Konflikte, die gelöst werden müssen. Wählen Sie \"Nein\", um die selektive Auswahl abzubrechen und den vorherigen Status wiederherzustellen, oder \"Ja\", um fortzufahren."},
        {"CHERRY_PICK_CONFLICTS1", "Die Datei {0} hat ungelöste Konflikte, die gelöst werden müssen. Wählen Sie \"Nein\", um die selektive Auswahl abzubrechen und den vorherigen Status wiederherzustellen, oder \"Ja\", um fortzufahren."},
        {"CHERRY_PICK_CONFLICTS_TITLE", "Konflikte bei Datei"},
        {"CHERRY_PICK_CONFLICTS_TITLE1", "Konflikte bei Dateien"},
        {"CHERRY_PICK_RESET_ERROR", "Commit der selektiven Auswahl konnte nicht rückgängig gemacht werden."},
        {"CHERRY_PICK_MIDDLE", "Der vorherige selektive Auswahlvorgang wurde nicht abgeschlossen." +
                                " Sie können die vorherige selektive Auswahl fortsetzen. Brechen Sie den Vorgang ab, und stellen Sie durch" +
                                " Rollback den Status vor der vorherigen selektiven Auswahl wieder her. Beenden Sie den Vorgang, und behalten Sie die bereits angewendeten Commits bei."},

        {"CHERRY_PICK_MIDDLE_TITLE", "Nicht abgeschlossene selektive Auswahl"},
        {"CHERRY_PICK_CONTINUE", "&Weiter"},
        {"CHERRY_PICK_ABORT", "&Abbrechen"},
        {"CHERRY_PICK_QUIT", "&Beenden"},
        {"CHERRY_PICK_ABORT_ERROR", "Selektive Auswahl konnte nicht abgebrochen werden."},
        {"CHERRY_PICK_CONTINUE_ERROR", "Selektive Auswahl konnte nicht fortgesetzt werden."},
        {"CHERRY_PICK_QUIT_ERROR", "Selektive Auswahl konnte nicht beendet werden."},
        {"CHERRY_PICK_YES", "&Ja"},
        {"CHERRY_PICK_NO", "&Nein"},

        // branch retrieval
        {"BRANCH_SEARCH", "Suchen"},
        {"NO_BRANCH_SEARCH", "Suchtext stimmt mit keinem Verzweigungsnamen überein."},

        // assign remote tracking
        {"OPERATION_ASSIGN_REMOTE_NAME", "Verfolgungsverzweigung zuweisen..."},
        {"OPERATION_ASSIGN_REMOTE_MNEMONIC", "W"},
        {"OPERATION_ASSIGN_REMOTE_TOOLTIP", "Verfolgungsverzweigung zuweisen"},

        {"OPERATION_ASSIGN_REMOTE", "Verfolgungsverzweigung"},
        {"ASSIGN_BRANCH_COMMIT", "&Commit-ID:"},
        {"ASSIGN_BRANCH_AUTHOR", "&Autor:"},
        {"ASSIGN_BRANCH_MESSAGE", "&Meldung:"},
        {"ACTION_REMOTE_BRANCH_DIALOG_TITLE", "Verfolgungsverzweigung"},
        {"ACTION_BRANCH_ERROR", "Commit-ID, Autor und Nachrichteninformationen für {0} konnten nicht abgerufen werden."},

        {"ACTION_BRANCH_TRACKING", "Verfolgungsverzweigung zuweisen"},
        {"ACTION_REMOTE_ERROR", "Verfolgungsverzweigung konnte nicht zugewiesen werden für {0}."},

        // branch state
        {"LOCAL_BRANCH_SYNC", "sync {0}"},
        {"LOCAL_BRANCH_DIVERGED", "Umgeleitet {0}"},

        // CLONE / PULL
        { "WZ_CLONE_NOTE", "Klonvorgang starten"},
        { "WZ_PULL_FROM_REPOS_NOTE", "Pull-Vorgang starten "},


        // STASH
        { "NAV_NODE_STASH", "Mit Stashing gespeicherte Commits"},
        { "OPERATION_STASH_CREATE_NAME", "Änderungen mit Stashing speichern..."},
        { "OPERATION_STASH_CREATE_MNEMONIC", "S"},
        { "OPERATION_STASH_CREATE_TOOLTIP", "Änderungen am Arbeitsbaum mit Stashing speichern"},
        { "ACTION_STASH_CREATE_DIALOG_TITLE", "Änderungen mit Stashing speichern"},
        { "STASH_UNTRACKED", "N&icht verfolgte Dateien einbeziehen"},
        { "STASH_OPERATION", "Stashing"},
        { "STASH_PROGRESS_TITLE", "Änderungen mit Stashing speichern"},
        { "STASH_PROGRESS", "Mit Stashing gespeicherte Änderungen werden gesucht."},
        { "STASH_COMMMIT_ERROR", "Der Vorgang \"Commit mit Stashing speichern\" wurde nicht erfolgreich abgeschlossen. "},
        { "STASH_DEFAULT_NAME", "{0} in Bearbeitung"},
        { "STASH_NODE_LABEL", "Stash@{0}: {1}"},
        { "CONFIRM_DELETE_STASH", "Beim Löschen von {0}, geht der gesamte Inhalt verloren."},
        { "CONFIRM_DELETE_STASH_TITLE", "Mit Stashing gespeicherte Daten löschen"},
        { "ERROR_DELETE_STASH", "Mit Stashing gespeicherte Daten {0} konnten nicht gelöscht werden."},
        { "ACTION_STASH_APPLY_DIALOG_TITLE", "Mit Stashing gespeicherte Daten anwenden"},
        { "OPERATION_STASH_APPLY_NAME", "Mit Stashing gespeicherte Daten anwenden..."},
        { "OPERATION_STASH_APPLY_MNEMONIC", "h"},
        { "OPERATION_STASH_APPLY_TOOLTIP", "Mit Stashing gespeicherte Änderungen auf aktuellen Arbeitsbaum anwenden."},
        { "STASH_APPLY_NAME", "&Name:"},
        { "STASH_APPLY_WORKING_TREE", "&Arbeitsbaum:"},
        { "STASH_APPLY_HEADER", "Mit Stashing gespeicherte Daten auf aktuellen Arbeitsbaum anwenden."},
        { "ERROR_APPLY_STASH", "{0} konnte nicht auf den aktuellen Arbeitsbaum angewendet werden."},
        { "STASH_APPLY_PROGRESS_TITLE", "Mit Stashing gespeicherte Daten anwenden"},
        { "STASH_APPLY_PROGRESS", "Mit Stashing gespeicherten Commit anwenden"},
        { "STASH_APPLY_DROP", "Mit Stashing gespeicherte &Daten nach dem Anwenden löschen."},
        { "NAV_STASH_EXPLORER_CAPTION", "Stashing"},

        {"EXPLORER_STASH_MESSAGE", "Nachricht: {0}"},
        {"EXPLORER_STASH_ID", "Commit: {0}"},
        {"EXPLORER_STASH_FILE", "Dateien"},

        {"ACTION_NAV_COMPARE_WORKING_NAME", "Mit Datei auf Datenträger vergleichen"},
        {"ACTION_NAV_COMPARE_WORKING_MNEMONIC", "C"},
        {"STASH_UNTRACKED_FILE","Für nicht verfolgte mit Stashing gespeicherte Daten können Dateien nicht bestimmt werden" },
        {"ERROR_STASH_COMPARE_WK", "{0} konnte nicht verglichen werden." },

        { "FAILED_TO_CONNECT", "Verbindung mit Remote-Git-Repository konnte nicht hergestellt werden."},

        { "STASH_APPLY_TITLE", "Mit Stashing gespeicherte Daten anwenden"},
        { "STASH_APPLY_ERROR", "Beim Anwenden der mit Stashing gespeicherten Änderungen ist ein Fehler oder Konflikt aufgetreten."},
    };  // contents
}
