/*
 * Handles the COMPUTE command. A bare COMPUTE keyword lists the computes stored in the
 * ScriptRunnerContext. A full command of the form functions with labels, then OF columns, then ON
 * report items, is checked against the regular expressions below and stored. For a matching
 * statement, handleEvent splits out the function text, the OF columns and the ON items, calls
 * processFunction once per ON/OF pair to build a column-to-function-to-label map, and hands that
 * map to storeCompute. A statement that fails the full pattern is stripped piece by piece to
 * choose an error message. The static sort methods order stored computes by a fixed function
 * sequence, using the name table that handleEvent fills, so they need at least one parse first.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** 
 * For all contract documentation, see CommandListener
 */
public class Compute extends CommandListener
{
  /**
   * Appended to every line written to the context.
   */
  private static final String m_lineSeparator = System.getProperty("line.separator");
  // order in which compute functions are listed
  private static final List<String> m_cmptFuncSequence = Arrays.asList("AVG", "COUNT", "MINIMUM", "MAXIMUM", "NUMBER", "SUM", "STD", "VARIANCE");
  
  /* pattern strings for the parts of the compute command */
  private static final String COMPUTE = "\\b(?i:comp(?:|u|ut|ute))\\b";
  /**
   * Each function may be written as any prefix the alternation lists, such as cou or count, or min
   * through minimum; the word boundaries stop it matching inside a longer word such as summary.
   */
  private static final String FUNCTION = "\\b(?i:avg|cou(?:|nt)|min(?:|i|im|imu|imum)|max(?:|i|im|imu|imum)|num(?:|b|be|ber)|sum|std|var(?:|i|ia|ian|ianc|iance))\\b";
  /**
   * After the LABEL keyword (lab, labe or label), the second alternative takes up to 166 non-space
   * characters, one optional run of whitespace and more non-space characters, so a label such as
   * 'Grand total' may contain one gap.
   */
  private static final String LABEL = "\\b(?i:lab(?:|e|el))\\b\\s+(?:([\\p{Alnum}&&['\"]]{1,500})|[\\p{Graph}]{1,166}([\\p{Space}]{1,166})?[\\p{Graph}]{1,166})";
  private static final String OF = "\\b(?i:of)\\b";
  /**
   * One OF column, matched lazily up to the next word boundary and refused when it starts with
   * report, row, on or of, so the column list stops where the ON clause begins.
   */
  private static final String CMPT_ELEMENT = "((\\s+)?(\\b(?!(?:(?i:report)|(?i:row)|(?i:on)|(?i:of))\\b)(.+?)\\b))";
  /**
   * One function with an optional label and an optional trailing '-' continuation mark.
   */
  private static final String FUNC_EXPR = "(" + FUNCTION + "(\\s+)?(" + LABEL + "(\\s+(\\-(\\s+)?)?)?)?)";
  private static final String CMPT_EXPR = FUNC_EXPR + "+(\\s+)?" + OF + "\\s+" + CMPT_ELEMENT + "+"; 
  /**
   * Has no word boundaries, so replaceFirst(ON) removes the first 'on', 'by' or 'across' found
   * anywhere in the text.
   */
  private static final String ON = "(?i:(?:on|by|across))";
  /**
   * One ON item: the word report or row, or any run of non-space characters not starting with
   * report, row or on.
   */
  private static final String REPORT_ELEMENT = "((\\s+)?\\b(?:(?i:report)|(?i:row)|(?!(?i:report)|(?i:row)|(?i:on))[\\p{Graph}]+)\\b)";
  private static final String REPORT_EXPR = "(" + ON + "\\s+" + REPORT_ELEMENT + "+)";

  /**
   * handleEvent requires the whole trimmed statement to match this pattern.
   */
  private static final String CMD = COMPUTE + "\\s+" + CMPT_EXPR + "\\s+" + REPORT_EXPR;

  /**
   * Set from the context on each handleEvent call. It maps each ON item to a list of maps, and
   * each of those maps an OF column to its function names and quoted labels. storeCompute writes
   * through it, so it must be set before storeCompute runs.
   */
  TreeMap<String, ArrayList<TreeMap<String, HashMap<String, String>>>> m_storedComputecmds = null;
  
  // a list of mapped oracle db server functions to compute functions
  private static final HashMap<String, String> m_orafunc_to_compfunc = new HashMap<String, String>();
  
