package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

/**
 * Turkish texts for the accessibility keys of this package, picked by ResourceBundle when the
 * locale's language is Turkish. Keys missing here fall back to the parent bundle along the normal
 * locale chain, so adding a key in the base bundle without adding it here shows the base text
 * instead of failing.
 */
public class AccessibilityBundle_tr extends ListResourceBundle
{
  /**
   * Left public and without arguments because ResourceBundle.getBundle creates the class
   * reflectively through this constructor.
   */
  public AccessibilityBundle_tr()
  {
  }

  /**
   * Hands back the shared static array itself, not a copy; ListResourceBundle reads it once when
   * it builds its lookup table, so editing the array after the first lookup has no effect on that
   * bundle.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a {key, localized text} pair; ListResourceBundle requires the key to be a String,
   * and a repeated key keeps only one of its values, so every key must appear just once. Keys must
   * match the constants below character for character, including the dot in names such as
   * "SPREADTABLE.COLUMN", or getString on this bundle throws MissingResourceException for that
   * key.
   */
  static final Object[][] contents =
  {
    { "dateeditor", "tarih saat düzenleyicisi" },
    { "statusbar", "statü çubuğu" },
    { "groupbox", "grup kutusu" },
    { "fontchooser", "yazı tipi seçici" },
    { "spinbox", "değer değişim kutusu" },

    // Increment/Decrement accessible names
    { "INCREMENT", "Artır" },
    { "DECREMENT", "Azalt" },

    // Additional actions supported by DateEditor
    { "NAVIGATE_LEFT", "Sola Git" },
    { "NAVIGATE_RIGHT", "Sağa Git" },
    { "TOGGLE_DROP_DOWN", "Aşağı Açılanı Aç/Kapat" },

    // Names of the supported fields
    { "AM_PM", "AM/PM" },
    { "ZONE_OFFSET", "Saat Dilimi" },
    { "YEAR", "Yıl" },
    { "MONTH", "Ay" },
    { "DAY_OF_MONTH", "Gün" },
    { "HOUR_OF_DAY", "Saat" },
    { "MINUTE", "Dakika" },
    { "SECOND", "Saniye" },
    { "MILLISECOND", "Milisaniye" },
    { "DAY_OF_WEEK", "Haftanın Günü" },

    // ListEditor actions
    { "ACTIVATE", "Etkinleştir" },
    { "TOGGLE_EXPAND", "Genişletmeyi Aç/Kapat" },
    { "TOGGLE_SELECTED", "Seçilileri Değiştir" },
    { "EDIT", "Düzenle" },
    { "COMMIT_EDIT", "Düzeni Belleğe Kaydet" },
    { "CANCEL_EDIT", "Düzeni İptal Et" },

    // Common Labels

    { "GRID_IMAGE", "Resim" },
    { "UNKNOWN", "Bilinmiyor" },
    { "SELECT_ALL", "Tümünü Seç" },
    { "DRILL", "Detay" },
    { "COLLAPSE", "Daralt" },

    // DStructuredTree names
    { "DTREEITEM_LEVEL_LABEL", "Düzey {0} {1}" },
    { "DTREEITEM_LEVEL_TYPE_LABEL", "Düzey {0} {1} {2}" },

    // DSpreadTable grid names
    { "SPREADTABLE.COLUMN", "Sütun {0}" },
    { "HEADER.COLUMN", "{0} Sütun Başlığı" },
    { "SPREADTABLE.ROW", "Satır {0}" },
    { "HEADER.ROW", "{0} Satır Başlığı" },
    { "SPREADTABLE.FULL_CELL_NAME", "{0} {1} Hücre değeri {2}" },
    { "SPREADTABLE.COLUMNONLY_CELL_NAME", "{0} Hücre değeri {1}" },
    { "SPREADTABLE.ROWONLY_CELL_NAME", "{0} Hücre değeri {1}" },
    { "SPREADTABLE.NULL_CELL_BOTH", "{0} {1} hücre değeri boş" },
    { "SPREADTABLE.NULL_CELL_COLUMN", "{0} hücre değeri boş" },
    { "SPREADTABLE.NULL_CELL_ROW", "{0} hücre değeri boş" },
    // Pivot table grid names
    { "COLUMN_PIVOT_HEADER", "x ekseni tablosu" },
    { "COLUMN_PIVOT_HEADER.HEADER", "x ekseni düzey seçicisi" },
    { "COLUMN_PIVOT_HEADER.GRID", "x ekseni veri noktaları ve öğeleri" },
    { "ROW_PIVOT_HEADER", "y ekseni tablosu" },
    { "ROW_PIVOT_HEADER.HEADER", "y ekseni düzey seçicisi" },
    { "ROW_PIVOT_HEADER.GRID", "y ekseni veri noktaları ve öğeleri" },
    { "PIVOT_GRID", "veri tablosu" },
    { "PIVOT_GRID.COLUMN_HEADER", "veri kılavuz çizgileri yatay seçicisi" },
    { "PIVOT_GRID.ROW_HEADER", "veri kılavuz çizgileri dikey seçicisi" },
    { "PIVOT_GRID.GRID", "veri kılavuz çizgileri" },
    { "PIVOT_HEADER.NAMED_LEVEL", "düzey {0}" },
    { "PIVOT_HEADER.IS_DRILLABLE", "{0} hakkında detay verilebilir" },
    { "PIVOT_HEADER.IS_COLLAPSABLE", "{0} daraltılabilir" },
    { "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW", "{0} öğesi {1} sütun ve {2} satırdan oluşuyor" },
    { "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW", "{0} öğesi {1} sütun ve {2} satırdan oluşuyor" },
    { "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW", "{0} öğesi {1} sütun ve {2} satırdan oluşuyor" },
    { "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW", "{0} öğesi {1} sütun ve {2} satırdan oluşuyor" },

    //
    // Color Controls
    //  COLORPALETTE.NO_COLOR is used for unselecting the color
    //  COLORCHOICE.FULL_ACCESSIBLE_NAME is used to decide what will be used as accessible name for
    //    COLORPALETTE and COLORCHOICE
    //  COLORPALETTE.TOOLTIP is the tooltip text for color palette objects
    //
    { "COLORPALETTE.NO_COLOR", "Renk Yok" },
    { "COLORCHOICE.FULL_ACCESSIBLE_NAME", "{0} Rengi" },
    { "COLORCHOICE.ACCESSIBLE_NAME", "Renk Seçici" },
    { "COLORPALETTE.TOOLTIP", "Kırmızı değeri {0,number,integer} Yeşil değeri {1,number,integer} Mavi değeri {2,number,integer}" },

    //
    // Font Pane
    //  Strings for the toggle buttons and list boxes
    //
    { "FONTPANE.BOLD", "Stil Kalın" },
    { "FONTPANE.ITALIC", "Stil İtalik" },
    { "FONTPANE.UNDERLINE", "Stil Altı Çizili" },
    { "FONTPANE.STRIKETHRU", "Stil Üstü Çizili" },
    { "FONTPANE.SUPERSCRIPT", "Stil Üstyazı" },
    { "FONTPANE.SUBSCRIPT", "Stil Altyazı" },
    { "FONTPANE.TEXT_COLOR", "Metin Rengi" },
    { "FONTPANE.BACKGROUND_COLOR", "Artalan Rengi" },
    { "FONTPANE.BORDER_COLOR", "Kenarlık Rengi" },
    { "FONTPANE.JUSTIFY_FULL", "Tam Hizalama" },
    { "FONTPANE.JUSTIFY_TOP", "Üste Dikey Hizalama" },
    { "FONTPANE.JUSTIFY_MIDDLE", "Ortaya Dikey Hizalama" },
    { "FONTPANE.JUSTIFY_BOTTOM", "Alta Dikey Hizalama" },
    { "FONTPANE.JUSTIFY_LEFT", "Sola Yatay Hizalama" },
    { "FONTPANE.JUSTIFY_RIGHT", "Sağa Yatay Hizalama" },
    { "FONTPANE.JUSTIFY_CENTER", "Ortaya Yatay Hizalama" },
    { "FONTPANE.JUSTIFY_START", "Başa Yatay Hizalama" },
    { "FONTPANE.JUSTIFY_END", "Sona Yatay Hizalama" },

    //
    // Validation Message
    //   Text describing the information about the message.
    //
    { "VALIDATION_MESSAGE.ERROR_MNEMONIC", "Hata. {0}; {1} tuşuna basın" },
    { "VALIDATION_MESSAGE.ERROR", "Hata. {0}" },
    { "VALIDATION_MESSAGE.WARNING_MNEMONIC", "Uyarı. {0}; {1} tuşuna basın" },
    { "VALIDATION_MESSAGE.WARNING", "Uyarı. {0}" },
    { "VALIDATION_MESSAGE.SUCCESS_MNEMONIC", "Başarılı. {0} {1} düğmesine basın" },
    { "VALIDATION_MESSAGE.SUCCESS", "Başarılı. {0}" },
    { "VALIDATION_MESSAGE.INPROGRESS_MNEMONIC", "Devam Ediyor. {0} {1} düğmesine basın" },
    { "VALIDATION_MESSAGE.INPROGRESS", "Devam Ediyor. {0}" },
    { "VALIDATION_MESSAGE.PENDING_MNEMONIC", "Beklemede. {0} {1} düğmesine basın" },
    { "VALIDATION_MESSAGE.PENDING", "Beklemede. {0}" },
    { "VALIDATION_MESSAGE.INFORMATION_MNEMONIC", "Bilgi. {0} {1} düğmesine basın" },
    { "VALIDATION_MESSAGE.INFORMATION", "Bilgi. {0}" },
  };

