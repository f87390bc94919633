/*
 * Provides the Lithuanian strings for a file and directory chooser, its error messages and package
 * or class selection titles, along with four icon paths, as one Object array read by int index.
 * The constants count up from zero, each one more than the last, which gives 42 indices, 0 to 41,
 * in declaration order. contents lists its elements in that same order and getContents returns it,
 * so an element's position is its only key. The translations mix plain letters with Unicode
 * escapes for accented characters.
 */
package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

/**
 * Declared final, so the mapping from these constants to elements cannot be redefined by a
 * subclass.
 */
public final class NetArb_lt extends ArrayResourceBundle {
  /**
   * The first element of contents is always position 0, which this constant names; a different
   * value here would offset every index in the chain.
   */
  public static final int ALL_FILES = 0;
  /**
   * Each constant is derived from the previous one, so adding or removing one in the middle shifts
   * all later numbers, and contents must change at the same position. As compile-time constants
   * these values are inlined into calling classes, which see a renumbering only after they are
   * recompiled.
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
   * Indices 8 and 9 are short labels with no arguments.
   */
  public static final int BUTTON_DETAILS_VIEW_TOOLTIP = BUTTON_LIST_VIEW_TOOLTIP + 1;
  /**
   * Index 10 holds "{0} ({1})", made only of arguments and punctuation, the same pattern as
   * URL_FILTER_FORMAT at 30.
   */
  public static final int BUTTON_SHORTCUT_TOOLTIP = BUTTON_DETAILS_VIEW_TOOLTIP + 1;
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = BUTTON_SHORTCUT_TOOLTIP + 1;
  /**
   * Index 12 puts its single {0} argument in the middle of the sentence, after the first word.
   */
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = ERROR_DRIVE_NOT_ACCESSIBLE_TITLE + 1;
  public static final int ERROR_DIR_NOT_FOUND_TITLE = ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE + 1;
  /**
   * Index 14; the \n in the text splits it into two sentences on separate lines.
   */
  public static final int ERROR_DIR_NOT_FOUND_MESSAGE = ERROR_DIR_NOT_FOUND_TITLE + 1;
  public static final int APPROVE_OPEN_TITLE = ERROR_DIR_NOT_FOUND_MESSAGE + 1;
  public static final int APPROVE_OPEN = APPROVE_OPEN_TITLE + 1;
  public static final int APPROVE_CHOOSE_DIR_TITLE = APPROVE_OPEN + 1;
  public static final int APPROVE_SELECT = APPROVE_CHOOSE_DIR_TITLE + 1;
  /**
   * Indices 19 and 20 hold different words in this table, though index 15 and 16 share one, so the
   * dialog title and button text are not always alike.
   */
  public static final int APPROVE_SAVE_TITLE = APPROVE_SELECT + 1;
  public static final int APPROVE_SAVE = APPROVE_SAVE_TITLE + 1;
  public static final int NEW_DIR_TITLE = APPROVE_SAVE + 1;
  public static final int NEW_DIR_MESSAGE = NEW_DIR_TITLE + 1;
  public static final int ERROR_NEW_DIR_TITLE = NEW_DIR_MESSAGE + 1;
  public static final int ERROR_NEW_DIR_SEPARATORS_MESSAGE = ERROR_NEW_DIR_TITLE + 1;
  public static final int ERROR_NEW_DIR_IOERROR_MESSAGE = ERROR_NEW_DIR_SEPARATORS_MESSAGE + 1;
  public static final int LABEL_NAME_COLUMN = ERROR_NEW_DIR_IOERROR_MESSAGE + 1;
  public static final int LABEL_SIZE_COLUMN = LABEL_NAME_COLUMN + 1;
  /**
   * Index 29, "{0} KB", leaves the unit untranslated after the number argument.
   */
  public static final int LABEL_DATE_MODIFIED_COLUMN = LABEL_SIZE_COLUMN + 1;
  public static final int FILE_SIZE_FORMAT = LABEL_DATE_MODIFIED_COLUMN + 1;
  public static final int URL_FILTER_FORMAT = FILE_SIZE_FORMAT + 1;
  public static final int CUSTOM_FILTER_DESC = URL_FILTER_FORMAT + 1;
  /**
   * Indices 32 to 35 each differ here, so the plural and singular titles read differently.
   */
  public static final int SELECT_PACKAGES_TITLE = CUSTOM_FILTER_DESC + 1;
  public static final int SELECT_PACKAGE_TITLE = SELECT_PACKAGES_TITLE + 1;
  public static final int SELECT_CLASSES_TITLE = SELECT_PACKAGE_TITLE + 1;
  public static final int SELECT_CLASS_TITLE = SELECT_CLASSES_TITLE + 1;
  /**
   * Indices 36 through 39 are resource paths that start with "/", identical in every locale of
   * this package.
   */
  public static final int UP_FOLDER_ICON = SELECT_CLASS_TITLE + 1;
  public static final int NEW_FOLDER_ICON = UP_FOLDER_ICON + 1;
  public static final int LIST_VIEW_ICON = NEW_FOLDER_ICON + 1;
  public static final int DETAILS_VIEW_ICON = LIST_VIEW_ICON + 1;
  /**
   * Index 40 takes a %s specifier, the java.util.Formatter style, set between two escaped
   * characters, while all other arguments in this table use {0}; text edits should keep whichever
   * marker an entry has.
   */
  public static final int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = DETAILS_VIEW_ICON + 1;
  /**
   * Index 41 closes the chain, matching the 42nd and final element of contents; new constants
   * belong after it with a new last element.
   */
  public static final int BUTTON_FORWARD_TOOLTIP = ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE + 1;

