package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

public final class NetArb_vi extends ArrayResourceBundle
{
  private static final Object []contents =
 {
  //0 ALL_FILES
  "T\u00e2\u0301t ca\u0309 ca\u0301c t\u00e2\u0323p tin"
  ,
  //1 LABEL_LOCATION
  "&V\u1ecb tr\u00ed:"
  ,
  //2 LABEL_FILE_NAME
  "&T\u00ean t\u00e2\u0323p tin:"
  ,
  //3 LABEL_FILE_TYPE
  "&Lo\u1ea1i t\u00e2\u0323p tin:"
  ,
  //4 LABEL_DIRECTORY_NAME
  "T\u00ean th\u01b0 &mu\u0323c:"
  ,
  //5 BUTTON_BACK_TOOLTIP
  "Chuy\u00ea\u0309n \u0111\u00ea\u0301n th\u01b0 mu\u0323c tr\u01b0\u01a1\u0301c"
  ,
  //6 BUTTON_UP_DIR_TOOLTIP
  "Chuy\u00ea\u0309n l\u00ean tr\u00ean m\u00f4\u0323t th\u01b0 mu\u0323c"
  ,
  //7 BUTTON_NEW_DIR_TOOLTIP
  "Ta\u0323o th\u01b0 mu\u0323c con m\u01a1\u0301i"
  ,
  //8 BUTTON_LIST_VIEW_TOOLTIP
  "Danh sa\u0301ch"
  ,
  //9 BUTTON_DETAILS_VIEW_TOOLTIP
  "Chi ti\u00ea\u0301t"
  ,
  //10 BUTTON_SHORTCUT_TOOLTIP
  "{0} ({1})"
  ,
  //11 ERROR_DRIVE_NOT_ACCESSIBLE_TITLE
  "\u00d4\u0309 \u0111i\u0303a kh\u00f4ng truy c\u00e2\u0323p \u0111\u01b0\u01a1\u0323c"
  ,
  //12 ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE
  "\u00d4\u0309 \u0111i\u0303a {0} kh\u00f4ng truy c\u00e2\u0323p \u0111\u01b0\u01a1\u0323c."
  ,
  //13 ERROR_DIR_NOT_FOUND_TITLE
  "L\u00f4\u0303i I/O"
  ,
  //14 ERROR_DIR_NOT_FOUND_MESSAGE
  "Th\u01b0 mu\u0323c {0} kh\u00f4ng truy c\u00e2\u0323p \u0111\u01b0\u01a1\u0323c.\nHa\u0303y cho\u0323n m\u00f4\u0323t th\u01b0 mu\u0323c kha\u0301c."
  ,
  //15 APPROVE_OPEN_TITLE
  "M\u01a1\u0309"
  ,
  //16 APPROVE_OPEN
  "M\u01a1\u0309"
  ,
  //17 APPROVE_CHOOSE_DIR_TITLE
  "Cho\u0323n th\u01b0 mu\u0323c"
  ,
  //18 APPROVE_SELECT
  "Cho\u0323n"
  ,
  //19 APPROVE_SAVE_TITLE
  "L\u01b0u"
  ,
  //20 APPROVE_SAVE
  "L\u01b0u"
  ,
  //21 NEW_DIR_TITLE
  "Ta\u0323o th\u01b0 mu\u0323c m\u01a1\u0301i"
  ,
  //22 NEW_DIR_MESSAGE
  "T\u00ean th\u01b0 &mu\u0323c:"
  ,
  //23 ERROR_NEW_DIR_TITLE
  "Kh\u00f4ng th\u00ea\u0309 ta\u0323o th\u01b0 mu\u0323c"
  ,
  //24 ERROR_NEW_DIR_SEPARATORS_MESSAGE
  "T\u00ean th\u01b0 mu\u0323c kh\u00f4ng \u0111\u01b0\u01a1\u0323c ch\u01b0\u0301a ca\u0301c ky\u0301 t\u01b0\u0323 ph\u00e2n ta\u0301ch t\u00e2\u0323p tin."
  ,
  //25 ERROR_NEW_DIR_IOERROR_MESSAGE
  "\u0110a\u0303 xa\u0309y ra l\u00f4\u0303i I/O khi c\u00f4\u0301 g\u0103\u0301ng ta\u0323o th\u01b0 mu\u0323c."
  ,
  //26 LABEL_NAME_COLUMN
  "T\u00ean"
  ,
  //27 LABEL_SIZE_COLUMN
  "Ki\u0301ch th\u01b0\u01a1\u0301c"
  ,
  //28 LABEL_DATE_MODIFIED_COLUMN
  "Nga\u0300y s\u01b0\u0309a \u0111\u00f4\u0309i"
  ,
  //29 FILE_SIZE_FORMAT
  "{0} KB"
  ,
  //30 URL_FILTER_FORMAT
  "{0} ({1})"
  ,
  //31 CUSTOM_FILTER_DESC
  "Tu\u0300y chi\u0309nh"
  ,
  //32 SELECT_PACKAGES_TITLE
  "Cho\u0323n go\u0301i"
  ,
  //33 SELECT_PACKAGE_TITLE
  "Cho\u0323n go\u0301i"
  ,
  //34 SELECT_CLASSES_TITLE
  "Cho\u0323n l\u01a1\u0301p"
  ,
  //35 SELECT_CLASS_TITLE
  "Cho\u0323n l\u01a1\u0301p"
  ,
  //36 UP_FOLDER_ICON
  "/oracle/ide/icons/images/upFolder.png"
  ,
  //37 NEW_FOLDER_ICON
  "/oracle/ide/icons/images/folderNew.png"
  ,
  //38 LIST_VIEW_ICON
  "/oracle/ide/icons/images/bullist.png"
  ,
  //39 DETAILS_VIEW_ICON
  "/oracle/ide/icons/images/table.png"
  ,
  //40 ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE
  "Th\u01b0 mu\u0323c %s \u0111a\u0303 t\u00f4\u0300n ta\u0323i."
  ,
  //41 BUTTON_FORWARD_TOOLTIP
  "Chuy\u00ea\u0309n \u0111\u00ea\u0301n th\u01b0 mu\u0323c ti\u1ebfp theo"
  ,
  };