  /**
   * The Date Editor Name
   */
  public static final String DATEEDITOR = "dateeditor";

  /**
   * The Status Bar Name
   */
  public static final String STATUSBAR = "statusbar";

  /**
   * The Group Box Name
   */
  public static final String GROUPBOX = "groupbox";

  /**
   * The Font Chooser Name
   */
  public static final String FONTCHOOSER = "fontchooser";

  /**
   * The Spin Box Name
   */
  public static final String SPINBOX = "spinbox";

  /**
   * Default text for incrementing the value
   */
  public static final String INCREMENT = "INCREMENT";

  /**
   * Default text for decrementing the value
   */
  public static final String DECREMENT = "DECREMENT";

  // Actions supported by DateEditor

  /**
   * Default text for navigating to the left
   */
  public static final String NAVIGATE_LEFT = "NAVIGATE_LEFT";

  /**
   * Default text for navigating to the right
   */
  public static final String NAVIGATE_RIGHT = "NAVIGATE_RIGHT";

  /**
   * Default text for toggling the drop down
   */
  public static final String TOGGLE_DROP_DOWN = "TOGGLE_DROP_DOWN";

  // Names of the supported fields for date editor

  /**
   * Default name of the AM/PM field
   */
  public static final String AM_PM = "AM_PM";
  /**
   * Default name of Zone Offset
   */
  public static final String ZONE_OFFSET = "ZONE_OFFSET";
  /**
   * Default name of Year
   */
  public static final String YEAR = "YEAR";
  /**
   * Default name of Month
   */
  public static final String MONTH = "MONTH";
  /**
   * Default name of Day of Month
   */
  public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
  /**
   * Default name of Hour of Day
   */
  public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
  /**
   * Default name of Minute
   */
  public static final String MINUTE = "MINUTE";
  /**
   * Default name of Second
   */
  public static final String SECOND = "SECOND";
  /**
   * Default name of Millisecond
   */
  public static final String MILLISECOND = "MILLISECOND";
  /**
   * Default name of Day of the Week
   */
  public static final String DAY_OF_WEEK = "DAY_OF_WEEK";


