/*
 * Supplies Vietnamese text for accessibility names, action descriptions and descriptive messages
 * as a java.util.ListResourceBundle, where each entry pairs a lookup key with its localized
 * string. ResourceBundle.getBundle picks this class for a Vietnamese locale. On the first lookup,
 * ListResourceBundle calls getContents and copies the pairs into its own lookup table. The public
 * String constants repeat the keys so callers can look entries up without spelling out key text by
 * hand. Many values are java.text.MessageFormat patterns whose numbered placeholders the caller
 * fills after lookup, and a key missing here is searched in the parent bundles of the usual
 * fallback chain.
 */
package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

// ---------------------------------------------------------------------
// ---    File:        Vietnamese accessibility resource bundle.
// ---------------------------------------------------------------------
public class AccessibilityBundle_vi extends ListResourceBundle {
  /**
   * ListResourceBundle calls this when it builds its lookup table, not on each lookup. It hands
   * back the static contents array, so every call returns the same array object. Each row must
   * hold a String key at index 0 and a non-null value at index 1, or building the table fails with
   * an exception.
   */
  public Object[][] getContents() {
    return contents;
  }  

   /**
    * Rows are {key, value} pairs read in order. If a key appeared twice, the later row would
    * replace the earlier one, since ListResourceBundle puts each row into a map. Keys are
    * case-sensitive, so the lowercase component keys at the top and the uppercase ones after them
    * never collide. Values containing {n} are MessageFormat patterns: for example,
    * DTREEITEM_LEVEL_LABEL formatted with the arguments 2 and "Region" puts 2 where {0} stands and
    * Region where {1} stands.
    */
   static final Object[][] contents = {
           {"dateeditor", "tr\u00ecnh ch\u1ec9nh s\u1eeda ng\u00e0y v\u00e0 gi\u1edd"},    // Date and Time Editor
           {"statusbar", "thanh tr\u1ea1ng th\u00e1i"},    // Status Bar
           {"groupbox", "h\u1ed9p nh\u00f3m"},    // Group Box
           {"fontchooser", "tr\u00ecnh ch\u1ecdn ph\u00f4ng ch\u1eef"},    // Font Chooser
           {"spinbox", "h\u1ed9p t\u0103ng gi\u1ea3m"},
           {"INCREMENT", "T\u0103ng"},
           {"DECREMENT", "Gi\u1ea3m d\u00e2\u0300n"},
           {"NAVIGATE_LEFT", "\u0110i\u1ec1u h\u01b0\u1edbng sang tr\u00e1i"},
           {"NAVIGATE_RIGHT", "\u0110i\u1ec1u h\u01b0\u1edbng sang ph\u1ea3i"},
           {"TOGGLE_DROP_DOWN", "B\u1eadt/t\u1eaft danh s\u00e1ch th\u1ea3 xu\u1ed1ng"},
           {"AM_PM", "AM/PM"},
           {"ZONE_OFFSET", "Mu\u0301i gi\u01a1\u0300"},
           {"YEAR", "N\u0103m"},
           {"MONTH", "Tha\u0301ng"},
           {"DAY_OF_MONTH", "Nga\u0300y"},
           {"HOUR_OF_DAY", "Gi\u01a1\u0300"},
           {"MINUTE", "Phu\u0301t"},
           {"SECOND", "Gi\u00e2y"},
           {"MILLISECOND", "Mili gi\u00e2y"},
           {"DAY_OF_WEEK", "Nga\u0300y trong tu\u00e2\u0300n"},
           {"ACTIVATE", "Ki\u0301ch hoa\u0323t"},
           {"TOGGLE_EXPAND", "B\u1eadt/t\u1eaft ti\u0301nh n\u0103ng m\u1edf r\u1ed9ng"},
           {"TOGGLE_SELECTED", "B\u1eadt/t\u1eaft ph\u1ea7n \u0111\u00e3 ch\u1ecdn"},
           {"EDIT", "Chi\u0309nh s\u01b0\u0309a"},
           {"COMMIT_EDIT", "X\u00e1c nh\u1eadn n\u1ed9i dung ch\u1ec9nh s\u1eeda"},
           {"CANCEL_EDIT", "H\u1ee7y n\u1ed9i dung ch\u1ec9nh s\u1eeda"},
           {"GRID_IMAGE", "H\u00ecnh \u1ea3nh"},
           {"UNKNOWN", "Kh\u00f4ng xa\u0301c \u0111i\u0323nh"},
           {"SELECT_ALL", "Cho\u0323n t\u00e2\u0301t ca\u0309"},
           {"DRILL", "Xem chi ti\u00ea\u0301t"},
           {"COLLAPSE", "Thu go\u0323n"},
           {"DTREEITEM_LEVEL_LABEL", "C\u1ea5p \u0111\u1ed9 {0} {1}"},
           {"DTREEITEM_LEVEL_TYPE_LABEL", "C\u1ea5p \u0111\u1ed9 {0} {1} {2}"},
           {"SPREADTABLE.COLUMN", "C\u1ed9t {0}"},
           {"HEADER.COLUMN", "Ti\u00eau \u0111\u1ec1 c\u1ed9t {0}"},
           {"SPREADTABLE.ROW", "H\u00e0ng {0}"},
           {"HEADER.ROW", "Ti\u00eau \u0111\u1ec1 h\u00e0ng {0}"},
           {"SPREADTABLE.FULL_CELL_NAME", "{0} {1} Gi\u00e1 tr\u1ecb \u00f4 {2}"},
           {"SPREADTABLE.COLUMNONLY_CELL_NAME", "{0} Gi\u00e1 tr\u1ecb \u00f4 {1}"},
           {"SPREADTABLE.ROWONLY_CELL_NAME", "{0} Gi\u00e1 tr\u1ecb \u00f4 {1}"},
           {"SPREADTABLE.NULL_CELL_BOTH", "{0} {1} gi\u00e1 tr\u1ecb \u00f4 r\u1ed7ng"},
           {"SPREADTABLE.NULL_CELL_COLUMN", "{0} gi\u00e1 tr\u1ecb \u00f4 r\u1ed7ng"},
           {"SPREADTABLE.NULL_CELL_ROW", "{0} gi\u00e1 tr\u1ecb \u00f4 r\u1ed7ng"},
           {"COLUMN_PIVOT_HEADER", "b\u1ea3ng tr\u1ee5c x"},
           {"COLUMN_PIVOT_HEADER.HEADER", "b\u1ed9 ch\u1ecdn c\u1ea5p \u0111\u1ed9 tr\u1ee5c x"},
           {"COLUMN_PIVOT_HEADER.GRID", "c\u00e1c m\u1ee5c v\u00e0 \u0111i\u1ec3m d\u1eef li\u1ec7u tr\u1ee5c x"},
           {"ROW_PIVOT_HEADER", "b\u1ea3ng tr\u1ee5c y"},
           {"ROW_PIVOT_HEADER.HEADER", "b\u1ed9 ch\u1ecdn c\u1ea5p \u0111\u1ed9 tr\u1ee5c y"},
           {"ROW_PIVOT_HEADER.GRID", "c\u00e1c m\u1ee5c v\u00e0 \u0111i\u1ec3m d\u1eef li\u1ec7u tr\u1ee5c y"},
           {"PIVOT_GRID", "b\u1ea3ng d\u1eef li\u1ec7u"},
           {"PIVOT_GRID.COLUMN_HEADER", "b\u1ed9 ch\u1ecdn ngang c\u1ee7a l\u01b0\u1edbi d\u1eef li\u1ec7u"},
           {"PIVOT_GRID.ROW_HEADER", "b\u1ed9 ch\u1ecdn d\u1ecdc c\u1ee7a l\u01b0\u1edbi d\u1eef li\u1ec7u"},
           {"PIVOT_GRID.GRID", "l\u01b0\u1edbi d\u1eef li\u1ec7u"},
           {"PIVOT_HEADER.NAMED_LEVEL", "c\u1ea5p \u0111\u1ed9 {0}"},
           {"PIVOT_HEADER.IS_DRILLABLE", "C\u00f3 th\u1ec3 xem chi ti\u1ebft {0}"},
           {"PIVOT_HEADER.IS_COLLAPSABLE", "C\u00f3 th\u1ec3 thu g\u1ecdn {0}"},
           {"BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW", "{0} tr\u1ea3i d\u00e0i qua {1} c\u1ed9t v\u00e0 {2} h\u00e0ng"},
           {"BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW", "{0} tr\u1ea3i d\u00e0i qua {1} c\u1ed9t v\u00e0 {2} h\u00e0ng"},
           {"BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW", "{0} tr\u1ea3i d\u00e0i qua {1} c\u1ed9t v\u00e0 {2} h\u00e0ng"},
           {"BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW", "{0} tr\u1ea3i d\u00e0i qua {1} c\u1ed9t v\u00e0 {2} h\u00e0ng"},
           {"COLORPALETTE.NO_COLOR", "Kh\u00f4ng co\u0301 ma\u0300u"},
           {"COLORCHOICE.FULL_ACCESSIBLE_NAME", "M\u00e0u {0}"},
           {"COLORCHOICE.ACCESSIBLE_NAME", "Tr\u00ecnh ch\u1ecdn m\u00e0u"},
           {"COLORPALETTE.TOOLTIP", "Gi\u00e1 tr\u1ecb c\u1ee7a m\u00e0u \u0111\u1ecf {0,number,integer} Gi\u00e1 tr\u1ecb c\u1ee7a m\u00e0u xanh l\u1ee5c {1,number,integer} Gi\u00e1 tr\u1ecb c\u1ee7a m\u00e0u xanh d\u01b0\u01a1ng {2,number,integer}"},
           {"FONTPANE.BOLD", "Ki\u1ec3u in \u0111\u1eadm"},
           {"FONTPANE.ITALIC", "Ki\u1ec3u in nghi\u00eang"},
           {"FONTPANE.UNDERLINE", "Ki\u1ec3u g\u1ea1ch ch\u00e2n"},
           {"FONTPANE.STRIKETHRU", "Ki\u1ec3u ga\u0323ch ngang ch\u01b0\u0303"},
           {"FONTPANE.SUPERSCRIPT", "Ki\u1ec3u chi\u0309 s\u00f4\u0301 tr\u00ean"},
           {"FONTPANE.SUBSCRIPT", "Ki\u1ec3u chi\u0309 s\u00f4\u0301 d\u01b0\u1edbi"},
           {"FONTPANE.TEXT_COLOR", "Ma\u0300u v\u0103n ba\u0309n"},
           {"FONTPANE.BACKGROUND_COLOR", "Ma\u0300u n\u00ea\u0300n"},
           {"FONTPANE.BORDER_COLOR", "M\u00e0u vi\u1ec1n"},
           {"FONTPANE.JUSTIFY_FULL", "C\u0103n chi\u0309nh toa\u0300n b\u00f4\u0323"},
           {"FONTPANE.JUSTIFY_TOP", "C\u0103n ch\u1ec9nh d\u1ecdc ph\u00eda tr\u00ean"},
           {"FONTPANE.JUSTIFY_MIDDLE", "C\u0103n ch\u1ec9nh d\u1ecdc \u1edf gi\u1eefa"},
           {"FONTPANE.JUSTIFY_BOTTOM", "C\u0103n ch\u1ec9nh d\u1ecdc ph\u00eda d\u01b0\u1edbi"},
           {"FONTPANE.JUSTIFY_LEFT", "C\u0103n ch\u1ec9nh ngang b\u00ean tr\u00e1i"},
           {"FONTPANE.JUSTIFY_RIGHT", "C\u0103n ch\u1ec9nh ngang b\u00ean ph\u1ea3i"},
           {"FONTPANE.JUSTIFY_CENTER", "C\u0103n ch\u1ec9nh ngang \u1edf gi\u1eefa"},
           {"FONTPANE.JUSTIFY_START", "B\u1eaft \u0111\u1ea7u c\u0103n ch\u1ec9nh ngang"},
           {"FONTPANE.JUSTIFY_END", "K\u1ebft th\u00fac c\u0103n ch\u1ec9nh ngang"},
           {"VALIDATION_MESSAGE.ERROR_MNEMONIC", "L\u1ed7i. {0} Nh\u1ea5n {1}"},
           {"VALIDATION_MESSAGE.ERROR", "L\u1ed7i. {0}"},
           {"VALIDATION_MESSAGE.WARNING_MNEMONIC", "C\u1ea3nh b\u00e1o. {0} Nh\u1ea5n {1}"},
           {"VALIDATION_MESSAGE.WARNING", "C\u1ea3nh b\u00e1o. {0}"},
           {"VALIDATION_MESSAGE.SUCCESS_MNEMONIC", "Th\u00e0nh c\u00f4ng. {0} Nh\u1ea5n {1}"},
           {"VALIDATION_MESSAGE.SUCCESS", "Th\u00e0nh c\u00f4ng. {0}"},
           {"VALIDATION_MESSAGE.INPROGRESS_MNEMONIC", "\u0110ang x\u1eed l\u00fd. {0} Nh\u1ea5n {1}"},
           {"VALIDATION_MESSAGE.INPROGRESS", "\u0110ang x\u1eed l\u00fd. {0}"},
           {"VALIDATION_MESSAGE.PENDING_MNEMONIC", "\u0110ang ch\u1edd x\u1eed l\u00fd. {0} Nh\u1ea5n {1}"},
           {"VALIDATION_MESSAGE.PENDING", "\u0110ang ch\u1edd x\u1eed l\u00fd. {0}"},
           {"VALIDATION_MESSAGE.INFORMATION_MNEMONIC", "Th\u00f4ng tin. {0} Nh\u1ea5n {1}"},
           {"VALIDATION_MESSAGE.INFORMATION", "Th\u00f4ng tin. {0}"},
    };
      /**
       * Date and time field keys.
       */
      public static final String AM_PM = "AM_PM";
      /**
       * Each constant's value must equal a key in contents exactly. If a key in the array is
       * renamed without changing its constant, lookups through that constant miss this bundle and
       * fall through to the parent bundle, or throw MissingResourceException if no bundle in the
       * chain has the key.
       */
      public static final String ZONE_OFFSET = "ZONE_OFFSET";
      public static final String YEAR = "YEAR";
      public static final String MONTH = "MONTH";
      public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
      public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
      public static final String MINUTE = "MINUTE";
      public static final String SECOND = "SECOND";
      public static final String MILLISECOND = "MILLISECOND";
      public static final String DAY_OF_WEEK = "DAY_OF_WEEK";
      /**
       * Action description keys.
       */
      public static final String ACTIVATE = "ACTIVATE";
      /**
       * The entries for this group of keys in contents are plain strings with no placeholders, so
       * a caller can show them directly without a MessageFormat step.
       */
      public static final String TOGGLE_EXPAND = "TOGGLE_EXPAND";
      public static final String TOGGLE_SELECTED = "TOGGLE_SELECTED";
      public static final String EDIT = "EDIT";
      public static final String COMMIT_EDIT = "COMMIT_EDIT";
      public static final String CANCEL_EDIT = "CANCEL_EDIT";
      /**
       * Pivot table and spreadtable description keys.
       */
      public static final String GRID_IMAGE = "GRID_IMAGE";
      public static final String UNKNOWN = "UNKNOWN";
      public static final String SELECT_ALL = "SELECT_ALL";
      public static final String DRILL = "DRILL";
      public static final String COLLAPSE = "COLLAPSE";
      /**
       * The level label pattern takes two arguments, {0} and {1}. The type variant on the next
       * line adds a third, {2}, so a caller switching to it must supply the extra argument, or
       * MessageFormat leaves the literal {2} in the output.
       */
      public static final String DTREEITEM_LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL";
      public static final String DTREEITEM_LEVEL_TYPE_LABEL ="DTREEITEM_LEVEL_TYPE_LABEL";
      /**
       * Where a key contains a dot, the constant name swaps the dot for an underscore, because a
       * dot cannot appear in a Java identifier. The constant's value keeps the dot, and that
       * value, not the constant's name, is what the bundle lookup matches.
       */
      public static final String SPREADTABLE_COLUMN = "SPREADTABLE.COLUMN";
      public static final String HEADER_COLUMN = "HEADER.COLUMN";
      public static final String SPREADTABLE_ROW = "SPREADTABLE.ROW";
      public static final String HEADER_ROW = "HEADER.ROW";
      /**
       * The full cell name fills three placeholders. The column-only and row-only variants below
       * fill two and hold the same pattern, so the only difference between them lies in which key
       * the caller picks.
       */
      public static final String SPREADTABLE_FULL_CELL_NAME = "SPREADTABLE.FULL_CELL_NAME";
      public static final String SPREADTABLE_COLUMNONLY_CELL_NAME = "SPREADTABLE.COLUMNONLY_CELL_NAME";
      public static final String SPREADTABLE_ROWONLY_CELL_NAME = "SPREADTABLE.ROWONLY_CELL_NAME";
      /**
       * The null-cell keys mirror the cell-name keys but have no cell-value placeholder: the both
       * variant takes {0} and {1}, while the column and row variants take only {0}.
       */
      public static final String SPREADTABLE_NULL_CELL_BOTH = "SPREADTABLE.NULL_CELL_BOTH";
      public static final String SPREADTABLE_NULL_CELL_COLUMN = "SPREADTABLE.NULL_CELL_COLUMN";
      public static final String SPREADTABLE_NULL_CELL_ROW = "SPREADTABLE.NULL_CELL_ROW";
      /**
       * These pivot header and grid entries are plain strings without placeholders. The
       * named-level, drillable and collapsable entries further down each take one argument in {0}.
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
      public static final String PIVOT_HEADER_NAMED_LEVEL = "PIVOT_HEADER.NAMED_LEVEL";
      public static final String PIVOT_HEADER_IS_DRILLABLE = "PIVOT_HEADER.IS_DRILLABLE";
      public static final String PIVOT_HEADER_IS_COLLAPSABLE = "PIVOT_HEADER.IS_COLLAPSABLE";
      /**
       * All four span keys take three arguments and hold an identical pattern, so whether a cell
       * spans one or many columns or rows changes only which key is chosen. Passing a name with
       * the numbers 2 and 3 puts the name at {0} and the digits in the {1} and {2} positions.
       */
      public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
      public static final String BIGCELL_SPAN_SINGLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
      public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
      public static final String BIGCELL_SPAN_SINGLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";

