/*
 * Supplies Hebrew-language accessibility strings for the widget toolkit, as a ListResourceBundle
 * whose single table pairs each lookup key with its text. ResourceBundle reads the table through
 * getContents, and the public String constants spell the same keys, so callers can name a key
 * without typing the literal. Many values are message patterns with numbered placeholders, so the
 * caller supplies the arguments in the order the placeholders expect.
 */
package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

/**
 * The _iw suffix is the locale part of the bundle name, so ResourceBundle.getBundle picks this
 * class for that locale; a key absent here is looked up in the parent bundles that getBundle links
 * in.
 */
public class AccessibilityBundle_iw extends ListResourceBundle {
  /**
   * Hands back the shared static array itself rather than a copy; ListResourceBundle builds its
   * lookup table from these pairs, so each row must hold a String key first and a non-null value
   * second.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }
    
  /**
   * Each row is {key, text}. The keys are case-sensitive: the first five are lower-case, and the
   * rest are upper-case with dots as separators. A row whose key matches no constant can still be
   * fetched by its literal string. Text is read by accessibility tools, so a placeholder such as
   * {0} must survive translation with the same number.
   */
  static final Object[][] contents = new Object[][] {
      { "dateeditor", "עורך תאריך שעה" },
      { "statusbar", "שורת מצב"},
      { "groupbox", "תיבת קבוצה"},
      { "fontchooser", "בורר גופנים"},
      { "spinbox", "תיבת טווח"}, 
  { "INCREMENT", "תוספת" },
      { "DECREMENT", "הפחת" },
      { "NAVIGATE_LEFT", "דפדף שמאלה" }, 
  { "NAVIGATE_RIGHT", "דפדף ימינה" }, 
  { "TOGGLE_DROP_DOWN", "החלף למצב רשימה נפתחת" },
      { "AM_PM", "AM/PM" },
      { "ZONE_OFFSET", "אזור זמן" },
      { "YEAR", "שנה" },
      { "MONTH", "חודש" },
      { "DAY_OF_MONTH", "יום" },
      { "HOUR_OF_DAY", "שעה" },
      { "MINUTE", "דקה" },
      { "SECOND", "שנייה" },
      { "MILLISECOND", "אלפית השנייה" },
      { "DAY_OF_WEEK", "היום בשבוע" },
      { "ACTIVATE", "הפעל" },
      { "TOGGLE_EXPAND", "החלף למצב הרחבה" },
      { "TOGGLE_SELECTED", "החלף למצב הבחירה" },
      { "EDIT", "עריכה" },
      { "COMMIT_EDIT", "אשר את העריכה" },
      { "CANCEL_EDIT", "בטל עריכה" },
      { "GRID_IMAGE", "תמונה" },
      { "UNKNOWN", "בלתי ידוע" },
      { "SELECT_ALL", "בחר הכול" },
      { "DRILL", "תחקור" },
      { "COLLAPSE", "כיווץ" },
      { "DTREEITEM_LEVEL_LABEL", "רמה {0} {1}" },
      { "DTREEITEM_LEVEL_TYPE_LABEL", "רמה {0} {1} {2}" },
      { "SPREADTABLE.COLUMN", "עמודה {0}" },
      { "HEADER.COLUMN", "כותרת העמודה {0}" },
      { "SPREADTABLE.ROW", "שורה {0}" },
      { "HEADER.ROW", "כותרת השורה {0}" },
      { "SPREADTABLE.FULL_CELL_NAME", "{0} {1} ערך תא {2}" },
      { "SPREADTABLE.COLUMNONLY_CELL_NAME", "{0} ערך תא {1}" },
      { "SPREADTABLE.ROWONLY_CELL_NAME", "{0} ערך תא {1}" },
      { "SPREADTABLE.NULL_CELL_BOTH", "{0} {1} ערך התא null" },
      { "SPREADTABLE.NULL_CELL_COLUMN", "{0} ערך התא null" },
      { "SPREADTABLE.NULL_CELL_ROW", "{0} ערך התא null" },
      { "COLUMN_PIVOT_HEADER", "טבלת ציר x" }, 
  { "COLUMN_PIVOT_HEADER.HEADER", "בורר רמת ציר x" },
      { "COLUMN_PIVOT_HEADER.GRID", "נקודות נתונים ופריטי נתונים של ציר x" },
      { "ROW_PIVOT_HEADER", "טבלת ציר y" }, 
  { "ROW_PIVOT_HEADER.HEADER", "בורר רמת ציר y" },
      { "ROW_PIVOT_HEADER.GRID", "נקודות נתונים ופריטי נתונים של ציר y" },
      { "PIVOT_GRID", "טבלת נתונים" }, 
  { "PIVOT_GRID.COLUMN_HEADER", "בורר אופקי עבור רשת נתונים" },
      { "PIVOT_GRID.ROW_HEADER", "בורר אנכי עבור רשת נתונים" },
      { "PIVOT_GRID.GRID", "רשת נתונים" }, 
  { "PIVOT_HEADER.NAMED_LEVEL", "רמה {0}" },
      { "PIVOT_HEADER.IS_DRILLABLE", "{0} ניתן לתחקור" },
      { "PIVOT_HEADER.IS_COLLAPSABLE", "{0} ניתן לכיווץ" },
      { "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW", "{0} פריסות {1} עמודות ו-{2} שורות" },
      { "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW", "{0} פריסות {1} עמודה ו-{2} שורות" },
      { "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW", "{0} פריסות {1} עמודות ו-{2} שורה" },
      { "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW", "{0} פריסות {1} עמודה ו-{2} שורה" },
      { "COLORPALETTE.NO_COLOR", "אין צבעים" },
      { "COLORCHOICE.FULL_ACCESSIBLE_NAME", "{0} צבע" },
      { "COLORCHOICE.ACCESSIBLE_NAME", "בורר צבעים" },
      { "COLORPALETTE.TOOLTIP", "ערך אדום {0,number,integer} ערך ירוק {1,number,integer} ערך כחול {2,number,integer}" },
      { "FONTPANE.BOLD", "סגנון מודגש" },
      { "FONTPANE.ITALIC", "סגנון נטוי" },
      { "FONTPANE.UNDERLINE", "סגנון קו תחתי" },
      { "FONTPANE.STRIKETHRU", "סגנון קו חוצה" },
      { "FONTPANE.SUPERSCRIPT", "סגנון כתב עילי" },
      { "FONTPANE.SUBSCRIPT", "סגנון כתב תחתי" },
      { "FONTPANE.TEXT_COLOR", "צבע טקסט" },
      { "FONTPANE.BACKGROUND_COLOR", "צבע רקע" },
      { "FONTPANE.BORDER_COLOR", "צבע גבול" },
      { "FONTPANE.JUSTIFY_FULL", "יישור מלא" },
      { "FONTPANE.JUSTIFY_TOP", "יישור אנכי למעלה" },
      { "FONTPANE.JUSTIFY_MIDDLE", "יישור אנכי לאמצע" },
      { "FONTPANE.JUSTIFY_BOTTOM", "יישור אנכי למטה" },
      { "FONTPANE.JUSTIFY_LEFT", "יישור אופקי לשמאל" },
      { "FONTPANE.JUSTIFY_RIGHT", "יישור אופקי לימין" },
      { "FONTPANE.JUSTIFY_CENTER", "מרכוז אופקי" },
      { "FONTPANE.JUSTIFY_START", "התחל יישור אופקי" },
      { "FONTPANE.JUSTIFY_END", "סיים יישור אופקי" },
      { "VALIDATION_MESSAGE.ERROR_MNEMONIC", "שגיאה. {0} לחץ על {1}" },
      { "VALIDATION_MESSAGE.ERROR", "שגיאה. {0}" },
      { "VALIDATION_MESSAGE.WARNING_MNEMONIC", "אזהרה. {0} לחץ על {1}" },
      { "VALIDATION_MESSAGE.WARNING", "אזהרה. {0}" },
      { "VALIDATION_MESSAGE.SUCCESS_MNEMONIC", "הצלחה. {0} לחץ על {1}" },
      { "VALIDATION_MESSAGE.SUCCESS", "הצלחה. {0}" },
      { "VALIDATION_MESSAGE.INPROGRESS_MNEMONIC", "בתהליך. {0} לחץ על {1}" },
      { "VALIDATION_MESSAGE.INPROGRESS", "בתהליך. {0}" },
      { "VALIDATION_MESSAGE.PENDING_MNEMONIC", "ממתין. {0} לחץ על {1}" },
      { "VALIDATION_MESSAGE.PENDING", "ממתין. {0}" },
      { "VALIDATION_MESSAGE.INFORMATION_MNEMONIC", "מידע. {0} לחץ על {1}" },
      { "VALIDATION_MESSAGE.INFORMATION", "מידע. {0}" },      
  };
    