  // ListEditor actions

  /**
   * Activate the selection
   */
  public static final String ACTIVATE = "ACTIVATE";

  /**
   * Text for toggling the expansion
   */
  public static final String TOGGLE_EXPAND = "TOGGLE_EXPAND";

  /**
   * Text for toggling the selection
   */
  public static final String TOGGLE_SELECTED = "TOGGLE_SELECTED";

  /**
   * Text for editing the selection
   */
  public static final String EDIT = "EDIT";

  /**
   * Text for committing the edit
   */
  public static final String COMMIT_EDIT = "COMMIT_EDIT";

  /**
   * Text for cancelling the edit
   */
  public static final String CANCEL_EDIT = "CANCEL_EDIT";

  // Common Labels

  /**
   * The label when graphic is missing
   */
  public static final String GRID_IMAGE = "GRID_IMAGE";
  /**
   * The label when default unknown value is needed
   */
  public static final String UNKNOWN = "UNKNOWN";
  /**
   * The label when applying to all
   */
  public static final String SELECT_ALL = "SELECT_ALL";
  /**
   * Label for drilling
   */
  public static final String DRILL = "DRILL";
  /**
   * Label for collapsing the hierarchy
   */
  public static final String COLLAPSE = "COLLAPSE";

  /**
   * DStructuredTree default name
   */
  public static final String DTREEITEM_LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL";

