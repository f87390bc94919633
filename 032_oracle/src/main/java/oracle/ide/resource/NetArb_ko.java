/*
 * Holds one locale's strings for a file and directory chooser, its error dialogs and package or
 * class selection titles, plus four icon resource paths, in a single Object array addressed by int
 * constants. Each constant is the one before it plus one, starting from zero, so the 42 constants
 * number the array positions 0 through 41 in the order they are declared. getContents hands that
 * array out, and the element order in contents must track the constant order exactly. The
 * translated text here is written entirely as Unicode escapes, while the placeholder patterns and
 * icon paths are plain ASCII.
 */
package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

/**
 * Final, so no subclass can override getContents and swap or extend the table under these same
 * indices.
 */
public final class NetArb_ko extends ArrayResourceBundle {
  /**
   * Index 0 anchors the whole chain; since Java arrays start at position 0, giving this any other
   * value would misalign every constant with its element.
   */
  public static final int ALL_FILES = 0;
  /**
   * Because each value is derived from its predecessor, inserting a constant mid-chain renumbers
   * every later one, and the matching string must be inserted at the same point in contents or
   * each later lookup returns its neighbour's text. These are compile-time constants, so classes
   * compiled against old numbers keep the old values inlined until they are rebuilt.
   */
  public static final int LABEL_LOCATION = ALL_FILES + 1;
  public static final int LABEL_FILE_NAME = LABEL_LOCATION + 1;
  public static final int LABEL_FILE_TYPE = LABEL_FILE_NAME + 1;
  public static final int LABEL_DIRECTORY_NAME = LABEL_FILE_TYPE + 1;
  /**
   * Indices 5 through 9 are tooltip texts; their escaped strings contain no placeholders.
   */
  public static final int BUTTON_BACK_TOOLTIP = LABEL_DIRECTORY_NAME + 1;
  public static final int BUTTON_UP_DIR_TOOLTIP = BUTTON_BACK_TOOLTIP + 1;
  public static final int BUTTON_NEW_DIR_TOOLTIP = BUTTON_UP_DIR_TOOLTIP + 1;
  public static final int BUTTON_LIST_VIEW_TOOLTIP = BUTTON_NEW_DIR_TOOLTIP + 1;
  public static final int BUTTON_DETAILS_VIEW_TOOLTIP = BUTTON_LIST_VIEW_TOOLTIP + 1;
  /**
   * Index 10; the entry is just "{0} ({1})" with no translated words, so its two arguments alone
   * make up the text, in the order the pattern fixes.
   */
  public static final int BUTTON_SHORTCUT_TOOLTIP = BUTTON_DETAILS_VIEW_TOOLTIP + 1;
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = BUTTON_SHORTCUT_TOOLTIP + 1;
  /**
   * Index 12; one {0} argument is placed at the start of the escaped sentence.
   */
  public static final int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = ERROR_DRIVE_NOT_ACCESSIBLE_TITLE + 1;
  public static final int ERROR_DIR_NOT_FOUND_TITLE = ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE + 1;
  /**
   * Index 14; the message holds a \n between two sentences, so whatever shows it gets two lines.
   */
  public static final int ERROR_DIR_NOT_FOUND_MESSAGE = ERROR_DIR_NOT_FOUND_TITLE + 1;
  /**
   * Index 15; this entry and APPROVE_OPEN at 16 are the same escape sequence, and so are the two
   * save entries at 19 and 20.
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
   * Index 29; the pattern "{0} KB" keeps the unit in Latin letters, untranslated, with the number
   * supplied as argument {0}.
   */
  public static final int FILE_SIZE_FORMAT = LABEL_DATE_MODIFIED_COLUMN + 1;
  public static final int URL_FILTER_FORMAT = FILE_SIZE_FORMAT + 1;
  public static final int CUSTOM_FILTER_DESC = URL_FILTER_FORMAT + 1;
  /**
   * Index 32; this entry and SELECT_PACKAGE_TITLE at 33 hold identical escaped strings, as do the
   * two class titles at 34 and 35.
   */
  public static final int SELECT_PACKAGES_TITLE = CUSTOM_FILTER_DESC + 1;
  public static final int SELECT_PACKAGE_TITLE = SELECT_PACKAGES_TITLE + 1;
  public static final int SELECT_CLASSES_TITLE = SELECT_PACKAGE_TITLE + 1;
  public static final int SELECT_CLASS_TITLE = SELECT_CLASSES_TITLE + 1;
  /**
   * Indices 36 to 39 are absolute resource paths starting with "/", not display text.
   */
  public static final int UP_FOLDER_ICON = SELECT_CLASS_TITLE + 1;
  public static final int NEW_FOLDER_ICON = UP_FOLDER_ICON + 1;
  public static final int LIST_VIEW_ICON = NEW_FOLDER_ICON + 1;
  public static final int DETAILS_VIEW_ICON = LIST_VIEW_ICON + 1;
  /**
   * Index 40; unlike every other argument in this table, which uses MessageFormat-style {0}, this
   * entry uses the java.util.Formatter specifier %s, so an edit must keep the marker the entry
   * already has.
   */
  public static final int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = DETAILS_VIEW_ICON + 1;
  /**
   * Index 41 is the last, which is why contents has exactly 42 elements; a constant appended here
   * needs its string appended at the end of the array.
   */
  public static final int BUTTON_FORWARD_TOOLTIP = ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE + 1;

