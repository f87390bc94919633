/*
 * Supplies the Turkish text for a file and directory chooser, including its new-directory and
 * error dialogs, list columns and package and class selection titles, along with four icon paths.
 * getContents hands the contents array to the ArrayResourceBundle base, and each int constant
 * names one position in that array, so callers look entries up by index. Only matching positions
 * tie a name to its text, so the array order and the constant values must change together.
 */
package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

public final class NetArb_tr extends ArrayResourceBundle
{
  /**
   * Entries are numbered from zero, and each //N comment shows the index its constant must hold.
   * Slots such as {0} and {1} are filled by the caller. The & inside a label appears in every
   * locale shown here, so keep it when the wording changes.
   */
  private static final Object []contents =
 {
  //0 ALL_FILES
  "Tüm dosyalar"
  ,
  //1 LABEL_LOCATION
  "&Konum:"
  ,
  //2 LABEL_FILE_NAME
  "&Dosya Adı:"
  ,
  //3 LABEL_FILE_TYPE
  "Dosya &Türü:"
  ,
  //4 LABEL_DIRECTORY_NAME
  "&Dizin Adı:"
  ,
  //5 BUTTON_BACK_TOOLTIP
  "Önceki dizine git"
  ,
  //6 BUTTON_UP_DIR_TOOLTIP
  "Bir dizin yukarı git"
  ,
  //7 BUTTON_NEW_DIR_TOOLTIP
  "Yeni alt dizin oluştur"
  ,
  //8 BUTTON_LIST_VIEW_TOOLTIP
  "Liste"
  ,
  //9 BUTTON_DETAILS_VIEW_TOOLTIP
  "Detaylar"
  ,
  //10 BUTTON_SHORTCUT_TOOLTIP
  "{0} ({1})"
  ,
  //11 ERROR_DRIVE_NOT_ACCESSIBLE_TITLE
  "Sürücüye erişilemiyor"
  ,
  //12 ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE
  "{0} sürücüsüne erişilemiyor."
  ,
  //13 ERROR_DIR_NOT_FOUND_TITLE
  "G/Ç Hatası"
  ,
  //14 ERROR_DIR_NOT_FOUND_MESSAGE
  "{0} dizinine erişilemiyor.\nLütfen farklı bir dizin seçin."
  ,
  //15 APPROVE_OPEN_TITLE
  "Aç"
  ,
  //16 APPROVE_OPEN
  "Aç"
  ,
  //17 APPROVE_CHOOSE_DIR_TITLE
  "Dizin Seç"
  ,
  //18 APPROVE_SELECT
  "Seç"
  ,
  //19 APPROVE_SAVE_TITLE
  "Kaydet"
  ,
  //20 APPROVE_SAVE
  "Kaydet"
  ,
  //21 NEW_DIR_TITLE
  "Yeni Dizin Yarat"
  ,
  //22 NEW_DIR_MESSAGE
  "&Dizin Adı:"
  ,
  //23 ERROR_NEW_DIR_TITLE
  "Dizin oluşturulamıyor"
  ,
  //24 ERROR_NEW_DIR_SEPARATORS_MESSAGE
  "Dizin adında dosya ayırıcı karakterler olamaz."
  ,
  //25 ERROR_NEW_DIR_IOERROR_MESSAGE
  "Dizin oluşturulmaya çalışılırken G/Ç hatası oluştu."
  ,
  //26 LABEL_NAME_COLUMN
  "Adı"
  ,
  //27 LABEL_SIZE_COLUMN
  "Boyut"
  ,
  //28 LABEL_DATE_MODIFIED_COLUMN
  "Değiştirme Tarihi"
  ,
  //29 FILE_SIZE_FORMAT
  "{0} KB"
  ,
  //30 URL_FILTER_FORMAT
  "{0} ({1})"
  ,
  //31 CUSTOM_FILTER_DESC
  "Özel"
  ,
  //32 SELECT_PACKAGES_TITLE
  "Paketleri Seç"
  ,
  //33 SELECT_PACKAGE_TITLE
  "Paket Seç"
  ,
  //34 SELECT_CLASSES_TITLE
  "Sınıfları Seç"
  ,
  //35 SELECT_CLASS_TITLE
  "Sınıf Seç"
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
  "%s dizini zaten var."
  ,
  //41 BUTTON_FORWARD_TOOLTIP
  "Sonraki dizine git"
  ,
  };

  /**
   * Returns the one static array on every call, so all instances of this bundle share a single
   * table.
   */
  protected Object []getContents()
  {
    return contents;
  }

  /**
   * Each value is the array position of its text, so ALL_FILES, being 0, picks the first entry. A
   * new key needs its text appended at the end and a constant with the next index, 42.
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
   * Index 10 is a two-slot pattern, so arguments a and b produce "a (b)".
   */
  public final static int BUTTON_SHORTCUT_TOOLTIP = 10;
  public final static int ERROR_DRIVE_NOT_ACCESSIBLE_TITLE = 11;
  public final static int ERROR_DRIVE_NOT_ACCESSIBLE_MESSAGE = 12;
  public final static int ERROR_DIR_NOT_FOUND_TITLE = 13;
  public final static int ERROR_DIR_NOT_FOUND_MESSAGE = 14;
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
  /**
   * Indices 36 to 39 are absolute resource paths to PNG icons rather than translated text, and
   * they read the same in each locale shown.
   */
  public final static int UP_FOLDER_ICON = 36;
  public final static int NEW_FOLDER_ICON = 37;
  public final static int LIST_VIEW_ICON = 38;
  public final static int DETAILS_VIEW_ICON = 39;
  /**
   * Index 40 uses a %s slot in java.util.Formatter syntax instead of the {0} form of the other
   * patterns, so the caller must fill it with that syntax.
   */
  public final static int ERROR_NEW_DIR_ALREADY_EXISTS_MESSAGE = 40;
  public final static int BUTTON_FORWARD_TOOLTIP = 41;

}