  /**
   * Hands back the static array directly, not a copy, so every call and every instance sees the
   * same elements at the same positions.
   */
  protected Object[] getContents() {
    return contents;
  }
  static final private Object[] contents = {
    /* Lithuanian text */

    /* ALL_FILES */                             "Visi failai ",
    /* LABEL_LOCATION */                        "&Vieta:",
    /* LABEL_FILE_NAME */                       "&Failo pavadinimas:",
    /* LABEL_FILE_TYPE */                       "Failo &tipas:",
    /* LABEL_DIRECTORY_NAME */                  "&Katalogo pavadinimas:",
    /* BUTTON_BACK_TOOLTIP */                   "Gr\u012F\u017Eti prie ankstesnio katalogo",
    /* BUTTON_UP_DIR_TOOLTIP */                 "Eiti auk\u0161tyn per vien\u0105 katalog\u0105",
    /* BUTTON_NEW_DIR_TOOLTIP */                "Sukurti nauj\u0105 pakatalog\u012F",
    /* BUTTON_LIST_VIEW_TOOLTIP */              "S\u0105ra\u0161as",
    /* BUTTON_DETAILS_VIEW_TOOLTIP */           "I\u0161sami informacija",
    /* BUTTON_SHORTCUT_TOOLTIP */               "{0} ({1})",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_TITLE */      "Diskas nepasiekiamas",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE */    "Diskas {0} nepasiekiamas.",
    /* ERROR_DIR_NOT_FOUND_TITLE */             "\u012Evesties/i\u0161vesties klaida",
    /* ERROR_DIR_NOT_FOUND_MESSAGE */           "Katalogas {0} nepasiekiamas.\nPasirinkite kit\u0105 katalog\u0105.",
    /* APPROVE_OPEN_TITLE */                    "Atidaryti",
    /* APPROVE_OPEN */                          "Atidaryti",
    /* APPROVE_CHOOSE_DIR_TITLE */              "Katalogo pasirinkimas",
    /* APPROVE_SELECT */                        "Pasirinkti",
    /* APPROVE_SAVE_TITLE */                    "\u012Era\u0161ymas",
    /* APPROVE_SAVE */                          "\u012Era\u0161yti",
    /* NEW_DIR_TITLE */                         "Naujo katalogo k\u016Brimas",
    /* NEW_DIR_MESSAGE */                       "&Katalogo pavadinimas:",
    /* ERROR_NEW_DIR_TITLE */                   "Nepavyko sukurti katalogo",
    /* ERROR_NEW_DIR_SEPARATORS_MESSAGE */      "Katalogo pavadinime negali b\u016Bti failo skyriklio simboli\u0173.",
    /* ERROR_NEW_DIR_IOERROR_MESSAGE */         "\u012Evyko \u012Fvesties/i\u0161vesties klaida bandant sukurti katalog\u0105.",
    /* LABEL_NAME_COLUMN */                     "Pavadinimas",
    /* LABEL_SIZE_COLUMN */                     "Dydis",
    /* LABEL_DATE_MODIFIED_COLUMN */            "Modifikavimo data",
    /* FILE_SIZE_FORMAT */                      "{0} KB",
    /* URL_FILTER_FORMAT */                     "{0} ({1})",
    /* CUSTOM_FILTER_DESC */                    "Pasirinktinis",
    /* SELECT_PACKAGES_TITLE */                 "Paket\u0173 pasirinkimas",
    /* SELECT_PACKAGE_TITLE */                  "Paketo pasirinkimas",
    /* SELECT_CLASSES_TITLE */                  "Klasi\u0173 pasirinkimas",
    /* SELECT_CLASS_TITLE */                    "Klas\u0117s pasirinkimas",
    /* UP_FOLDER_ICON */                        "/oracle/ide/icons/images/upFolder.png",
    /* NEW_FOLDER_ICON */                       "/oracle/ide/icons/images/folderNew.png",
    /* LIST_VIEW_ICON */                        "/oracle/ide/icons/images/bullist.png",
    /* DETAILS_VIEW_ICON */                     "/oracle/ide/icons/images/table.png",
    /* ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE */  "Katalogas \u201E%s\u201C jau yra.",
    /* BUTTON_FORWARD_TOOLTIP */                "Eiti \u012F kit\u0105 katalog\u0105"
  };
}
