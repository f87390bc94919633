/*
 * Gives the Latvian text for a file and directory chooser, its error dialogs and package or class
 * selection titles, plus four icon paths, packed into one Object array keyed by int position. The
 * 42 constants start at zero and each adds one to its predecessor, so they name positions 0 to 41
 * in the order written. The elements of contents follow that order one for one and getContents
 * returns the array, making position the sole link between a constant and its string. Accented
 * letters in the translations appear as Unicode escapes amid plain text.
 */
package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

/**
 * Final, so this class's constants and array cannot be reinterpreted by a subclass.
 */
public final class NetArb_lv extends ArrayResourceBundle {
  /**
   * Arrays in Java begin at index 0, and this constant names that first element; every other
   * constant depends on it through the chain.
   */
  public static final int ALL_FILES = 0;
  /**
   * Inserting a constant between two existing ones renumbers everything after it, so the new
   * string has to go into contents at the matching place or each later index yields the wrong
   * text. Callers compiled earlier still carry the old inlined numbers, since these are
   * compile-time constants.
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
   * Index 9 is a plain label with no arguments, like index 8 before it.
   */
  public static final int BUTTON_DETAILS_VIEW_TOOLTIP = BUTTON_LIST_VIEW_TOOLTIP + 1;
  /**
   * Index 10 is "{0} ({1})", made only of two arguments and brackets, unchanged from the other
   * locales.
   */
  public static final int BUTTON_SHORTCUT_TOOLTIP = BUTTON_DETAILS_VIEW_TOOLTIP + 1;
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = BUTTON_SHORTCUT_TOOLTIP + 1;
  /**
   * Index 12 takes one {0} argument, placed after the first word of the sentence.
   */
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = ERROR_DRIVE_NOT_ACCESSIBLE_TITLE + 1;
  public static final int ERROR_DIR_NOT_FOUND_TITLE = ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE + 1;
  /**
   * Index 14; the \n ends the first sentence so the second appears on a new line.
   */
  public static final int ERROR_DIR_NOT_FOUND_MESSAGE = ERROR_DIR_NOT_FOUND_TITLE + 1;
  /**
   * Index 15 and index 16 carry the same escaped word here, and so do the two save entries at 19
   * and 20.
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
  /**
   * Index 29 uses "{0} KB"; the unit stays in Latin letters after the argument.
   */
  public static final int LABEL_DATE_MODIFIED_COLUMN = LABEL_SIZE_COLUMN + 1;
  public static final int FILE_SIZE_FORMAT = LABEL_DATE_MODIFIED_COLUMN + 1;
  public static final int URL_FILTER_FORMAT = FILE_SIZE_FORMAT + 1;
  /**
   * Indices 32 to 35 all differ in this table; the singular package entry at 33 uses a different
   * verb form from the other three.
   */
  public static final int CUSTOM_FILTER_DESC = URL_FILTER_FORMAT + 1;
  public static final int SELECT_PACKAGES_TITLE = CUSTOM_FILTER_DESC + 1;
  public static final int SELECT_PACKAGE_TITLE = SELECT_PACKAGES_TITLE + 1;
  public static final int SELECT_CLASSES_TITLE = SELECT_PACKAGE_TITLE + 1;
  public static final int SELECT_CLASS_TITLE = SELECT_CLASSES_TITLE + 1;
  /**
   * Indices 36 to 39 are absolute resource paths, not translated, and match those in the other
   * locale classes here.
   */
  public static final int UP_FOLDER_ICON = SELECT_CLASS_TITLE + 1;
  public static final int NEW_FOLDER_ICON = UP_FOLDER_ICON + 1;
  public static final int LIST_VIEW_ICON = NEW_FOLDER_ICON + 1;
  public static final int DETAILS_VIEW_ICON = LIST_VIEW_ICON + 1;
  /**
   * Index 40 expects a %s specifier, the java.util.Formatter form, while every other placeholder
   * in this table is a {0}-style MessageFormat argument; an edit should keep each entry's own
   * marker.
   */
  public static final int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = DETAILS_VIEW_ICON + 1;
  /**
   * Index 41 is the final constant and lines up with the 42nd element; appending a constant means
   * appending an element.
   */
  public static final int BUTTON_FORWARD_TOOLTIP = ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE + 1;