  /**
   * Returns the one static array itself on every call, with no copy, so each instance of this
   * class reads the same table; element i is the value for the constant equal to i.
   */
  protected Object[] getContents() {
    return contents;
  }
  static final private Object[] contents = {
    /* Korean text */

    /* ALL_FILES */                             "\uBAA8\uB4E0 \uD30C\uC77C",
    /* LABEL_LOCATION */                        "\uC704\uCE58(&L):",
    /* LABEL_FILE_NAME */                       "\uD30C\uC77C \uC774\uB984(&F):",
    /* LABEL_FILE_TYPE */                       "\uD30C\uC77C \uC720\uD615(&T):",
    /* LABEL_DIRECTORY_NAME */                  "\uB514\uB809\uD1A0\uB9AC \uC774\uB984(&D):",
    /* BUTTON_BACK_TOOLTIP */                   "\uC774\uC804 \uB514\uB809\uD1A0\uB9AC\uB85C \uC774\uB3D9",
    /* BUTTON_UP_DIR_TOOLTIP */                 "\uD55C \uB514\uB809\uD1A0\uB9AC \uC704\uB85C \uC774\uB3D9",
    /* BUTTON_NEW_DIR_TOOLTIP */                "\uC0C8 \uD558\uC704 \uB514\uB809\uD1A0\uB9AC \uC0DD\uC131",
    /* BUTTON_LIST_VIEW_TOOLTIP */              "\uBAA9\uB85D",
    /* BUTTON_DETAILS_VIEW_TOOLTIP */           "\uC138\uBD80\uC815\uBCF4",
    /* BUTTON_SHORTCUT_TOOLTIP */               "{0} ({1})",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_TITLE */      "\uB4DC\uB77C\uC774\uBE0C\uC5D0 \uC561\uC138\uC2A4\uD560 \uC218 \uC5C6\uC74C",
    /* ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE */    "{0} \uB4DC\uB77C\uC774\uBE0C\uC5D0 \uC561\uC138\uC2A4\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.",
    /* ERROR_DIR_NOT_FOUND_TITLE */             "I/O \uC624\uB958",
    /* ERROR_DIR_NOT_FOUND_MESSAGE */           "{0} \uB514\uB809\uD1A0\uB9AC\uC5D0 \uC561\uC138\uC2A4\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.\n\uB2E4\uB978 \uB514\uB809\uD1A0\uB9AC\uB97C \uC120\uD0DD\uD558\uC2ED\uC2DC\uC624.",
    /* APPROVE_OPEN_TITLE */                    "\uC5F4\uAE30",
    /* APPROVE_OPEN */                          "\uC5F4\uAE30",
    /* APPROVE_CHOOSE_DIR_TITLE */              "\uB514\uB809\uD1A0\uB9AC \uC120\uD0DD",
    /* APPROVE_SELECT */                        "\uC120\uD0DD",
    /* APPROVE_SAVE_TITLE */                    "\uC800\uC7A5",
    /* APPROVE_SAVE */                          "\uC800\uC7A5",
    /* NEW_DIR_TITLE */                         "\uC0C8 \uB514\uB809\uD1A0\uB9AC \uC0DD\uC131",
    /* NEW_DIR_MESSAGE */                       "\uB514\uB809\uD1A0\uB9AC \uC774\uB984(&D):",
    /* ERROR_NEW_DIR_TITLE */                   "\uB514\uB809\uD1A0\uB9AC\uB97C \uC0DD\uC131\uD560 \uC218 \uC5C6\uC74C",
    /* ERROR_NEW_DIR_SEPARATORS_MESSAGE */      "\uB514\uB809\uD1A0\uB9AC \uC774\uB984\uC5D0\uB294 \uD30C\uC77C \uAD6C\uBD84 \uBB38\uC790\uAC00 \uD3EC\uD568\uB420 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.",
    /* ERROR_NEW_DIR_IOERROR_MESSAGE */         "\uB514\uB809\uD1A0\uB9AC \uC0DD\uC131\uC744 \uC2DC\uB3C4\uD558\uB294 \uC911 I/O \uC624\uB958\uAC00 \uBC1C\uC0DD\uD588\uC2B5\uB2C8\uB2E4.",
    /* LABEL_NAME_COLUMN */                     "\uC774\uB984",
    /* LABEL_SIZE_COLUMN */                     "\uD06C\uAE30",
    /* LABEL_DATE_MODIFIED_COLUMN */            "\uC218\uC815\uB41C \uB0A0\uC9DC",
    /* FILE_SIZE_FORMAT */                      "{0} KB",
    /* URL_FILTER_FORMAT */                     "{0} ({1})",
    /* CUSTOM_FILTER_DESC */                    "\uC0AC\uC6A9\uC790\uC815\uC758",
    /* SELECT_PACKAGES_TITLE */                 "\uD328\uD0A4\uC9C0 \uC120\uD0DD",
    /* SELECT_PACKAGE_TITLE */                  "\uD328\uD0A4\uC9C0 \uC120\uD0DD",
    /* SELECT_CLASSES_TITLE */                  "\uD074\uB798\uC2A4 \uC120\uD0DD",
    /* SELECT_CLASS_TITLE */                    "\uD074\uB798\uC2A4 \uC120\uD0DD",
    /* UP_FOLDER_ICON */                        "/oracle/ide/icons/images/upFolder.png",
    /* NEW_FOLDER_ICON */                       "/oracle/ide/icons/images/folderNew.png",
    /* LIST_VIEW_ICON */                        "/oracle/ide/icons/images/bullist.png",
    /* DETAILS_VIEW_ICON */                     "/oracle/ide/icons/images/table.png",
    /* ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE */  "%s \uB514\uB809\uD1A0\uB9AC\uAC00 \uC874\uC7AC\uD569\uB2C8\uB2E4.",
    /* BUTTON_FORWARD_TOOLTIP */                "\uB2E4\uC74C \uB514\uB809\uD1A0\uB9AC\uB85C \uC774\uB3D9"
  };
}