  /**
   * Returns the same static array on every call, so every instance reads one shared table.
   */
  protected Object []getContents()
  {
    return contents;
  }

  /**
   * Values run from 0 to 41 without gaps and match the //N labels, so a constant's value is
   * exactly its text's index. For example, LABEL_SIZE_COLUMN is 27 and picks the twenty-eighth
   * entry.
   */
  public final static int ALL_FILES = 0;
  public final static int LABEL_LOCATION = 1;
  public final static int LABEL_FILE_NAME = 2;
  public final static int LABEL_FILE_TYPE = 3;
  public final static int LABEL_DIRECTORY_NAME = 4;
  public final static int BUTTON_BACK_TOOLTIP = 5;
  public final static int BUTTON_UP_DIR_TOOLTIP = 6;
  public final static int BUTTON_NEW_DIR_TOOLTIP = 7;
  public final static int BUTTON_LIST_VIEW_TOOLTIP = 8;
  public final static int BUTTON_DETAILS_VIEW_TOOLTIP = 9;
  /**
   * Index 10 holds only the pattern {0} ({1}) and no translated words, so two caller-supplied
   * arguments a and b show as "a (b)".
   */
  public final static int BUTTON_SHORTCUT_TOOLTIP = 10;
  public final static int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = 11;
  public final static int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = 12;
  public final static int ERROR_DIR_NOT_FOUND_TITLE = 13;
  public final static int ERROR_DIR_NOT_FOUND_MESSAGE = 14;
  /**
   * Indices 15 and 16, and likewise 19 and 20, hold identical text here but remain separate keys,
   * so a title and a button can be translated apart later.
   */
  public final static int APPROVE_OPEN_TITLE = 15;
  public final static int APPROVE_OPEN = 16;
  public final static int APPROVE_CHOOSE_DIR_TITLE = 17;
  public final static int APPROVE_SELECT = 18;
  public final static int APPROVE_SAVE_TITLE = 19;
  public final static int APPROVE_SAVE = 20;
  public final static int NEW_DIR_TITLE = 21;
  public final static int NEW_DIR_MESSAGE = 22;
  public final static int ERROR_NEW_DIR_TITLE = 23;
  public final static int ERROR_NEW_DIR_SEPARATORS_MESSAGE = 24;
  public final static int ERROR_NEW_DIR_IOERROR_MESSAGE = 25;
  public final static int LABEL_NAME_COLUMN = 26;
  public final static int LABEL_SIZE_COLUMN = 27;
  public final static int LABEL_DATE_MODIFIED_COLUMN = 28;
  public final static int FILE_SIZE_FORMAT = 29;
  public final static int URL_FILTER_FORMAT = 30;
  public final static int CUSTOM_FILTER_DESC = 31;
  /**
   * Indices 32 and 33, and 34 and 35, also share text in this locale, yet callers still choose
   * between the plural and singular keys by index.
   */
  public final static int SELECT_PACKAGES_TITLE = 32;
  public final static int SELECT_PACKAGE_TITLE = 33;
  public final static int SELECT_CLASSES_TITLE = 34;
  public final static int SELECT_CLASS_TITLE = 35;
  /**
   * Indices 36 to 39 are absolute resource paths to PNG icons, not words, and are written without
   * escapes because they are plain ASCII.
   */
  public final static int UP_FOLDER_ICON = 36;
  public final static int NEW_FOLDER_ICON = 37;
  public final static int LIST_VIEW_ICON = 38;
  public final static int DETAILS_VIEW_ICON = 39;
  /**
   * Index 40 is filled through a %s slot in java.util.Formatter syntax rather than the {0} form of
   * the other patterns.
   */
  public final static int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = 40;
  /**
   * As the final entry, index 41 makes the array 42 long, so any lookup outside 0 to 41 falls
   * outside the table.
   */
  public final static int BUTTON_FORWARD_TOOLTIP = 41;

}
