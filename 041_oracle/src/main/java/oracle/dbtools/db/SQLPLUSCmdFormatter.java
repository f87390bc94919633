package oracle.dbtools.db;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.BottomTitle;
import oracle.dbtools.raptor.newscriptrunner.commands.TopTitle;

/**
 * Holds SQL*Plus SET, BREAK, COMPUTE and title state used when formatting result sets.
 */
public class SQLPLUSCmdFormatter extends ResultSetFormatter {  

  private HashMap<Integer, Integer> m_nls_formats = new HashMap<Integer, Integer>();
  
  //following variables are used in calculating the display size
  private final static String m_lineSeparator = System.getProperty("line.separator");
  private int m_linesize = -1;
  private int m_pagesize  = -1;
  private String m_scan = "";
  private String m_colsep = "";

  private String m_headsep = "";
  private String m_headsepchar = "";
  
  private String m_heading = "";
  private String m_wrap = "";
  private int m_numwidth =-1;
  private String m_numformat = "";
  private int m_long =-1;
  /** sqlplus set null option, default ''*/
  private String m_null = "";
  
  //sqlplus top and bottom title settings
  private TopTitle m_TopTitle = null;
  private BottomTitle m_BottomTitle = null;
  
  //Current resltset table display header
  private StringBuffer m_header = new StringBuffer();
  private StringBuffer m_headerLine = new StringBuffer(); // used when a BRK happens
  private String[] m_columns = null;
  private String[] m_formattedcols = null;
  private Integer[] m_colsizes = null;
  private int m_delim_lnsize = -1;
  private StringBuffer m_empty_page = null;
  
  private boolean m_foldedrows = false;
  private String m_sql = "";
  private Connection m_conn = null;
  private static final String DONE = "<<DONE>>";

  
  //sqlplus Break specific variables
  private ArrayList<String> m_breakcolumns = new ArrayList<String>();
  /** key is column, value is its break column which may be composite */
  private HashMap<String, String> m_column_to_brkcol = new HashMap<String, String>();
  private HashMap<String,Boolean> m_brkcol_to_nodup = new HashMap<String,Boolean>();
  private HashMap<String,Integer> m_brkcol_to_rank = new HashMap<String,Integer>();
  private boolean m_breakandselorderMatch = true;
  /**
   * Package-private, unlike the other fields, so classes in oracle.dbtools.db can reach it.
   */
  HashMap<Integer,Integer> m_breakcolToSkipLinesForGrp = new HashMap<Integer,Integer>();
  
  //sqlplus compute specific variables
  private ArrayList<String> m_brkcmptcolumns = null;
  private ArrayList<String> m_computecolumns = null;
  /** key is column, value is its compute break column which may be composite */
  private HashMap<String,String> m_column_to_brkcmptcol  = new HashMap<String,String>();
  /** brk column to compute label map */
  private HashMap<String,String> m_brkcol_to_cmplbl  = new HashMap<String,String>();
  private HashMap<String, String> m_brkcol_to_cmpfn = new HashMap<String,String>();
  private HashMap<String, HashMap> m_brkcol_to_cmpfnlbl = new HashMap<String, HashMap>();
  /** key is column with compute function, value is break column */
  private TreeMap<String,String> m_column_to_cmpcol = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
  /** key is concatenated key of break columns, value is break column */
  private HashMap<String, String> m_brkcmpkey_to_col = new HashMap<String, String>();
  private Object[] m_summaryLines = null;
  private HashMap<String,Object[]> m_column_to_summaryLines = new HashMap<String,Object[]>();

  /**
   * Builds its own fresh ScriptRunnerContext, so no settings are shared with any running script.
   */
  public SQLPLUSCmdFormatter() {
    super(new ScriptRunnerContext());
  }

  public SQLPLUSCmdFormatter(ScriptRunnerContext ctx) {
    super(ctx);
  }
}