  // The following are keys in to the resource bundle
  public static final String DATEEDITOR = "dateeditor";
  /**
   * Each constant's value must equal its key in the table character for character; a mismatch
   * makes the lookup fail with MissingResourceException instead of falling back quietly.
   */
  public static final String STATUSBAR = "statusbar";
  public static final String GROUPBOX = "groupbox";
  public static final String FONTCHOOSER = "fontchooser";
  public static final String SPINBOX = "spinbox";

  /**
   * Action names for stepping and dropdown components, looked up as plain text with no
   * placeholders.
   */
  public static final String INCREMENT = "INCREMENT";
  public static final String DECREMENT = "DECREMENT";
  public static final String NAVIGATE_LEFT = "NAVIGATE_LEFT";
  public static final String NAVIGATE_RIGHT = "NAVIGATE_RIGHT";
  public static final String TOGGLE_DROP_DOWN = "TOGGLE_DROP_DOWN";

  /**
   * Keys that repeat java.util.Calendar field names, so one name per date/time field the editor
   * can expose.
   */
  public static final String AM_PM = "AM_PM";
  public static final String ZONE_OFFSET = "ZONE_OFFSET";
  public static final String YEAR = "YEAR";
  public static final String MONTH = "MONTH";
  public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
  public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
  public static final String MINUTE = "MINUTE";
  public static final String SECOND = "SECOND";
  public static final String MILLISECOND = "MILLISECOND";
  public static final String DAY_OF_WEEK = "DAY_OF_WEEK";
  public static final String ACTIVATE = "ACTIVATE";
  public static final String TOGGLE_EXPAND = "TOGGLE_EXPAND";
  public static final String TOGGLE_SELECTED = "TOGGLE_SELECTED";
  public static final String EDIT = "EDIT";
  public static final String COMMIT_EDIT = "COMMIT_EDIT";
  public static final String CANCEL_EDIT = "CANCEL_EDIT";
  public static final String GRID_IMAGE = "GRID_IMAGE";
  public static final String UNKNOWN = "UNKNOWN";
  public static final String SELECT_ALL = "SELECT_ALL";
  public static final String DRILL = "DRILL";
  public static final String COLLAPSE = "COLLAPSE";