      public static final String COLORPALETTE_NO_COLOR = "COLORPALETTE.NO_COLOR";
      /**
       * The full accessible name takes one argument in {0}. The plain accessible name on the next
       * line has no placeholder and can be shown as looked up.
       */
      public static final String COLORCHOICE_FULL_ACCESSIBLE_NAME = "COLORCHOICE.FULL_ACCESSIBLE_NAME";
      public static final String COLORCHOICE_ACCESSIBLE_NAME = "COLORCHOICE.ACCESSIBLE_NAME";
      /**
       * The tooltip pattern formats all three arguments with the number,integer style, so a Number
       * argument is shown rounded to a whole value with the formatter locale's grouping. For
       * example, 255, 128 and 0 appear as 255, 128 and 0 in the three slots, in that order.
       */
      public static final String COLORPALETTE_TOOLTIP = "COLORPALETTE.TOOLTIP";
       /**
       * Font pane description keys.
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
       * The justify keys, like every font pane key in this group, map to plain strings with no
       * placeholders.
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

      /*
       * Validation message description keys
       */
      public static final String VALIDATION_MESSAGE_ERROR_MNEMONIC = "VALIDATION_MESSAGE.ERROR_MNEMONIC";
      /**
       * Each validation state has a pair of keys. The plain key takes a single argument in {0},
       * and the _MNEMONIC key adds {1} after the message. A caller choosing the mnemonic key must
       * therefore supply two arguments, or MessageFormat leaves the literal {1} in place.
       */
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
/**
 * The component-name keys here are lowercase strings, while the rest are uppercase. Lookups are
 * case-sensitive, so passing an uppercased form of dateeditor would miss the entry.
 */
public static final String DATEEDITOR ="dateeditor";
        public static final String STATUSBAR ="statusbar";
        public static final String GROUPBOX="groupbox";
        public static final String FONTCHOOSER="fontchooser";
        public static final String SPINBOX="spinbox";
        /**
         * These spin box and drop-down action keys map to plain strings, so they need no
         * formatting step. Like the other constants, they must stay identical to their rows in
         * contents.
         */
        public static final String INCREMENT = "INCREMENT";
        public static final String DECREMENT = "DECREMENT";
        public static final String NAVIGATE_LEFT = "NAVIGATE_LEFT";
        public static final String NAVIGATE_RIGHT = "NAVIGATE_RIGHT";
        public static final String TOGGLE_DROP_DOWN = "TOGGLE_DROP_DOWN";
}
