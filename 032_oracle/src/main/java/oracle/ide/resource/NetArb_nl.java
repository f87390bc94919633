/*
 * Supplies the Dutch text for a file and directory chooser, its error messages and package or
 * class selection titles, together with four icon paths, as a single Object array addressed by int
 * constants. Counting from zero, each constant is its predecessor plus one, yielding 42 indices, 0
 * to 41, in declaration order. contents must list its elements in exactly that order, and
 * getContents returns it so an index selects its element directly. Nearly all the text is plain
 * ASCII; one Unicode escape appears for an accented letter.
 */
package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

/**
 * Final, so no subclass can replace the array these indices refer to.
 */
public final class NetArb_nl extends ArrayResourceBundle {
  /**
   * Names element 0, where every Java array begins; the rest of the chain counts up from here.
   */
  public static final int ALL_FILES = 0;
  /**
   * Each constant is defined from the one before, so an insertion mid-chain shifts all later
   * numbers, and contents must gain an element at the same spot to stay aligned. Being
   * compile-time constants, the values are inlined into classes that use them, which keep the old
   * numbers until recompiled.
   */
  public static final int LABEL_LOCATION = ALL_FILES + 1;
  public static final int LABEL_FILE_NAME = LABEL_LOCATION + 1;
  public static final int LABEL_FILE_TYPE = LABEL_FILE_NAME + 1;
  public static final int LABEL_DIRECTORY_NAME = LABEL_FILE_TYPE + 1;
  public static final int BUTTON_BACK_TOOLTIP = LABEL_DIRECTORY_NAME + 1;
  public static final int BUTTON_UP_DIR_TOOLTIP = BUTTON_BACK_TOOLTIP + 1;
  public static final int BUTTON_NEW_DIR_TOOLTIP = BUTTON_UP_DIR_TOOLTIP + 1;
  public static final int BUTTON_LIST_VIEW_TOOLTIP = BUTTON_NEW_DIR_TOOLTIP + 1;
  /**
   * Index 9 reads the same word in Dutch as the constant's name, with no arguments.
   */
  public static final int BUTTON_DETAILS_VIEW_TOOLTIP = BUTTON_LIST_VIEW_TOOLTIP + 1;
  /**
   * Index 10 is "{0} ({1})", only arguments and brackets, as it is in each locale shown.
   */
  public static final int BUTTON_SHORTCUT_TOOLTIP = BUTTON_DETAILS_VIEW_TOOLTIP + 1;
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = BUTTON_SHORTCUT_TOOLTIP + 1;
  /**
   * Index 12 places its {0} argument after the first word.
   */
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = ERROR_DRIVE_NOT_ACCESSIBLE_TITLE + 1;
  public static final int ERROR_DIR_NOT_FOUND_TITLE = ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE + 1;
  /**
   * Index 14 contains \n, separating the two sentences onto their own lines.
   */
  public static final int ERROR_DIR_NOT_FOUND_MESSAGE = ERROR_DIR_NOT_FOUND_TITLE + 1;
  /**
   * Indices 15 and 16 hold the same word here, as do the save entries at 19 and 20.
   */
  public static final int APPROVE_OPEN_TITLE = ERROR_DIR_NOT_FOUND_MESSAGE + 1;
  public static final int APPROVE_OPEN = APPROVE_OPEN_TITLE + 1;
  public static final int APPROVE_CHOOSE_DIR_TITLE = APPROVE_OPEN + 1;
  public static final int APPROVE_SELECT = APPROVE_CHOOSE_DIR_TITLE + 1;
  public static final int APPROVE_SAVE_TITLE = APPROVE_SELECT + 1;
  public static final int APPROVE_SAVE = APPROVE_SAVE_TITLE + 1;
  public static final int NEW_DIR_TITLE = APPROVE_SAVE + 1;
  public static final int NEW_DIR_MESSAGE = NEW_DIR_TITLE + 1;
  public static final int ERROR_NEW_DIR_TITLE = NEW_DIR_MESSAGE + 1;
  public static final int ERROR_NEW_DIR_SEPARATORS_MESSAGE = ERROR_NEW_DIR_TITLE + 1;
  public static final int ERROR_NEW_DIR_IOERROR_MESSAGE = ERROR_NEW_DIR_SEPARATORS_MESSAGE + 1;
  public static final int LABEL_NAME_COLUMN = ERROR_NEW_DIR_IOERROR_MESSAGE + 1;
  public static final int LABEL_SIZE_COLUMN = LABEL_NAME_COLUMN + 1;
  public static final int LABEL_DATE_MODIFIED_COLUMN = LABEL_SIZE_COLUMN + 1;
  /**
   * Index 29, "{0} KB", keeps the unit after the number argument unchanged.
   */
  public static final int FILE_SIZE_FORMAT = LABEL_DATE_MODIFIED_COLUMN + 1;
  public static final int URL_FILTER_FORMAT = FILE_SIZE_FORMAT + 1;
  public static final int CUSTOM_FILTER_DESC = URL_FILTER_FORMAT + 1;
  /**
   * Indices 32 through 35 differ from each other, singular and plural titles using distinct nouns.
   */
  public static final int SELECT_PACKAGES_TITLE = CUSTOM_FILTER_DESC + 1;
  public static final int SELECT_PACKAGE_TITLE = SELECT_PACKAGES_TITLE + 1;
  public static final int SELECT_CLASSES_TITLE = SELECT_PACKAGE_TITLE + 1;
  public static final int SELECT_CLASS_TITLE = SELECT_CLASSES_TITLE + 1;
  /**
   * Indices 36 to 39 are resource paths beginning with "/", identical across every locale in this
   * package.
   */
  public static final int UP_FOLDER_ICON = SELECT_CLASS_TITLE + 1;
  public static final int NEW_FOLDER_ICON = UP_FOLDER_ICON + 1;
  public static final int LIST_VIEW_ICON = NEW_FOLDER_ICON + 1;
  public static final int DETAILS_VIEW_ICON = LIST_VIEW_ICON + 1;
  /**
   * Index 40 uses a %s specifier in the java.util.Formatter form, while the other placeholders in
   * this table are {0}-style MessageFormat arguments; edits should keep the marker each entry
   * already has.
   */
  public static final int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = DETAILS_VIEW_ICON + 1;
  /**
   * Index 41 is last and matches the 42nd element of contents; new constants go after it with a
   * matching element at the end.
   */
  public static final int BUTTON_FORWARD_TOOLTIP = ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE + 1;

