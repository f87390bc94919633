/*
 * Localized text lookup for the SPARQL editor UI, backed by one resource bundle. The public
 * constants are bundle keys, not display text: callers pass them to getString, format and the
 * other static accessors. Each accessor forwards to a single eagerly created instance whose
 * MessagesBase implementation reads the bundle. Because the constructor is private and INSTANCE is
 * built during class initialization, the bundle is bound before any static method can run.
 */
package oracle.dbtools.rdfgraph.sparql;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SPARQLArb extends MessagesBase {

  /**
   * Most keys follow the pattern ClassName.KEY, naming the UI class that shows the text; each
   * value must match a key in the bundle or the lookup cannot find it.
   */
  public static final String ProgressDialog_CANCEL = "ProgressDialog.CANCEL";

  public static final String InsertRDFTermDialog_INSERT = "InsertRDFTermDialog.INSERT";

  public static final String ContextMenuManager_INSERT_LITERAL___ = "ContextMenuManager.INSERT_LITERAL___";

  public static final String QueryOptionsDialog_DYNAMIC = "QueryOptionsDialog.DYNAMIC";

  public static final String QueryOptionsDialog_TIMEOUT_MS__ = "QueryOptionsDialog.TIMEOUT_MS__";

  public static final String QueryOptionsDialog_SHORTEN_URIS = "QueryOptionsDialog.SHORTEN_URIS";

  public static final String StatementHelp_CONDITIONS = "StatementHelp.CONDITIONS";

  public static final String StatementHelp_STATEMENT_HELP = "StatementHelp.STATEMENT_HELP";

  public static final String QueryOptionsDialog_DYNAMIC_SAMPLING_ = "QueryOptionsDialog.DYNAMIC_SAMPLING_";

  public static final String InsertRDFTermDialog_PREFIX = "InsertRDFTermDialog.PREFIX";

  /**
   * Keys without a class prefix, like this one and the MODEL_S, RULEBASE_S and ACTION_ constants,
   * are not tied to a single dialog.
   */
  public static final String RUN_QUERY = "RUN_QUERY";

  public static final String QueryOptionsDialog_QUERY_OPTIONS = "QueryOptionsDialog.QUERY_OPTIONS";

  public static final String ACTION_SET_MODELS = "ACTION_SET_MODELS";

  public static final String UpdateThreadDialog_SPARQL_UPDATE = "UpdateThreadDialog.SPARQL_UPDATE";

  public static final String QueryOptionsDialog_MATCH_MODEL = "QueryOptionsDialog.MATCH_MODEL";

  public static final String UpdateThreadDialog_TASK_MESSAGE = "UpdateThreadDialog.TASK_MESSAGE";

  public static final String RULEBASE_S = "RULEBASE_S";

  public static final String ContextMenuManager_TRIPLES_BLOCK = "ContextMenuManager.TRIPLES_BLOCK";

  public static final String StatementHelp_MATH = "StatementHelp.MATH";

  public static final String StatementHelp_DATE___TIME = "StatementHelp.DATE___TIME";

  public static final String DescribeTermSPARQL_DESCRIBE_RDF_TERM =
    "DescribeTermSPARQL.DESCRIBE_RDF_TERM";

  public static final String QueryOptionsDialog_TIMEOUT = "QueryOptionsDialog.TIMEOUT";

  public static final String QueryOptionsDialog_PARALLEL_ = "QueryOptionsDialog.PARALLEL_";

  public static final String StatementHelp_STRING = "StatementHelp.STRING";

  public static final String StatementHelp_HASH = "StatementHelp.HASH";

  public static final String MODEL_S = "MODEL_S";

  public static final String ContextMenuManager_INSERT_LITERAL = "ContextMenuManager.INSERT_LITERAL";

  public static final String InsertRDFTermDialog_LITERAL = "InsertRDFTermDialog.LITERAL";

  public static final String QueryOptionsDialog_MATCH_OPTIONS = "QueryOptionsDialog.MATCH_OPTIONS";

  public static final String ACTION_SET_RULEBASES = "ACTION_SET_RULEBASES";

  public static final String InsertRDFTermDialog_CANCEL = "InsertRDFTermDialog.CANCEL";

  public static final String ProgressDialog_TITLE = "ProgressDialog.TITLE";

  public static final String ContextMenuManager_STATEMENT_HELP = "ContextMenuManager.STATEMENT_HELP";

  public static final String ContextMenuManager_QUERY_OPTIONS = "ContextMenuManager.QUERY_OPTIONS";

  /**
   * Base name of the bundle; it equals this class's fully qualified name, so the properties files
   * sit in the same package.
   */
  private static final String BUNDLE_NAME =
    "oracle.dbtools.rdfgraph.sparql.SPARQLArb"; //$NON-NLS-1$
  /**
   * Sole instance, shared by every static accessor below.
   */
  private static final SPARQLArb INSTANCE = new SPARQLArb();

  private SPARQLArb() {
    // This class's own loader is used, so the bundle is found on the same classpath as the
    // plugin's classes.
    super(BUNDLE_NAME, SPARQLArb.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return (INSTANCE.getResourceBundle());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Short alias that returns exactly what getString returns.
   */
  public static String get(String key) {
    return getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Looks up the key and fills its placeholders with msgArgs in order.
   */
  public static String format(String key, Object... msgArgs) {
    return INSTANCE.formatImpl(key, msgArgs);
  }

  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