  /**
   * Its text takes three arguments where the shorter level label takes two; callers have to pass
   * the arguments in the same order the placeholders expect, since MessageFormat leaves a missing
   * argument as literal "{n}" text.
   */
  public static final String DTREEITEM_LEVEL_TYPE_LABEL = "DTREEITEM_LEVEL_TYPE_LABEL";

  /**
   * Format string for DataGrid Column
   */
  public static final String SPREADTABLE_COLUMN = "SPREADTABLE.COLUMN";
  /**
   * Format string for column header of the DataGrid column
   */
  public static final String HEADER_COLUMN = "HEADER.COLUMN";
  /**
   * Format string for DataGrid row
   */
  public static final String SPREADTABLE_ROW = "SPREADTABLE.ROW";
  /**
   * Format string for row header of the DataGrid row
   */
  public static final String HEADER_ROW = "HEADER.ROW";
  /**
   * Format string for DataGrid cell with both row and column name
   */
  public static final String SPREADTABLE_FULL_CELL_NAME = "SPREADTABLE.FULL_CELL_NAME";
  /**
   * Format string for DataGrid cell with column name
   */
  public static final String SPREADTABLE_COLUMNONLY_CELL_NAME = "SPREADTABLE.COLUMNONLY_CELL_NAME";
  /**
   * Format string for DataGrid cell with row name
   */
  public static final String SPREADTABLE_ROWONLY_CELL_NAME = "SPREADTABLE.ROWONLY_CELL_NAME";
  /**
   * Format string for empty DataGrid cell with both column and row name
   */
  public static final String SPREADTABLE_NULL_CELL_BOTH = "SPREADTABLE.NULL_CELL_BOTH";
  /**
   * Format string for empty DataGrid cell with column name
   */
  public static final String SPREADTABLE_NULL_CELL_COLUMN = "SPREADTABLE.NULL_CELL_COLUMN";
  /**
   * Format string for empty DataGrid cell with row name
   */
  public static final String SPREADTABLE_NULL_CELL_ROW = "SPREADTABLE.NULL_CELL_ROW";

  // Pivot Table grid names