  /**
   * Returns the shared static array itself each time, so all instances read one set of 42
   * elements.
   */
  protected Object[] getContents() {
    return contents;
  }
  static final private Object[] contents = {
    /* Latvian text */

    /* ALL_FILES */                             "Visi faili",
    /* LABEL_LOCATION */                        "&Atra\u0161an\u0101s vieta:",
    /* LABEL_FILE_NAME */                       "&Faila nosaukums:",
    /* LABEL_FILE_TYPE */                       "Faila &tips:",
    /* LABEL_DIRECTORY_NAME */                  "&Direktorija nosaukums:",
    /* BUTTON_BACK_TOOLTIP */                   "P\u0101riet uz iepriek\u0161\u0113jo direktoriju",
    /* BUTTON_UP_DIR_TOOLTIP */                 "Doties vienu direktoriju uz aug\u0161u",
    /* BUTTON_NEW_DIR_TOOLTIP */                "Izveidot jaunu apak\u0161direktoriju",
    /* BUTTON_LIST_VIEW_TOOLTIP */              "Saraksts",
    /* BUTTON_DETAILS_VIEW_TOOLTIP */           "Detaliz\u0113ta inform\u0101cija",
    /* BUTTON_SHORTCUT_TOOLTIP */               "{0} ({1})",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_TITLE */      "Disks nav pieejams",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE */    "Disks {0} nav pieejams.",
    /* ERROR_DIR_NOT_FOUND_TITLE */             "Ievades/izvades k\u013C\u016Bda",
    /* ERROR_DIR_NOT_FOUND_MESSAGE */           "Direktorijs {0} nav pieejams.\nL\u016Bdzu, atlasiet citu direktoriju.",
    /* APPROVE_OPEN_TITLE */                    "Atv\u0113rt",
    /* APPROVE_OPEN */                          "Atv\u0113rt",
    /* APPROVE_CHOOSE_DIR_TITLE */              "Izv\u0113l\u0113ties direktoriju",
    /* APPROVE_SELECT */                        "Atlas\u012Bt",
    /* APPROVE_SAVE_TITLE */                    "Saglab\u0101t",
    /* APPROVE_SAVE */                          "Saglab\u0101t",
    /* NEW_DIR_TITLE */                         "Izveido jaunu direktoriju",
    /* NEW_DIR_MESSAGE */                       "&Direktorija nosaukums:",
    /* ERROR_NEW_DIR_TITLE */                   "Nevar izveidot direktoriju",
    /* ERROR_NEW_DIR_SEPARATORS_MESSAGE */      "Direktorija nosaukum\u0101 nedr\u012Bkst b\u016Bt failu atdal\u012Bt\u0101ja rakstz\u012Bmes.",
    /* ERROR_NEW_DIR_IOERROR_MESSAGE */         "M\u0113\u0123inot izveidot direktoriju, rad\u0101s ievades/izvades k\u013C\u016Bda.",
    /* LABEL_NAME_COLUMN */                     "Nosaukums",
    /* LABEL_SIZE_COLUMN */                     "Lielums",
    /* LABEL_DATE_MODIFIED_COLUMN */            "Modific\u0113\u0161anas datums",
    /* FILE_SIZE_FORMAT */                      "{0} KB",
    /* URL_FILTER_FORMAT */                     "{0} ({1})",
    /* CUSTOM_FILTER_DESC */                    "Piel\u0101gots",
    /* SELECT_PACKAGES_TITLE */                 "Atlas\u012Bt pakotnes",
    /* SELECT_PACKAGE_TITLE */                  "Atlasiet pakotni",
    /* SELECT_CLASSES_TITLE */                  "Atlas\u012Bt klases",
    /* SELECT_CLASS_TITLE */                    "Atlas\u012Bt klasi",
    /* UP_FOLDER_ICON */                        "/oracle/ide/icons/images/upFolder.png",
    /* NEW_FOLDER_ICON */                       "/oracle/ide/icons/images/folderNew.png",
    /* LIST_VIEW_ICON */                        "/oracle/ide/icons/images/bullist.png",
    /* DETAILS_VIEW_ICON */                     "/oracle/ide/icons/images/table.png",
    /* ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE */  "Direktorijs %s jau past\u0101v.",
    /* BUTTON_FORWARD_TOOLTIP */                "P\u0101riet uz n\u0101kamo direktoriju"
  };
}
