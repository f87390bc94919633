/*
 * Gives the tuning and trace code one shared place to look up localized text, images, icons and
 * integers by string key. Each public constant holds a key whose value is its own name with the
 * underscore turned into a dot, so SqlCursor_2 looks up "SqlCursor.2". A single instance, built
 * when the class is initialized, hands the bundle name and this class's loader to the MessagesBase
 * superclass. Every static accessor forwards its key to that instance's matching implementation
 * method, so callers never construct the class themselves.
 */
package oracle.dbtools.raptor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase to reach its lookup methods; the private constructor makes INSTANCE below
 * the only object of this class.
 */
public class TuningResources
  extends MessagesBase
{
  /**
   * These are compile-time constants, so code that uses them gets the string inlined when it is
   * compiled, and changing a value means recompiling those callers too. Declaration order carries
   * no meaning, but each value must match its bundle entry exactly.
   */
  public static final String TemplateBasedPrinter_45 = "TemplateBasedPrinter.45";
  public static final String TemplateBasedPrinter_44 = "TemplateBasedPrinter.44";
  public static final String SqlTraceListCursorsEditor_6 = "SqlTraceListCursorsEditor.6";
  public static final String SqlTraceListCursorsEditor_8 = "SqlTraceListCursorsEditor.8";
  public static final String SqlTraceListCursorsEditor_7 = "SqlTraceListCursorsEditor.7";
  public static final String SqlTraceListCursorsEditor_2 = "SqlTraceListCursorsEditor.2";
  public static final String SqlTraceListCursorsEditor_1 = "SqlTraceListCursorsEditor.1";
  public static final String SqlTraceListCursorsEditor_3 = "SqlTraceListCursorsEditor.3";
  public static final String EventWait_10 = "EventWait.10";
  public static final String SqlTraceListCursorsEditor_0 = "SqlTraceListCursorsEditor.0";
  public static final String SqlCursorPanel_0 = "SqlCursorPanel.0";
  public static final String TemplateBasedPrinter_30 = "TemplateBasedPrinter.30";
  public static final String TemplateBasedPrinter_31 = "TemplateBasedPrinter.31";
  public static final String TemplateBasedPrinter_34 = "TemplateBasedPrinter.34";
  public static final String TemplateBasedPrinter_32 = "TemplateBasedPrinter.32";
  public static final String TemplateBasedPrinter_27 = "TemplateBasedPrinter.27";
  public static final String TemplateBasedPrinter_28 = "TemplateBasedPrinter.28";
  public static final String PLSQLController_43 = "PLSQLController.43";
  public static final String TemplateBasedPrinter_25 = "TemplateBasedPrinter.25";
  public static final String TemplateBasedPrinter_29 = "TemplateBasedPrinter.29";
  /**
   * Unlike the numbered keys, this key has no dotted suffix; its value is identical to its name.
   */
  public static final String WORKSHEET_AUTOTRACE_ICON = "WORKSHEET_AUTOTRACE_ICON";
  public static final String PLSQLController_38 = "PLSQLController.38";
  public static final String PLSQLController_37 = "PLSQLController.37";
  public static final String TemplateBasedPrinter_23 = "TemplateBasedPrinter.23";
  public static final String SqlTraceListCursorsEditor_9 = "SqlTraceListCursorsEditor.9";
  public static final String TemplateBasedPrinter_24 = "TemplateBasedPrinter.24";
  public static final String SqlTraceListCursorsEditor_12 = "SqlTraceListCursorsEditor.12";
  public static final String StatisticsSummaryTable_6 = "StatisticsSummaryTable.6";
  public static final String SqlTraceListCursorsEditor_13 = "SqlTraceListCursorsEditor.13";
  public static final String StatisticsSummaryTable_5 = "StatisticsSummaryTable.5";
  public static final String SqlTraceListCursorsEditor_10 = "SqlTraceListCursorsEditor.10";
  public static final String StatisticsSummaryTable_4 = "StatisticsSummaryTable.4";
  public static final String SqlTraceListCursorsEditor_11 = "SqlTraceListCursorsEditor.11";
  public static final String PLSQLController_31 = "PLSQLController.31";
  public static final String StatisticsSummaryTable_3 = "StatisticsSummaryTable.3";
  public static final String SqlTraceListCursorsEditor_16 = "SqlTraceListCursorsEditor.16";
  public static final String SqlTraceListCursorsEditor_17 = "SqlTraceListCursorsEditor.17";
  public static final String StatisticsSummaryTable_9 = "StatisticsSummaryTable.9";
  public static final String SqlTraceListCursorsEditor_14 = "SqlTraceListCursorsEditor.14";
  public static final String StatisticsSummaryTable_8 = "StatisticsSummaryTable.8";
  public static final String SqlTraceListCursorsEditor_15 = "SqlTraceListCursorsEditor.15";
  public static final String StatisticsSummaryTable_7 = "StatisticsSummaryTable.7";
  public static final String PLSQLController_27 = "PLSQLController.27";
  public static final String PLSQLController_29 = "PLSQLController.29";
  public static final String PLSQLController_28 = "PLSQLController.28";
  public static final String StatisticsSummaryTable_2 = "StatisticsSummaryTable.2";
  public static final String StatisticsSummaryTable_1 = "StatisticsSummaryTable.1";
  public static final String PLSQLController_24 = "PLSQLController.24";
  public static final String SqlTraceListCursorsEditor_21 = "SqlTraceListCursorsEditor.21";
  public static final String SqlTraceListCursorsEditor_22 = "SqlTraceListCursorsEditor.22";
  public static final String MultiLineTextRenderer_1 = "MultiLineTextRenderer.1";
  public static final String PLSQLController_60 = "PLSQLController.60";
  public static final String SqlTraceListCursorsEditor_20 = "SqlTraceListCursorsEditor.20";
  public static final String TemplateBasedPrinter_85 = "TemplateBasedPrinter.85";
  public static final String PLSQLController_59 = "PLSQLController.59";
  public static final String TemplateBasedPrinter_86 = "TemplateBasedPrinter.86";
  public static final String SqlTraceListCursorsEditor_18 = "SqlTraceListCursorsEditor.18";
  public static final String SqlTraceListCursorsEditor_19 = "SqlTraceListCursorsEditor.19";
  /**
   * A plain key like the rest; the text it names comes from the bundle, not from this class.
   */
  public static final String EXTENSION_NAME = "EXTENSION_NAME";
  public static final String SqlCursor_24 = "SqlCursor.24";
  public static final String PLSQLController_53 = "PLSQLController.53";
  public static final String SqlCursor_25 = "SqlCursor.25";
  public static final String SqlCursor_22 = "SqlCursor.22";
  public static final String SqlCursor_23 = "SqlCursor.23";
  public static final String SqlTraceListStatisticsEditor_9 = "SqlTraceListStatisticsEditor.9";
  public static final String SqlTraceListStatisticsEditor_7 = "SqlTraceListStatisticsEditor.7";
  public static final String SqlTraceListStatisticsEditor_8 = "SqlTraceListStatisticsEditor.8";
  public static final String SqlTraceListStatisticsEditor_5 = "SqlTraceListStatisticsEditor.5";
  public static final String SqlTraceListStatisticsEditor_6 = "SqlTraceListStatisticsEditor.6";
  public static final String SqlTraceListStatisticsEditor_3 = "SqlTraceListStatisticsEditor.3";
  public static final String TemplateBasedPrinter_70 = "TemplateBasedPrinter.70";
  public static final String SqlTraceListStatisticsEditor_4 = "SqlTraceListStatisticsEditor.4";
  public static final String TemplateBasedPrinter_71 = "TemplateBasedPrinter.71";
  public static final String SqlTraceListStatisticsEditor_2 = "SqlTraceListStatisticsEditor.2";
  public static final String PLSQLController_49 = "PLSQLController.49";
  public static final String TemplateBasedPrinter_74 = "TemplateBasedPrinter.74";
  public static final String PLSQLController_48 = "PLSQLController.48";
  public static final String TemplateBasedPrinter_75 = "TemplateBasedPrinter.75";
  public static final String MultiLineTextRenderer_0 = "MultiLineTextRenderer.0";
  public static final String SqlTraceListCursorsEditor_29 = "SqlTraceListCursorsEditor.29";
  public static final String TemplateBasedPrinter_73 = "TemplateBasedPrinter.73";
  public static final String PLSQLController_44 = "PLSQLController.44";
  public static final String SqlCursor_2 = "SqlCursor.2";
  public static final String TemplateBasedPrinter_69 = "TemplateBasedPrinter.69";
  public static final String SqlTraceAddin_4 = "SqlTraceAddin.4";
  public static final String SqlTraceAddin_3 = "SqlTraceAddin.3";
  public static final String SqlTraceAddin_2 = "SqlTraceAddin.2";
  public static final String StatisticsSummaryTable_11 = "StatisticsSummaryTable.11";
  public static final String SqlCursorRenderer_0 = "SqlCursorRenderer.0";
  public static final String SqlTraceAddin_1 = "SqlTraceAddin.1";
  public static final String StatisticsSummaryTable_10 = "StatisticsSummaryTable.10";
  public static final String SqlCursor_0 = "SqlCursor.0";
  public static final String SqlCursorRenderer_1 = "SqlCursorRenderer.1";
  public static final String SqlCursor_1 = "SqlCursor.1";
  public static final String PLSQLEditorToolbar_1 = "PLSQLEditorToolbar.1";
  public static final String DBTablePrinter_0 = "DBTablePrinter.0";
  public static final String DBTablePrinter_1 = "DBTablePrinter.1";
  public static final String DBTablePrinter_2 = "DBTablePrinter.2";
  public static final String DBTablePrinter_3 = "DBTablePrinter.3";
  public static final String SqlCursor_18 = "SqlCursor.18";
  public static final String SqlTraceTreeModel_3 = "SqlTraceTreeModel.3";
  public static final String WaitSummaryTable_4 = "WaitSummaryTable.4";
  public static final String SqlTraceTreeModel_2 = "SqlTraceTreeModel.2";
  public static final String WaitSummaryTable_3 = "WaitSummaryTable.3";
  public static final String SqlTraceTreeModel_5 = "SqlTraceTreeModel.5";
  public static final String WaitSummaryTable_2 = "WaitSummaryTable.2";
  public static final String SqlTraceTreeModel_4 = "SqlTraceTreeModel.4";
  public static final String WaitSummaryTable_1 = "WaitSummaryTable.1";
  public static final String SqlTraceTreeModel_7 = "SqlTraceTreeModel.7";
  public static final String SqlTraceTreeModel_8 = "SqlTraceTreeModel.8";
  public static final String PLSQLController_0 = "PLSQLController.0";
  public static final String SqlTraceTreeModel_1 = "SqlTraceTreeModel.1";
  /**
   * Same pattern as EXTENSION_NAME: the value equals the constant's name.
   */
  public static final String EXTENSION_OWNER = "EXTENSION_OWNER";
  
  /**
   * Fully qualified bundle name, the same string the constructor passes to the superclass; if the
   * bundle moves, both must change together.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.TuningResources";
  /**
   * Built once during class initialization; every static accessor goes through it, so there is one
   * MessagesBase binding for this bundle.
   */
  private static final TuningResources INSTANCE = new TuningResources();
  
  /**
   * Passes this class's own loader with the bundle name, tying resource lookup to the loader that
   * loaded TuningResources.
   */
  private TuningResources()
  {
    super("oracle.dbtools.raptor.TuningResources", TuningResources.class.getClassLoader());
  }
  
  /**
   * Exposes the bundle held by the superclass, for callers that need raw access instead of the
   * keyed helpers.
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }
  
  /**
   * Delegates to the inherited lookup; what comes back for an unknown key is decided by
   * MessagesBase.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Alias that calls getString, so both names give the same result for any key.
   */
  public static String get(String key)
  {
    return getString(key);
  }
  
  /**
   * Image lookup by key, handled by the superclass on the shared instance.
   */
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }
  
  /**
   * Passes the key and args to the superclass's formatting; a call with no extra arguments
   * supplies an empty array, not null.
   */
  public static String format(String key, Object... args)
  {
    return INSTANCE.formatImpl(key, args);
  }
  
  /**
   * Icon lookup by key, delegated like the other accessors.
   */
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }
  
  /**
   * Returns the key's entry as an Integer, as produced by the superclass implementation.
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