  /**
   * Accessible name for Column Pivot Table Header when both header and
   * grid in it present
   */
  public static final String COLUMN_PIVOT_HEADER = "COLUMN_PIVOT_HEADER";
  /**
   * Accessible name for Column Pivot Table Header when only header in it present
   */
  public static final String COLUMN_PIVOT_HEADER_HEADER = "COLUMN_PIVOT_HEADER.HEADER";
  /**
   * Accessible name for Column Pivot Table Header when only grid in it present
   */
  public static final String COLUMN_PIVOT_HEADER_GRID = "COLUMN_PIVOT_HEADER.GRID";
  /**
   * Accessible name for Row Pivot Table Header when both header and
   * grid in it present
   */
  public static final String ROW_PIVOT_HEADER = "ROW_PIVOT_HEADER";
  /**
   * Accessible name for Row Pivot Table Header when only header in it present
   */
  public static final String ROW_PIVOT_HEADER_HEADER = "ROW_PIVOT_HEADER.HEADER";
  /**
   * Accessible name for Row Pivot Table Header when only grid in it present
   */
  public static final String ROW_PIVOT_HEADER_GRID = "ROW_PIVOT_HEADER.GRID";
  /**
   * Accessible name for Pivot Table Data Grid when both headers (column and row)
   *  and grid in it present
   */
  public static final String PIVOT_GRID = "PIVOT_GRID";
  /**
   * Accessible name for Pivot Table Data Grid when only column header in it present
   */
  public static final String PIVOT_GRID_COLUMN_HEADER = "PIVOT_GRID.COLUMN_HEADER";
  /**
   * Accessible name for Pivot Table Data Grid when only row header in it present
   */
  public static final String PIVOT_GRID_ROW_HEADER = "PIVOT_GRID.ROW_HEADER";
  /**
   * Accessible name for Pivot Table Data Grid when only grid in it present
   */
  public static final String PIVOT_GRID_GRID = "PIVOT_GRID.GRID";
  /**
   * Accessible name pattern for Pivot Table Header when it has a name for the level
   */
  public static final String PIVOT_HEADER_NAMED_LEVEL = "PIVOT_HEADER.NAMED_LEVEL";
  /**
   * Accessible name pattern for Pivot Table Header when it can be drilled
   */
  public static final String PIVOT_HEADER_IS_DRILLABLE = "PIVOT_HEADER.IS_DRILLABLE";
  /**
   * Accessible name pattern for Pivot Table Header when it can be collapsed
   */
  public static final String PIVOT_HEADER_IS_COLLAPSABLE = "PIVOT_HEADER.IS_COLLAPSABLE";

  // Big Table Grid names
  /**
   * Accessible name for Big Table Grid cell with both column and row span
   */
  public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
  /**
   * Accessible name for Big Table Grid cell with row span
   */
  public static final String BIGCELL_SPAN_SINGLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
  /**
   * Accessible name for Big Table Grid cell with column span
   */
  public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
  /**
   * Accessible name for Big Table Grid cell spanning a single column and row
   */
  public static final String BIGCELL_SPAN_SINGLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";


  //
  // Color Controls
  //  COLORPALETTE.NO_COLOR is used for unselecting the color
  //  COLORCHOICE.FULL_ACCESSIBLE_NAME is used to decide what will be used as accessible name for
  //    COLORPALETTE and COLORCHOICE
  //  COLORPALETTE.TOOLTIP is the tooltip text for color palette objects
  //
  public static final String COLORPALETTE_NO_COLOR = "COLORPALETTE.NO_COLOR";
  /**
   * Its text "{0} Rengi" takes one argument placed before the word for color; for example the
   * argument "Mavi" gives "Mavi Rengi". Turkish word order differs from English, so translators
   * may move {0} but must keep it.
   */
  public static final String COLORCHOICE_FULL_ACCESSIBLE_NAME = "COLORCHOICE.FULL_ACCESSIBLE_NAME";
  public static final String COLORCHOICE_ACCESSIBLE_NAME = "COLORCHOICE.ACCESSIBLE_NAME";
  /**
   * Its text is a MessageFormat pattern with three integer arguments in order red, green, blue;
   * for example the arguments 255, 128, 0 give "Kırmızı değeri 255 Yeşil değeri 128 Mavi değeri
   * 0". The ",number,integer" style formats numbers by locale, so large values may get grouping
   * separators.
   */
  public static final String COLORPALETTE_TOOLTIP = "COLORPALETTE.TOOLTIP";