  /**
   * The first label takes two arguments and the type label takes three, so the caller must pass
   * the matching count.
   */
  public static final String DTREEITEM_LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL";
  public static final String DTREEITEM_LEVEL_TYPE_LABEL = "DTREEITEM_LEVEL_TYPE_LABEL";

  /**
   * The constant names use underscores where the keys use dots, for example SPREADTABLE_COLUMN
   * holds "SPREADTABLE.COLUMN"; copy the key string, not the Java name, when adding a row.
   */
  public static final String SPREADTABLE_COLUMN = "SPREADTABLE.COLUMN";
  public static final String HEADER_COLUMN = "HEADER.COLUMN";
  public static final String SPREADTABLE_ROW = "SPREADTABLE.ROW";
  public static final String HEADER_ROW = "HEADER.ROW";
  /**
   * The full cell name takes three arguments, and each one-sided form takes two; the third or
   * second argument is the cell value.
   */
  public static final String SPREADTABLE_FULL_CELL_NAME = "SPREADTABLE.FULL_CELL_NAME";
  public static final String SPREADTABLE_COLUMNONLY_CELL_NAME = "SPREADTABLE.COLUMNONLY_CELL_NAME";
  public static final String SPREADTABLE_ROWONLY_CELL_NAME = "SPREADTABLE.ROWONLY_CELL_NAME";
  /**
   * Counterparts of the three cell-name keys for a cell whose value is null: each drops the value
   * argument, so the full form takes two arguments and the one-sided forms take one.
   */
  public static final String SPREADTABLE_NULL_CELL_BOTH = "SPREADTABLE.NULL_CELL_BOTH";
  public static final String SPREADTABLE_NULL_CELL_COLUMN = "SPREADTABLE.NULL_CELL_COLUMN";
  public static final String SPREADTABLE_NULL_CELL_ROW = "SPREADTABLE.NULL_CELL_ROW";