  /**
   * Either lists the stored computes or parses and stores a new one; every path returns false.
   */
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
  {
    String stmt = cmd.getSql().trim();
    List<String> params = new ArrayList<String>();
    TreeMap<String, ArrayList<TreeMap<String, HashMap<String, String>>>> hash = ctx.getStoredComputeCmds();
    m_storedComputecmds = hash;
    // Only a bare keyword such as comp or COMPUTE, with nothing after it, lists the stored
    // computes.
    if (stmt.matches(COMPUTE))
    {
       if (hash.size() > 0)
       {
          // Each stored map is written as one line, for example COMPUTE sum LABEL 'sum' OF sal ON
          // deptno.
          for(String rptCol_Alias_name : hash.keySet()) {
             String outline = "COMPUTE ";
             String tailstring = " ON " + rptCol_Alias_name ;
             ArrayList<TreeMap<String, HashMap<String, String>>> lst_or_arr = hash.get(rptCol_Alias_name);
             String cmputefunc_string = "";
             for (TreeMap<String, HashMap<String, String>> ofmap: lst_or_arr) {
                Iterator<String> itroffmap_it = ofmap.keySet().iterator();
                while (itroffmap_it.hasNext()) {
                   // Reset for each OF column; a map built by processFunction holds exactly one
                   // column, so each line carries one OF clause.
                   cmputefunc_string = "";
                   String ofcol = itroffmap_it.next();
                   String ofasppend = " OF " + ofcol;
                   HashMap<String, String> compute_map = ofmap.get(ofcol);
                   Iterator<String> cmpfuncit = compute_map.keySet().iterator();
                   while (cmpfuncit.hasNext()) {
                      String cmpfuncfulnm = cmpfuncit.next();
                      String lblval = compute_map.get(cmpfuncfulnm);
                      // Functions come out in the map's iteration order, which is sequence order
                      // only after sortFunctions has run; the OF clause follows the last function.
                      cmputefunc_string += cmpfuncfulnm + " LABEL " + lblval + (cmpfuncit.hasNext() ? " ": ""); 
                      
                      if (!cmpfuncit.hasNext())  { cmputefunc_string += ofasppend;} 
                   }   
                }
                // one line per stored compute
                ctx.write(outline + cmputefunc_string + tailstring + m_lineSeparator);
             }
          }
       }
       else {
          ctx.write(Messages.getString("NOCOMPUTES") + m_lineSeparator);
       }
    }
    else
    {
       
       /*
        * e.g compute avg  label 'average' maximum label ma & 
        */
      Pattern p4 = Pattern.compile(CMD);
      Matcher m4 = p4.matcher(stmt);
       
      // build up the oracle server functions/computes pattern mappings 
      m_orafunc_to_compfunc.put("AVG", "AVG");
      m_orafunc_to_compfunc.put("COUNT", "COUNT");
      m_orafunc_to_compfunc.put("MIN", "MINIMUM");
      m_orafunc_to_compfunc.put("MAX", "MAXIMUM");
      m_orafunc_to_compfunc.put("NUMBER", "NUMBER");
      m_orafunc_to_compfunc.put("SUM", "SUM");
      m_orafunc_to_compfunc.put("STDDEV", "STD");
      m_orafunc_to_compfunc.put("VARIANCE", "VARIANCE");
       
      if (m4.matches())
      {
        // Worked example for 'compute sum of sal on deptno': this leaves 'sum of sal on deptno'.
        // Removing the CMPT_EXPR match and then ON gives treportalias 'deptno'.
        String fstrippted_stmt = stmt.replaceFirst(COMPUTE + "\\s+", "");
        String treportalias = fstrippted_stmt.replaceFirst(CMPT_EXPR, "").trim().replaceFirst(ON, "").trim();
        Pattern p_report = Pattern.compile(REPORT_ELEMENT);
        Matcher m_report = p_report.matcher(treportalias);
        
        Pattern p_functcol = Pattern.compile(CMPT_ELEMENT);
        
        // Removes every function and label, then the ON clause, then OF, which leaves the OF
        // columns ('sal' in the example).
        String fn_columnstringlst = fstrippted_stmt.replaceAll(FUNC_EXPR, "").trim().replaceFirst(REPORT_EXPR, "").trim().replaceFirst(OF, "").trim();
        // Removes OF and its columns, then the ON clause, which leaves only the function text
        // ('sum' in the example).
        String create_columnstringlst = fstrippted_stmt.replaceFirst(OF + "\\s+" + CMPT_ELEMENT + "+", "").trim().replaceFirst(REPORT_EXPR, "").trim();
        String[] fn_cmpt_elems_split = treportalias.split("\\s+");
        String[] cmpt_rptcol_split_array = fn_columnstringlst.split("\\s+");
         // Pairs every ON item with every OF column, so 'of x y on a b' stores four entries;
         // processFunction builds a fresh map for each pair.
         for (int counter = 0; counter < fn_cmpt_elems_split.length; counter++){
           String reportraptor_column_name = fn_cmpt_elems_split[counter];
           String find_col_func_lst = null;
            for (int ctr = 0; ctr < cmpt_rptcol_split_array.length; ctr++){
              String funccol = cmpt_rptcol_split_array[ctr];
              TreeMap<String, HashMap<String, String>> funcmap = processFunction(create_columnstringlst, funccol);
              storeCompute(reportraptor_column_name, funccol, funcmap);
            }
        }
        
      }
      else
      {
        //
        // determine what caused the error
        //
        String _stmt = stmt;
        // Pieces are checked and stripped in this order, and the first missing piece decides the
        // message. When every piece is found, no message is written.
        String[] patterns = {COMPUTE, CMPT_EXPR, REPORT_EXPR};
        for (int i = 0; i < patterns.length; i++)
        {
          Pattern p = Pattern.compile(patterns[i]);
          Matcher m = p.matcher(_stmt);
          if (m.find())
          {
            // remove the matched part from the statement
            _stmt = _stmt.replaceAll(patterns[i], "").trim();
          }
          else
          {
            if (patterns[i].equals(CMPT_EXPR))
            {
              //
              // expected a compute function
              //
              p = Pattern.compile(FUNC_EXPR);
              m = p.matcher(_stmt);
              if (!m.find())
              {
                //
                // this is not a compute command
                //
                ctx.write(MessageFormat.format(Messages.getString("CMPT_UNK"), _stmt.split("\\s+")[0]) + m_lineSeparator);
                return false;
              }

              // valid compute. next part expected "of"
              _stmt = _stmt.replaceAll(FUNC_EXPR, "").trim();
              p = Pattern.compile(OF);
              m = p.matcher(_stmt);
              if (!m.find())
              {
                //
                // this is not a compute command
                //
                if (_stmt.length() == 0)
                {
                  ctx.write(Messages.getString("CMPT_MISSING") + m_lineSeparator);
                }
                else
                {
                  ctx.write(MessageFormat.format(Messages.getString("CMPT_UNK"), _stmt.split("\\s+")[0]) + m_lineSeparator);
                }

                return false;
              }
              
              // valid compute. next part expected columns
              _stmt = _stmt.replaceAll(OF, "").trim();
              p = Pattern.compile(CMPT_ELEMENT);
              m = p.matcher(_stmt);
              if (!m.find())
              {
                //
                // expected columns to compute on
                //
                if (_stmt.length() == 0)
                {
                  ctx.write(Messages.getString("CMPT_ON") + m_lineSeparator);
                }
                else
                {
                  ctx.write(Messages.getString("CMPT_COLS") + m_lineSeparator);
                }

                return false;
              }

              // valid compute.
              _stmt = _stmt.replaceAll(CMPT_ELEMENT, "").trim();
            }
            else
            {
              if (patterns[i].equals(REPORT_EXPR))
              {
                //
                // expects on 
                //
                p = Pattern.compile(ON);
                m = p.matcher(_stmt);
                if (!m.find())
                {
                  // expected "on" 
                  ctx.write(Messages.getString("CMPT_ON") + m_lineSeparator);
                  return false;
                }
                else
                {
                  //
                  // remove
                  //
                  _stmt = _stmt.replaceAll(ON, "").trim();
                }
                
                p = Pattern.compile(REPORT_ELEMENT);
                m = p.matcher(_stmt);
                if (!m.find())
                {
                  // expected value
                  ctx.write(Messages.getString("CMPT_COLS") + m_lineSeparator);
                  return false;
                }
                else
                {
                  //
                  // remove value
                  //
                  _stmt = _stmt.replaceAll(REPORT_ELEMENT, "").trim();
                }
              }
            }
          }
        }
      }
      
    }
    return false;
  }

  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
  {
    // No beginEvent logic
  }

  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
  {
    // No endEvent logic
  }
  
  
  