  // Font Pane
  public static final String FONTPANE_BOLD = "FONTPANE.BOLD";
  /**
   * Each font pane text starts with the word for "Style" or names a color or alignment, so a
   * screen reader announces the group along with the toggle name.
   */
  public static final String FONTPANE_ITALIC = "FONTPANE.ITALIC";
  public static final String FONTPANE_UNDERLINE = "FONTPANE.UNDERLINE";
  public static final String FONTPANE_STRIKETHRU = "FONTPANE.STRIKETHRU";
  public static final String FONTPANE_SUPERSCRIPT = "FONTPANE.SUPERSCRIPT";
  public static final String FONTPANE_SUBSCRIPT = "FONTPANE.SUBSCRIPT";
  public static final String FONTPANE_TEXT_COLOR = "FONTPANE.TEXT_COLOR";
  public static final String FONTPANE_BACKGROUND_COLOR = "FONTPANE.BACKGROUND_COLOR";
  public static final String FONTPANE_BORDER_COLOR = "FONTPANE.BORDER_COLOR";
  /**
   * The alignment keys come in a vertical group (top, middle, bottom) and a horizontal group
   * (left, right, center, start, end), and the texts say which axis each one belongs to.
   */
  public static final String FONTPANE_JUSTIFY_FULL = "FONTPANE.JUSTIFY_FULL";
  public static final String FONTPANE_JUSTIFY_TOP = "FONTPANE.JUSTIFY_TOP";
  public static final String FONTPANE_JUSTIFY_MIDDLE = "FONTPANE.JUSTIFY_MIDDLE";
  public static final String FONTPANE_JUSTIFY_BOTTOM = "FONTPANE.JUSTIFY_BOTTOM";
  public static final String FONTPANE_JUSTIFY_LEFT = "FONTPANE.JUSTIFY_LEFT";
  public static final String FONTPANE_JUSTIFY_RIGHT = "FONTPANE.JUSTIFY_RIGHT";
  public static final String FONTPANE_JUSTIFY_CENTER = "FONTPANE.JUSTIFY_CENTER";
  public static final String FONTPANE_JUSTIFY_START = "FONTPANE.JUSTIFY_START";
  public static final String FONTPANE_JUSTIFY_END = "FONTPANE.JUSTIFY_END";

  //
  // Validation Message
  //   Text describing the information about the message.
  //
  public static final String VALIDATION_MESSAGE_ERROR_MNEMONIC = "VALIDATION_MESSAGE.ERROR_MNEMONIC";
  public static final String VALIDATION_MESSAGE_ERROR = "VALIDATION_MESSAGE.ERROR";
  public static final String VALIDATION_MESSAGE_WARNING_MNEMONIC = "VALIDATION_MESSAGE.WARNING_MNEMONIC";
  public static final String VALIDATION_MESSAGE_WARNING = "VALIDATION_MESSAGE.WARNING";
  public static final String VALIDATION_MESSAGE_SUCCESS_MNEMONIC = "VALIDATION_MESSAGE.SUCCESS_MNEMONIC";
  public static final String VALIDATION_MESSAGE_SUCCESS = "VALIDATION_MESSAGE.SUCCESS";
  public static final String VALIDATION_MESSAGE_INPROGRESS_MNEMONIC = "VALIDATION_MESSAGE.INPROGRESS_MNEMONIC";
  public static final String VALIDATION_MESSAGE_INPROGRESS = "VALIDATION_MESSAGE.INPROGRESS";
  public static final String VALIDATION_MESSAGE_PENDING_MNEMONIC = "VALIDATION_MESSAGE.PENDING_MNEMONIC";
  public static final String VALIDATION_MESSAGE_PENDING = "VALIDATION_MESSAGE.PENDING";
  public static final String VALIDATION_MESSAGE_INFORMATION_MNEMONIC = "VALIDATION_MESSAGE.INFORMATION_MNEMONIC";
  public static final String VALIDATION_MESSAGE_INFORMATION = "VALIDATION_MESSAGE.INFORMATION";
}