  /**
   * Names for the parts of a pivot table: each header has a selector part and a grid part, and the
   * data grid has its own column and row selectors.
   */
  public static final String COLUMN_PIVOT_HEADER = "COLUMN_PIVOT_HEADER";
  public static final String COLUMN_PIVOT_HEADER_HEADER = "COLUMN_PIVOT_HEADER.HEADER";  
  public static final String COLUMN_PIVOT_HEADER_GRID = "COLUMN_PIVOT_HEADER.GRID";
  public static final String ROW_PIVOT_HEADER = "ROW_PIVOT_HEADER";
  public static final String ROW_PIVOT_HEADER_HEADER = "ROW_PIVOT_HEADER.HEADER";
  public static final String ROW_PIVOT_HEADER_GRID = "ROW_PIVOT_HEADER.GRID";
  public static final String PIVOT_GRID = "PIVOT_GRID";
  public static final String PIVOT_GRID_COLUMN_HEADER = "PIVOT_GRID.COLUMN_HEADER";
  public static final String PIVOT_GRID_ROW_HEADER = "PIVOT_GRID.ROW_HEADER";
  public static final String PIVOT_GRID_GRID = "PIVOT_GRID.GRID";

  /**
   * Each takes one argument; the drillable and collapsible texts append a state to the name given
   * as {0}.
   */
  public static final String PIVOT_HEADER_NAMED_LEVEL = "PIVOT_HEADER.NAMED_LEVEL";
  public static final String PIVOT_HEADER_IS_DRILLABLE = "PIVOT_HEADER.IS_DRILLABLE";
  public static final String PIVOT_HEADER_IS_COLLAPSABLE = "PIVOT_HEADER.IS_COLLAPSABLE";

  /**
   * Singular and plural are chosen by key rather than inside the text, so the caller picks the key
   * by count: a cell spanning 1 column and 3 rows uses SINGLE_COLUMN_MULTIPLE_ROW with {1}=1 and
   * {2}=3, while 2 columns and 2 rows uses MULTIPLE_COLUMN_MULTIPLE_ROW.
   */
  public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
  public static final String BIGCELL_SPAN_SINGLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
  public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
  public static final String BIGCELL_SPAN_SINGLE_COLUMN_SINGLE_ROW =   "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";

  /**
   * FULL_ACCESSIBLE_NAME wraps one argument, a color description, while ACCESSIBLE_NAME and
   * NO_COLOR are plain text.
   */
  public static final String COLORPALETTE_NO_COLOR = "COLORPALETTE.NO_COLOR";
  public static final String COLORCHOICE_FULL_ACCESSIBLE_NAME = "COLORCHOICE.FULL_ACCESSIBLE_NAME";
  public static final String COLORCHOICE_ACCESSIBLE_NAME = "COLORCHOICE.ACCESSIBLE_NAME";  
  /**
   * The tooltip uses the MessageFormat number,integer style for all three arguments, so red 255,
   * green 128, blue 0 show as whole numbers 255, 128 and 0 without fraction digits; a literal
   * single quote added to such a pattern would have to be doubled.
   */
  public static final String COLORPALETTE_TOOLTIP = "COLORPALETTE.TOOLTIP";

  /**
   * Labels for the font pane's style toggles, color pickers and alignment choices, all without
   * placeholders.
   */
  public static final String FONTPANE_BOLD = "FONTPANE.BOLD";
  public static final String FONTPANE_ITALIC = "FONTPANE.ITALIC";
  public static final String FONTPANE_UNDERLINE = "FONTPANE.UNDERLINE";
  public static final String FONTPANE_STRIKETHRU = "FONTPANE.STRIKETHRU";
  public static final String FONTPANE_SUPERSCRIPT = "FONTPANE.SUPERSCRIPT";
  public static final String FONTPANE_SUBSCRIPT = "FONTPANE.SUBSCRIPT";
  public static final String FONTPANE_TEXT_COLOR = "FONTPANE.TEXT_COLOR";
  public static final String FONTPANE_BACKGROUND_COLOR = "FONTPANE.BACKGROUND_COLOR";
  public static final String FONTPANE_BORDER_COLOR = "FONTPANE.BORDER_COLOR";
  /**
   * The alignment keys cover full, three vertical and five horizontal choices, including start and
   * end, so a new alignment needs both a constant here and a row in the table.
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
  
  // Validation Messages
  public static final String VALIDATION_MESSAGE_ERROR_MNEMONIC = "VALIDATION_MESSAGE.ERROR_MNEMONIC";
  /**
   * Every severity has a plain form taking only the message as {0} and a _MNEMONIC form whose {1}
   * is the key to press; passing one argument to a _MNEMONIC pattern leaves {1} unformatted.
   */
  public static final String VALIDATION_MESSAGE_ERROR = "VALIDATION_MESSAGE.ERROR";
  /**
   * The severities are error, warning, success, in progress, pending and information, each with
   * both forms, so a new severity needs two constants and two table rows.
   */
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
