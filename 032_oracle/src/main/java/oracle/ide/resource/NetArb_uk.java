/*
 * Supplies the Ukrainian text for a file and directory chooser, including its new-directory and
 * error dialogs, list columns and package and class selection titles, along with four icon paths.
 * getContents passes the contents array to the ArrayResourceBundle base, and the int constants
 * name array positions so callers fetch text by index. The constants carry the same values as the
 * other locale classes here, so a key added to one needs the same index in each.
 */
package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

public final class NetArb_uk extends ArrayResourceBundle
{
  /**
   * Entries are indexed from zero in the order of their //N comments. The trailing comma after the
   * last entry is legal Java and lets a new entry be appended without touching the previous line.
   */
  private static final Object []contents =
 {
  //0 ALL_FILES
  "Усі файли"
  ,
  //1 LABEL_LOCATION
  "&Розташування:"
  ,
  //2 LABEL_FILE_NAME
  "&Ім'я файлу:"
  ,
  //3 LABEL_FILE_TYPE
  "Тип &файлу:"
  ,
  //4 LABEL_DIRECTORY_NAME
  "Ім'я &каталогу:"
  ,
  //5 BUTTON_BACK_TOOLTIP
  "Перейти до попереднього каталогу"
  ,
  //6 BUTTON_UP_DIR_TOOLTIP
  "Перейти вгору на один каталог"
  ,
  //7 BUTTON_NEW_DIR_TOOLTIP
  "Створити новий підкаталог"
  ,
  //8 BUTTON_LIST_VIEW_TOOLTIP
  "Список"
  ,
  //9 BUTTON_DETAILS_VIEW_TOOLTIP
  "Відомості"
  ,
  //10 BUTTON_SHORTCUT_TOOLTIP
  "{0} ({1})"
  ,
  //11 ERROR_DRIVE_NOT_ACCESSIBLE_TITLE
  "Диск недоступний"
  ,
  //12 ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE
  "Диск {0} недоступний."
  ,
  //13 ERROR_DIR_NOT_FOUND_TITLE
  "Помилка вводу-виводу"
  ,
  //14 ERROR_DIR_NOT_FOUND_MESSAGE
  "Каталог \"{0}\" недоступний.\nВиберіть інший каталог."
  ,
  //15 APPROVE_OPEN_TITLE
  "Відкриття"
  ,
  //16 APPROVE_OPEN
  "Відкрити"
  ,
  //17 APPROVE_CHOOSE_DIR_TITLE
  "Виберіть каталог"
  ,
  //18 APPROVE_SELECT
  "Вибрати"
  ,
  //19 APPROVE_SAVE_TITLE
  "Зберегти"
  ,
  //20 APPROVE_SAVE
  "Зберегти"
  ,
  //21 NEW_DIR_TITLE
  "Створення каталогу"
  ,
  //22 NEW_DIR_MESSAGE
  "Ім'я &каталогу:"
  ,
  //23 ERROR_NEW_DIR_TITLE
  "Не вдалося створити каталог"
  ,
  //24 ERROR_NEW_DIR_SEPARATORS_MESSAGE
  "Ім'я каталогу не може містити символи розділення файлів."
  ,
  //25 ERROR_NEW_DIR_IOERROR_MESSAGE
  "Під час спроби створити каталог сталася помилка вводу-виводу."
  ,
  //26 LABEL_NAME_COLUMN
  "Ім'я"
  ,
  //27 LABEL_SIZE_COLUMN
  "Розмір"
  ,
  //28 LABEL_DATE_MODIFIED_COLUMN
  "Дата змінення"
  ,
  //29 FILE_SIZE_FORMAT
  "{0} KB"
  ,
  //30 URL_FILTER_FORMAT
  "{0} ({1})"
  ,
  //31 CUSTOM_FILTER_DESC
  "Користувацький"
  ,
  //32 SELECT_PACKAGES_TITLE
  "Вибір пакетів"
  ,
  //33 SELECT_PACKAGE_TITLE
  "Виберіть пакет"
  ,
  //34 SELECT_CLASSES_TITLE
  "Вибір класів"
  ,
  //35 SELECT_CLASS_TITLE
  "Виберіть клас"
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
  "Каталог \"%s\" уже існує."
  ,
  //41 BUTTON_FORWARD_TOOLTIP
  "Перейти до наступного каталогу"
  ,
  };

  /**
   * Returns the shared static array itself on every call rather than building a new one.
   */
  protected Object []getContents()
  {
    return contents;
  }

  /**
   * Each constant equals its text's array position, for example LABEL_FILE_NAME is 2 and selects
   * the third entry, so reordering the array without renumbering would show the wrong text.
   */
  public final static int ALL_FILES = 0;
  public final static int LABEL_LOCATION = 1;
  public final static int LABEL_FILE_NAME = 2;
  public final static int LABEL_FILE_TYPE = 3;
  public final static int LABEL_DIRECTORY_NAME = 4;
  /**
   * Indices 5 and 41 form a pair of navigation tooltips that sit far apart in the array, because
   * index 41 was appended after the others rather than inserted.
   */
  public final static int BUTTON_BACK_TOOLTIP = 5;
  public final static int BUTTON_UP_DIR_TOOLTIP = 6;
  public final static int BUTTON_NEW_DIR_TOOLTIP = 7;
  public final static int BUTTON_LIST_VIEW_TOOLTIP = 8;
  public final static int BUTTON_DETAILS_VIEW_TOOLTIP = 9;
  public final static int BUTTON_SHORTCUT_TOOLTIP = 10;
  public final static int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = 11;
  public final static int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = 12;
  public final static int ERROR_DIR_NOT_FOUND_TITLE = 13;
  /**
   * Index 14 wraps {0} in escaped double quotes and contains a \n, so the message prints as two
   * lines with the directory name quoted.
   */
  public final static int ERROR_DIR_NOT_FOUND_MESSAGE = 14;
  /**
   * Indices 15 and 16 are separate keys and hold different text here, so a dialog title and a
   * button label can be worded independently.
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
  public final static int SELECT_PACKAGES_TITLE = 32;
  public final static int SELECT_PACKAGE_TITLE = 33;
  public final static int SELECT_CLASSES_TITLE = 34;
  public final static int SELECT_CLASS_TITLE = 35;
  public final static int UP_FOLDER_ICON = 36;
  public final static int NEW_FOLDER_ICON = 37;
  public final static int LIST_VIEW_ICON = 38;
  public final static int DETAILS_VIEW_ICON = 39;
  /**
   * Index 40 takes its argument through a %s slot, the java.util.Formatter form, unlike the {0}
   * slots elsewhere. Its text also quotes the name with escaped double quotes.
   */
  public final static int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = 40;
  public final static int BUTTON_FORWARD_TOOLTIP = 41;

}