  // == PRIVATE HELPER METHODS
  private void storeCompute(String m_report, String m_compvalue, TreeMap<String, HashMap<String, String>> m_map)
  {
     ArrayList<TreeMap<String, HashMap<String, String>>> list =  m_storedComputecmds.get(m_report);
     if (list != null) {
        for (int i = 0; i < list.size(); ++i) {
            TreeMap<String, HashMap<String, String>>  map = list.get(i);
            if (map.containsKey(m_compvalue)) {
               list.remove(map);
               break;
            }
        }
        list.add(m_map);
     }
     else {
        ArrayList<TreeMap<String, HashMap<String, String>>>  m_list = new ArrayList<TreeMap<String, HashMap<String, String>>>();
        m_list.add(m_map);
        m_storedComputecmds.put(m_report, m_list);
     }
  }
  
  /**
   * Builds {m_cvalue: {function: label}} from each FUNC_EXPR match in m_function. Names are
   * reduced to avg, count, min, max, number, sum, stddev or variance; a repeated function keeps
   * the last label. With no match the column maps to null.
   */
  private TreeMap<String, HashMap<String, String>> processFunction(String m_function, String m_cvalue)
  {
     String comp_fn, lblnme;
     TreeMap<String, HashMap<String, String>> mp_cpmt_map = new TreeMap<String, HashMap<String, String>>(String.CASE_INSENSITIVE_ORDER);
     HashMap<String, String> fun_lb_map = null;
     m_function.split(FUNC_EXPR);
     Pattern p = Pattern.compile(FUNC_EXPR);
     Matcher m = p.matcher(m_function);
     String s_original_computefn = "";
     while (m.find())
     {
        String cpmt_label_exp = m.group().trim();  //e.g sum label 'Sum' 
        comp_fn = cpmt_label_exp.replaceFirst(LABEL + "(\\s+(\\-(\\s+)?)?)?", "").trim(); // "sum"
        // Everything but the function word, untrimmed; it is empty when no label was given, which
        // selects a default label below.
        lblnme = cpmt_label_exp.replaceFirst(FUNCTION, "");
       
      
        if (comp_fn.matches(FUNCTION)) {  // at least match with sum
           if (comp_fn.matches("\\b(?i:avg)\\b")) { // avg
              s_original_computefn = comp_fn;
              comp_fn = "avg";
           } 
           // This is a separate if after the avg check, but an avg name cannot match the later
           // patterns, so at most one branch sets comp_fn.
           if (comp_fn.matches("\\b(?i:cou(?:|nt))\\b")) {
              s_original_computefn = comp_fn;
              comp_fn = "count";
           }
           else if (comp_fn.matches("\\b(?i:min(?:|||i|im|imu|imum))\\b")) {
              s_original_computefn = comp_fn;
              comp_fn = "min";
           }
           else if (comp_fn.matches("\\b(?i:max(?:|||i|im|imu|imum))\\b")) {
              s_original_computefn = comp_fn;
              comp_fn = "max";
           }
           else if (comp_fn.matches("\\b(?i:num(?:|b|be|ber))\\b")) {
              // The default label for number is always 'number', whatever abbreviation was typed.
              s_original_computefn = "number";
              comp_fn = "number";
           }
           else if (comp_fn.matches("\\b(?i:sum)\\b")) {
              s_original_computefn = comp_fn;
              comp_fn = "sum";
           }   
           else if (comp_fn.matches("\\b(?i:std)\\b")) {
              s_original_computefn = comp_fn;
              comp_fn = "stddev";
           }
           else if (comp_fn.matches("\\b(?i:var(?:|i|ia|ian|ianc|iance))\\b")) {
              s_original_computefn = comp_fn;
              comp_fn = "variance";
           }
        }
        
        String s;
        // max, min and stddev get fixed labels. count echoes the abbreviation as typed,
        // lower-cased, so COU gives 'cou'. Any other function uses its reduced name, such as
        // 'avg'.
        if (lblnme.isEmpty()) {
           // use default
           if (comp_fn.equals("max")) {
             s = "'maximum'";
           }
           else if (comp_fn.equals("min")) {
              s = "'minimum'";
           }
           else if (comp_fn.equals("stddev")) {
             s = "'std'";
           }
           else if (comp_fn.equals("count")) {
             s = "'" + s_original_computefn.toLowerCase() + "'";
           }
           else {
            s = "'" + comp_fn.toLowerCase() + "'";
          }
        } else {
           // Drops the function word and the LABEL keyword: 'sum label "Total" -' becomes '"Total"
           // -'.
           String lname = cpmt_label_exp.replaceFirst(FUNCTION, "").trim().replaceFirst("\\b(?i:lab(?:|e|el))\\b\\s+", "");
           //strip out a trailing continuation -
           int trailngdsh = lname.lastIndexOf("-");
           // Removes the dash and the one character before it. In the example the dash is at index
           // 8 of 9, substring(0, 7) leaves '"Total"', and the steps below turn that into 'Total'
           // in single quotes.
           if (trailngdsh > -1 && trailngdsh == lname.length() - 1) {
              lname = lname.substring(0, trailngdsh -1);
           }
           //strip out double quotes
           if (lname.startsWith("\"")) {
              lname = lname.substring(1,lname.length());
           }
           if (lname.endsWith("\"")) {
              lname = lname.substring(0, lname.length() -1);
           }
           
           // check if it already is single quoted
           if (lname.indexOf("'") == -1)
           {
             lname = "'" + lname + "'";
           }
           
           s = lname;
        }
        
        if (fun_lb_map == null) {
     	   fun_lb_map = new HashMap<String, String>();
        } 
        
        fun_lb_map.put(comp_fn, s);
     } 
     
     // The TreeMap's case-insensitive order makes SAL and sal the same column for storeCompute's
     // containsKey check.
     mp_cpmt_map.put(m_cvalue, fun_lb_map);
     return mp_cpmt_map;
  } 
  