  /**
   * Returns the same static array on every call without copying it, so all instances share one
   * table.
   */
  protected Object[] getContents() {
    return contents;
  }
  static final private Object[] contents = {
    /* Dutch text */

    /* ALL_FILES */                             "Alle bestanden",
    /* LABEL_LOCATION */                        "&Locatie:",
    /* LABEL_FILE_NAME */                       "&Bestandsnaam:",
    /* LABEL_FILE_TYPE */                       "Bestands&type:",
    /* LABEL_DIRECTORY_NAME */                  "&Directorynaam:",
    /* BUTTON_BACK_TOOLTIP */                   "Naar de vorige directory gaan",
    /* BUTTON_UP_DIR_TOOLTIP */                 "E\u00E9n directory omhoog",
    /* BUTTON_NEW_DIR_TOOLTIP */                "Nieuwe subdirectory maken",
    /* BUTTON_LIST_VIEW_TOOLTIP */              "Lijst",
    /* BUTTON_DETAILS_VIEW_TOOLTIP */           "Details",
    /* BUTTON_SHORTCUT_TOOLTIP */               "{0} ({1})",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_TITLE */      "Station niet toegankelijk",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE */    "Station {0} is niet toegankelijk.",
    /* ERROR_DIR_NOT_FOUND_TITLE */             "I/O-fout",
    /* ERROR_DIR_NOT_FOUND_MESSAGE */           "De directory {0} is niet toegankelijk.\nSelecteer een andere directory.",
    /* APPROVE_OPEN_TITLE */                    "Openen",
    /* APPROVE_OPEN */                          "Openen",
    /* APPROVE_CHOOSE_DIR_TITLE */              "Directory kiezen",
    /* APPROVE_SELECT */                        "Selecteren",
    /* APPROVE_SAVE_TITLE */                    "Opslaan",
    /* APPROVE_SAVE */                          "Opslaan",
    /* NEW_DIR_TITLE */                         "Nieuwe directory maken",
    /* NEW_DIR_MESSAGE */                       "&Directorynaam:",
    /* ERROR_NEW_DIR_TITLE */                   "Kan directory niet maken.",
    /* ERROR_NEW_DIR_SEPARATORS_MESSAGE */      "De directorynaam mag geen bestandsscheidingstekens bevatten.",
    /* ERROR_NEW_DIR_IOERROR_MESSAGE */         "Er is een I/O-fout opgetreden bij het maken van de directory.",
    /* LABEL_NAME_COLUMN */                     "Naam",
    /* LABEL_SIZE_COLUMN */                     "Grootte",
    /* LABEL_DATE_MODIFIED_COLUMN */            "Gewijzigd op",
    /* FILE_SIZE_FORMAT */                      "{0} KB",
    /* URL_FILTER_FORMAT */                     "{0} ({1})",
    /* CUSTOM_FILTER_DESC */                    "Aangepast",
    /* SELECT_PACKAGES_TITLE */                 "Packages selecteren",
    /* SELECT_PACKAGE_TITLE */                  "Package selecteren",
    /* SELECT_CLASSES_TITLE */                  "Klassen selecteren",
    /* SELECT_CLASS_TITLE */                    "Klasse selecteren",
    /* UP_FOLDER_ICON */                        "/oracle/ide/icons/images/upFolder.png",
    /* NEW_FOLDER_ICON */                       "/oracle/ide/icons/images/folderNew.png",
    /* LIST_VIEW_ICON */                        "/oracle/ide/icons/images/bullist.png",
    /* DETAILS_VIEW_ICON */                     "/oracle/ide/icons/images/table.png",
    /* ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE */  "Directory %s bestaat al.",
    /* BUTTON_FORWARD_TOOLTIP */                "Naar de volgende directory gaan"
  };
}