    /** 
     * Sorts the list so that the compute function sequence is respected,
     * using the mapping of oracle server functions to compute functions.
     * 
     * @param list - the computes list
     */
    public static void sort(ArrayList<TreeMap<String, HashMap<String, String>>> list)
    {
       Collections.sort(list, new Comparator<TreeMap<String, HashMap<String, String>>>()
       {
          
          public int compare(TreeMap<String, HashMap<String, String>> one, TreeMap<String, HashMap<String, String>> two)
          {
             // more functions... sort by sequence first function
             HashMap<String, String> k00 = one.get(one.keySet().toArray()[0]);
             String orafuncname1 = m_orafunc_to_compfunc.get( ((String) k00.keySet().toArray()[0]).toUpperCase()); 
             HashMap<String, String> k0 = two.get(two.keySet().toArray()[0]);
             String orafuncname2 = m_orafunc_to_compfunc.get( ((String) k0.keySet().toArray()[0]).toUpperCase());
             return Integer.valueOf(m_cmptFuncSequence.indexOf(orafuncname1)).compareTo(m_cmptFuncSequence.indexOf(orafuncname2));
          }
       });
    }

    
    // sort the compute functions on each column
    public static void sortFunctions(ArrayList<TreeMap<String, HashMap<String, String>>> list)
    {
       // Replaces each column's function map with the ordered copy from sort(HashMap), so a later
       // listing prints functions in sequence order.
       for (int i = 0; i < list.size(); i++)
       {
          TreeMap<String, HashMap<String, String>> map = list.get(i);
          for (String k1: map.keySet())
          {
             HashMap<String, String> k11 = map.get(k1);
             k11 = sort(k11);
             map.put(k1, k11);
          }
       }
     }  
     
     
     /**
      * Returns a new LinkedHashMap with the same entries ordered by m_cmptFuncSequence: {sum, avg}
      * becomes avg then sum, at indexes 0 and 5. Collections.sort is stable, so equal indexes keep
      * their HashMap order.
      */
     public static HashMap<String, String> sort(HashMap<String, String> funcs)
     { 
        // sort out the computed function sequence
        List<Object> aList = new LinkedList<Object>(funcs.entrySet());
        Collections.sort(aList, new Comparator<Object>()
        {
           public int compare(Object one, Object two)
           {
              String orafuncname1 = m_orafunc_to_compfunc.get(((Map.Entry<String, String>) one).getKey().toString().toUpperCase()); 
              String orafuncname2 = m_orafunc_to_compfunc.get(((Map.Entry<String, String>) two).getKey().toString().toUpperCase());
              int i1 = m_cmptFuncSequence.indexOf(orafuncname1);
              int i2 = m_cmptFuncSequence.indexOf(orafuncname2);

              return Integer.valueOf(i1).compareTo(i2);
           }
        });
     
        HashMap<String, String> res = new LinkedHashMap<String, String>();
        for (Iterator<Object> iter = aList.iterator(); iter.hasNext();)
        {
           Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
           res.put(entry.getKey(), entry.getValue());
        }
        return res;
     }
}
