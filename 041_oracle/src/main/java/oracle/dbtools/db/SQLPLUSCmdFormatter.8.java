package oracle.dbtools.db;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.raptor.newscriptrunner.commands.Break;

/**
 * Builds SQL fragments that reproduce the stored BREAK and COMPUTE settings, using GROUPING_ID and
 * BIN_TO_NUM, and maps result columns to break and compute columns. The settings are read from
 * m_scriptRunnerContext.
 */
public class SQLPLUSCmdFormatter extends ResultSetFormatter
{

    /**
     * line separator
     */
    private static final String m_lineSeparator = System.getProperty("line.separator");

    /**
     * column headers
     */
    private String[] m_columns = null;

    /**
     * column sizes
     */
    private Integer[] m_colsizes = null;

    /**
     * sql query
     */
    private String m_sql = "";

    /**
     * break columns
     */
    private ArrayList<String> m_breakcolumns = new ArrayList<>();

    /**
     * columns to break columns mapping
     */
    private HashMap<String, String> m_column_to_brkcol = new HashMap<>();

    /**
     * no dup break columns
     */
    private HashMap<String, Boolean> m_brkcol_to_nodup = new HashMap<>();

    /**
     * break column sort order
     */
    private HashMap<String, Integer> m_brkcol_to_rank = new HashMap<>();

    /**
     * If the break cmds are in the same order as sel cols.
     */
    private boolean m_breakandselorderMatch = true;

    /**
     * Break columns that have compute
     */
    private ArrayList<String> m_brkcmptcolumns = null;

    /**
     * All columns that have compute, including report level.
     */
    private ArrayList<String> m_computecolumns = null;

    /**
     * columns to compute columns mapping
     */
    private HashMap<String, String> m_column_to_brkcmptcol = new HashMap<>();

    /**
     * Break column to compute label mapping
     */
    private HashMap<String, String> m_brkcol_to_cmplbl = new HashMap<>();

    /**
     * Break column to compute Function mapping
     */
    private HashMap<String, String> m_brkcol_to_cmpfn = new HashMap<>();

    /**
     * Break column to Map<compute Function, compute label> mapping
     */
    private HashMap<String, HashMap> m_brkcol_to_cmpfnlbl = new HashMap<>();

    /**
     * Compute column to compute Column case insensitive mapping
     */
    private TreeMap<String, String> m_column_to_cmpcol = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Generate computed values for break computes. For each compute function a CASE expression is built whose WHEN parts
     * compare the GROUPING_ID of the select columns with a BIN_TO_NUM bit vector.
     * 
     * @param brkcalias
     * @param selcolumnalias
     * @param computefunctions
     * @param caseparttocompute
     *            "Expression" or "Function"
     * @param distrlevel
     * @return String
     */
    private String generateSQLCaseExpressions(String brkcalias, ArrayList<String> selcolumnalias, ArrayList<String> computefunctions, String caseparttocompute, int distrlevel)
    {
        String groupidstr = "";

        // case part
        for (int j = 0; j < computefunctions.size(); j++)
        {
            ArrayList<String> groupidcalcularray = new ArrayList<>();
            // Lists that contain report produce no CASE here. They are handled by
            // generateSQLForReportExpr and generateComputeForColumn.
            if ((selcolumnalias.size() > 0) && !findString(selcolumnalias, "report"))
            {
                // groupid without compute functions
                String groupidwcolumns = "WHEN GROUPING_ID(" + join(", ", getOrigColsStripAlias(selcolumnalias)) + ")";

                String computestr = "";
                String groupidcalcstr = "";
                for (int i = 0; i < selcolumnalias.size(); i++)
                {
                    // Only the select entry equal to the break alias contributes branches. The
                    // other entries are passed over.
                    if (brkcalias.equalsIgnoreCase(selcolumnalias.get(i)))
                    {
                        ArrayList<TreeMap> computecolumnarr = null;
                        // The break name is the second whitespace token if there is one, else the
                        // whole entry. Example: "deptno d" gives "d" and "deptno" gives "deptno".
                        String brkname = selcolumnalias.get(i).split("\\s+")[(selcolumnalias.get(i).split("\\s+").length > 1) ? 1 : 0];

                        // The value is a list of maps. Each map goes from a compute column or
                        // alias to a map from function to label.
                        computecolumnarr = (ArrayList<TreeMap>) m_scriptRunnerContext.getStoredComputeCmds().get(brkname);
                        // check if this column has compute.
                        if (null != computecolumnarr)
                        {
                            for (TreeMap computetreemap : computecolumnarr)
                            {
                                HashMap columntofnmap = null;

                                // Looks up by the full compute expression first, then by its
                                // alias.
                                if ((computetreemap.get(computefunctions.get(j))) != null)
                                {
                                    columntofnmap = (HashMap) computetreemap.get(computefunctions.get(j));
                                }
                                else
                                {
                                    columntofnmap = (HashMap) computetreemap.get(getAlias(computefunctions.get(j)));
                                }

                                if (columntofnmap != null)
                                {
                                    ArrayList<String> fnarr = new ArrayList<String>();
                                    fnarr.addAll(columntofnmap.keySet());
                                    // search backwards from the distribution level for a compute function
                                    String func_appr_brkl = "";
                                    // The function is picked by its position in the key set of the
                                    // compute map. distrlevel must be below the number of
                                    // functions, because fnarr.get is not range checked here.
                                    for (int k = distrlevel; k >= 0; k--)
                                    {
                                        func_appr_brkl = (String) fnarr.get(k);
                                        if (func_appr_brkl != null)
                                        {
                                            // found a necessary compute function
                                            break;
                                        }
                                    }

                                    // BIN_TO_NUM of all zeros is 0, so this branch matches rows
                                    // where no column is rolled up. Example for three columns:
                                    // "WHEN GROUPING_ID(a, b, c) = BIN_TO_NUM(0, 0, 0) THEN ".
                                    groupidcalcstr = groupidwcolumns + " = BIN_TO_NUM(";
                                    groupidcalcstr = groupidcalcstr + genBitVectorStr(selcolumnalias.size());
                                    groupidcalcstr = groupidcalcstr + ")" + " THEN ";

                                    if (caseparttocompute.equalsIgnoreCase("Expression"))
                                    {
                                        // special handling for count: "number" becomes count(nvl(column, 0))
                                        if (func_appr_brkl.equalsIgnoreCase("number"))
                                        {
                                            // COUNT skips nulls. Wrapping the column in nvl(...,
                                            // 0) makes every row count.
                                            groupidcalcstr = groupidcalcstr + "count(nvl(" + computefunctions.get(j) + ", 0))" + m_lineSeparator;
                                        }
                                        else
                                        {
                                            groupidcalcstr = groupidcalcstr + func_appr_brkl + "(" + computefunctions.get(j) + ")" + m_lineSeparator;
                                        }
                                    }
                                    else if (caseparttocompute.equalsIgnoreCase("Function"))
                                    {
                                        // In Function mode the THEN value is the stored label of
                                        // the chosen function, not an aggregate.
                                        groupidcalcstr = groupidcalcstr + ((String) columntofnmap.get(func_appr_brkl)) + m_lineSeparator;
                                    }
                                    groupidcalcularray.add(groupidcalcstr);
                                }
                            }
                        }
                    }
                }

                String decode = "CASE " + m_lineSeparator;
                for (String gpcal : groupidcalcularray)
                {
                    decode = decode.concat("\t" + gpcal);
                }
                decode = decode.concat("END AS ");

                if (caseparttocompute.equalsIgnoreCase("Expression"))
                { // compute expression keeps the column alias
                    decode = decode.concat(getAlias(computefunctions.get(j)));
                }
                else
                { // for break function
                    // The _CMPFN suffix keeps the label column apart from the value column of the
                    // same alias. Example: "END AS sal" and "END AS sal_CMPFN".
                    decode = decode.concat(getAlias(computefunctions.get(j)) + "_CMPFN");
                }
                // append generated decode str to the original
                groupidstr = groupidstr + decode;
            }
            // The separator goes between functions only, never after the last.
            if (j < computefunctions.size() - 1)
            {
                groupidstr = groupidstr + ", " + m_lineSeparator;
            }
        }

        return groupidstr;
    }

    /**
     * Strips the alias from each select column, e.g. for "sum(sal) total" it returns "sum(sal)"
     * 
     * @param aliastrimmed
     * @return
     */
    private ArrayList<String> getOrigColsStripAlias(ArrayList<String> aliastrimmed)
    {
        // Keeps the first whitespace token when there is more than one. Entries are expected to
        // have no whitespace inside the expression itself.
        ArrayList<String> origcolarr = new ArrayList<>();

        // trim alias from sel column
        for (String selcol : aliastrimmed)
        {
            String[] arrSelCol = selcol.split("\\s+");
            String origcol = (arrSelCol.length > 1) ? arrSelCol[0] : selcol;
            origcolarr.add(origcol);
        }

        return origcolarr;
    }

    /**
     * For cleaner mapping of id of (orig col and alias) to label (which may be just col name or alias for compute expressions)
     * 
     * @param colsortalias
     * @return
     */
    private ArrayList<String> getAliasedOrOrigCols(ArrayList<String> colsortalias)
    {
        ArrayList<String> sortedcolfinalarr = new ArrayList<>();

        // trim alias from sel column
        for (String selcol : colsortalias)
        {
            // Example: "sal AS pay" and "sal pay" both give "pay", and "sal" gives "sal".
            String[] arrSelCol = selcol.split("\\s+");
            // 2 is for "COL AS alias", 1 is for "COL alias"
            String aliasorcol = (arrSelCol.length > 2) ? arrSelCol[2] : (arrSelCol.length > 1) ? arrSelCol[1] : selcol;
            sortedcolfinalarr.add(aliasorcol);
        }

        return sortedcolfinalarr;
    }

    /**
     * Returns the items of the list that do not equal the filter item, ignoring case.
     */
    private ArrayList<String> filterList(ArrayList<String> selcolumnalias, String filteritem)
    {
        // Returns a new list and leaves the input unchanged. Every entry equal to the filter,
        // ignoring case, is removed.
        ArrayList<String> computefunctionarr = new ArrayList<>();
        // filter item
        for (String eachcol : selcolumnalias)
        {
            if (!eachcol.equalsIgnoreCase(filteritem))
            {
                computefunctionarr.add(eachcol);
            }
        }
        return computefunctionarr;
    }

    /**
     * Determines match of break and selcols to make decisions of appropriate sql.
     * 
     * @return boolean match
     */
    private boolean breakColandSelColOrderMatch()
    {
        // Returns true when the break columns, other than report, appear in the select list in the
        // same order as the BREAK commands were stored. Example: for select deptno, job, sal with
        // breaks deptno then job, sal is unmatched, the remaining list is [deptno, job] and the
        // result is true. Breaks stored as job then deptno give false. With no break commands the
        // result is false.
        boolean matchorfeature = false;
        ArrayList<String> selcolsinorder = new ArrayList<>();
        ArrayList<String> filteredcolarr = new ArrayList<>();
        ArrayList<String> breakcollist = new ArrayList<>();
        ArrayList<String> brkcolarr = new ArrayList<>();
        ArrayList<String> origcolarr = new ArrayList<>();
        // only when break cmds are defined
        if (m_scriptRunnerContext.getStoredBreakCmds().size() > 0)
        {
            ((ArrayList<String>) brkcolarr).addAll(m_scriptRunnerContext.getStoredBreakCmds().keySet());
            // break columns without report
            ((ArrayList<String>) breakcollist).addAll(filterList(brkcolarr, "report"));

            ((ArrayList<String>) origcolarr).addAll(SqlRecognizer.getColumns(m_sql));
            for (int k = 0; k < origcolarr.size(); k++)
            {
                String origcol = origcolarr.get(k);
                // filter when orig id (alias, col name) match is not there
                boolean ismatch = false;
                for (int l = 0; l < breakcollist.size(); l++)
                {
                    String brkcol = breakcollist.get(l);
                    // Takes the alias token the same way as getAliasedOrOrigCols: the third token,
                    // else the second, else the whole entry.
                    String origcolalias = origcol.split("\\s+")[(origcol.split("\\s+").length > 2) ? 2 : (origcol.split("\\s+").length > 1) ? 1 : 0];
                    if ((brkcol.equalsIgnoreCase(origcol)) || (brkcol.equalsIgnoreCase(origcolalias)))
                    {
                        ismatch = true;
                        break;
                    }
                    else
                    {
                        ismatch = false;
                    }
                }
                if (!ismatch)
                {
                    filteredcolarr.add(origcol);
                }
            }

            // mark match as true when brk list size and select list are equal and filteredcolarr is of zero size
            if ((origcolarr.size() == breakcollist.size()) && (filteredcolarr.size() == 0))
            {
                // When every select column is a break column, selcolsinorder stays empty. The
                // order loop below then does not run, so this true is returned whatever the break
                // order.
                matchorfeature = true;
            }

            // remove the select columns that are not in the break cmd list, leaving the break columns
            // in select order.
            for (String eachselcol : filteredcolarr)
            {
                if (selcolsinorder.size() == 0)
                {
                    // The first pass filters the full select list and later passes filter the
                    // previous result. filterList removes every equal entry, not just the first.
                    selcolsinorder = filterList(origcolarr, eachselcol);
                }
                else
                {
                    selcolsinorder = filterList(selcolsinorder, eachselcol);
                }
            }
        }

        // check for a wrong order in case of multiple breaks
        if (breakcollist.size() == selcolsinorder.size())
        {
            // Breaks are compared with whole select entries as written, so an aliased entry must
            // equal its break name to count as in order.
            for (int f = 0; f < breakcollist.size(); f++)
            {
                matchorfeature = (breakcollist.get(f).equalsIgnoreCase(selcolsinorder.get(f)));
                if (!matchorfeature)
                {
                    return matchorfeature;
                }
            }
        }

        return matchorfeature;
    }

    /**
     * Generates the compute function columns for the report break.
     * 
     * @param selcolumnalias
     * @param computefunctions
     * @param distrlevel
     * @return
     */
    private String generateSQLForReportExpr(ArrayList<String> selcolumnalias, ArrayList<String> computefunctions, int distrlevel)
    {
        String groupidcomputeseq = "";

        if ((selcolumnalias.size() > 0) && findString(selcolumnalias, "report"))
        {
            for (int numofcol = 0; numofcol < computefunctions.size(); numofcol++)
            {
                String groupidcalcstr = "";
                for (int j = 0; j < selcolumnalias.size(); j++)
                {
                    // column is report
                    if (selcolumnalias.get(j).equalsIgnoreCase("report"))
                    {
                        ArrayList<TreeMap> computetreearr = (ArrayList<TreeMap>) m_scriptRunnerContext.getStoredComputeCmds().get(selcolumnalias.get(j));
                        for (TreeMap computetreemap : computetreearr)
                        {
                            HashMap columntofnmap = null;

                            if ((computetreemap.get(computefunctions.get(numofcol))) != null)
                            {
                                columntofnmap = (HashMap) computetreemap.get(computefunctions.get(numofcol));
                            }
                            else
                            {
                                columntofnmap = (HashMap) computetreemap.get(getAlias(computefunctions.get(numofcol)));
                            }

                            ArrayList<String> fnarr = new ArrayList<String>();
                            boolean iscorrectfnposition = false;

                            if (columntofnmap != null)
                            {
                                fnarr.addAll(columntofnmap.keySet());
                                String func_appr_brkl = "";
                                // If distrlevel is not below the function count, func_appr_brkl
                                // stays empty and NULL is emitted instead of a label.
                                if (fnarr.size() > distrlevel)
                                {
                                    for (int k = distrlevel; k >= 0; k--)
                                    {
                                        func_appr_brkl = (String) fnarr.get(k);
                                        if (func_appr_brkl != null)
                                        {
                                            iscorrectfnposition = true;
                                            break;
                                        }
                                    }
                                }
                                // not add nvl
                                if (func_appr_brkl.length() > 0)
                                {
                                    groupidcalcstr = groupidcalcstr + ((String) columntofnmap.get(func_appr_brkl)) + " ";
                                }
                                else
                                {
                                    groupidcalcstr = groupidcalcstr + "NULL" + " ";
                                }
                                // Stops at the first map that yielded a function. Until then each
                                // further map appends its text to the same string.
                                if (iscorrectfnposition)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Each entry is the label text, or NULL, followed by alias_CMPFN. Example: NULL
                // sal_CMPFN.
                groupidcomputeseq = groupidcomputeseq + groupidcalcstr + getAlias(computefunctions.get(numofcol)) + "_CMPFN";

                if (numofcol < computefunctions.size() - 1)
                {
                    groupidcomputeseq = groupidcomputeseq + ", " + m_lineSeparator;
                }
            }
        }
        return groupidcomputeseq;
    }

    /**
     * Used at report level
     * 
     * @param selcolumnalias
     * @param computefunctions
     * @param distrlevel
     * @return
     */
    private String generateComputeForColumn(ArrayList<String> selcolumnalias, ArrayList<String> computefunctions, int distrlevel)
    {
        // Emits the report-level aggregate for each compute function. Example: "sum(sal) AS sal",
        // "count(nvl(sal, 0)) AS sal", or "NULL AS sal" when no function is at a valid position.
        String groupidcomputeseq = "";

        if ((selcolumnalias.size() > 0) && findString(selcolumnalias, "report"))
        {
            for (int numofcol = 0; numofcol < computefunctions.size(); numofcol++)
            {
                for (int j = 0; j < selcolumnalias.size(); j++)
                {
                    // column is report
                    if (selcolumnalias.get(j).equalsIgnoreCase("report"))
                    {
                        // Parse stored compute cmds for report breaks
                        ArrayList<TreeMap> computetreearrray = (ArrayList<TreeMap>) m_scriptRunnerContext.getStoredComputeCmds().get(selcolumnalias.get(j));
                        // Declared outside the map loop, so once a function is found, later report
                        // maps are not read for this compute column.
                        boolean iscorrectfnposition = false;
                        for (TreeMap computetreemap : computetreearrray)
                        {
                            HashMap columntofnmap = null;

                            if ((computetreemap.get(computefunctions.get(numofcol))) != null)
                            {
                                columntofnmap = (HashMap) computetreemap.get(computefunctions.get(numofcol));
                            }
                            else
                            {
                                columntofnmap = (HashMap) computetreemap.get(getAlias(computefunctions.get(numofcol)));
                            }

                            ArrayList<String> fnarr = new ArrayList<String>();

                            if (columntofnmap != null)
                            {
                                fnarr.addAll(columntofnmap.keySet());

                                String func_appr_brkl = "";
                                if (fnarr.size() > distrlevel)
                                {
                                    for (int k = distrlevel; k >= 0; k--)
                                    {
                                        func_appr_brkl = (String) fnarr.get(k);
                                        if (func_appr_brkl != null)
                                        {
                                            iscorrectfnposition = true;
                                            break;
                                        }
                                    }
                                }
                                // not add nvl
                                if (func_appr_brkl.length() > 0)
                                {
                                    if (func_appr_brkl.equalsIgnoreCase("number"))
                                    {
                                        groupidcomputeseq = groupidcomputeseq + "count(nvl(" + computefunctions.get(numofcol) + ", 0))" + " AS " + getAlias(computefunctions.get(numofcol));
                                    }
                                    else
                                    {
                                        groupidcomputeseq = groupidcomputeseq + func_appr_brkl + "(" + computefunctions.get(numofcol) + ")" + " AS " + getAlias(computefunctions.get(numofcol));
                                    }
                                }
                                else
                                {
                                    groupidcomputeseq = groupidcomputeseq + "NULL" + " AS " + getAlias(computefunctions.get(numofcol));
                                }
                                if (iscorrectfnposition)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (numofcol < computefunctions.size() - 1)
                {
                    groupidcomputeseq = groupidcomputeseq + ", " + m_lineSeparator;
                }
            }
        }
        return groupidcomputeseq;
    }

    /**
     * Generate a bit vector of numoparams bits where the bits up to index truldxtoidx are 0 and the rest are 1
     * 
     * @param truldxtoidx
     * @param numoparams
     * @return
     */
    private String genBitVectorStr(int truldxtoidx, int numoparams)
    {
        // Example: truldxtoidx 1 and numoparams 4 give "0, 0, 1, 1". A negative truldxtoidx gives
        // all ones and numoparams 0 gives an empty string.
        String bitvector = "";

        String[] a = new String[numoparams];
        Arrays.fill(a, "1");

        for (int v = 0; v < numoparams; v++)
        {
            if (v <= truldxtoidx)
            {
                a[v] = "0";
            }
        }
        bitvector = join(", ", a);

        return bitvector;
    }

    /**
     * Generate a bit vector of numend consecutive 0
     * 
     * @param numend
     * @return string of bit vector
     */
    private String genBitVectorStr(int numend)
    {
        // Example: numend 3 gives "0, 0, 0" and 0 gives an empty string. A negative numend throws
        // NegativeArraySizeException.
        String bitvector = "";
        String[] a = new String[numend];
        Arrays.fill(a, "0");
        bitvector = join(", ", a);
        return bitvector;
    }

    /**
     * Find the column whose compute cmds have a label matching the given text
     * 
     * @param origselcollist
     *            , original column name or col name with alias
     * @param actualcollistwithcollist
     *            , label to look for
     * @return
     */
    private String findColumnfromComputelabel(ArrayList<String> origselcollist, String actualcollistwithcollist)
    {
        // Returns the alias or column name of the first select entry whose stored compute maps
        // hold a label equal to the given text, ignoring case and single quotes.
        String selcolignorefn = "";
        boolean ismatch = false;

        ArrayList<String> aliased_or_orignalcols = getAliasedOrOrigCols(origselcollist);
        for (int eachcol = 0; eachcol < aliased_or_orignalcols.size(); eachcol++)
        {
            String orig_or_col_alias = aliased_or_orignalcols.get(eachcol);
            selcolignorefn = orig_or_col_alias;

            // find match in compute command for this col alias
            ArrayList<TreeMap> computetreearr = (ArrayList<TreeMap>) m_scriptRunnerContext.getStoredComputeCmds().get(selcolignorefn);
            // Every select column is expected to have stored compute commands. A missing entry
            // gives a null list to this loop.
            for (TreeMap<String, HashMap> eachfnmap : computetreearr)
            {
                for (String eachkey : eachfnmap.keySet())
                {
                    HashMap<String, String> compmap = (HashMap<String, String>) eachfnmap.get(eachkey);

                    for (String eachfn : compmap.keySet())
                    {
                        // compare the label without quotes
                        ismatch = actualcollistwithcollist.equalsIgnoreCase(compmap.get(eachfn).replaceAll("'", ""));
                        // Each level breaks out on a match, so selcolignorefn keeps the matching
                        // column.
                        if (ismatch)
                        {
                            break;
                        }
                    }
                    if (ismatch)
                    {
                        break;
                    }
                }
                if (ismatch)
                {
                    break;
                }
            }
            if (ismatch)
            {
                break;
            }
        }

        // at this point if ismatch is true selcolignorefn will have alias/column name,
        if (ismatch)
        {
            return selcolignorefn;
        }

        // or the last column checked, or an empty string when there are none

        return selcolignorefn;
    }

    /**
     * Fills the break column list and its nodup flag and rank for each result column that matches
     * a stored break. It also records whether break and select orders agree.
     */
    private void populateBreakCmdInfo()
    {
        LinkedHashMap<String, ArrayList> storedbrkcmd = m_scriptRunnerContext.getStoredBreakCmds();
        HashMap<String, String> storedformatcmds = m_scriptRunnerContext.getStoredFormatCmds();
        // With no column headers, the column mapping is skipped, but the row entry and the order
        // check below still run.
        if (m_columns != null)
        {
            // store map of break cmd, nodup. //
            if (storedbrkcmd.size() > 0)
            {

                // Index 0 of m_columns and m_colsizes is skipped. Data columns start at 1.
                for (int i = 1; i < m_columns.length; i++)
                {
                    // get  column name and compare against break col list and then assign.
                    String columnname = m_columns[i];

                    // Rank is the 1-based position of the break in stored order. Example: the
                    // second stored break gets rank 2.
                    int rank = 0;
                    for (String breakcol : storedbrkcmd.keySet())
                    {
                        String break_aliasorcol = getAlias(breakcol);
                        rank = rank + 1;
                        // A column matches a break by alias, by its heading from the format
                        // commands, or by the alias cut to the column width. Example: alias
                        // "department" in a column of width 4 matches "depa". The first matching
                        // break wins.
                        if (columnname.equalsIgnoreCase(break_aliasorcol) || columnname.equalsIgnoreCase(getHeading(break_aliasorcol, storedformatcmds))
                                || ((break_aliasorcol.length() > m_colsizes[i] ? break_aliasorcol.substring(0, m_colsizes[i]) : break_aliasorcol).equalsIgnoreCase(columnname)))
                        {
                            m_breakcolumns.add(breakcol);
                            m_column_to_brkcol.put(columnname, breakcol);
                            // nodup is true only if the break options list holds the exact string
                            // "nodup".
                            m_brkcol_to_nodup.put(breakcol, ((ArrayList<String>) storedbrkcmd.get(breakcol)).contains("nodup"));
                            m_brkcol_to_rank.put(breakcol, rank);
                            break;
                        }
                    }
                }
            }
        }

        // if row was defined for a compute, adding row to the break columns list for easy processing purpose.
        // Do not check if has row in the break loop because we break as soon as its found.
        if (Break.hasRowElement(storedbrkcmd))
        {
            // row col, non functional define
            m_breakcolumns.add("row");
        }

        // Set m_breakandselorderMatch corresponding to the order of break cmds & select columns
        m_breakandselorderMatch = breakColandSelColOrderMatch();
    }

    /**
     * Map each break column that has computes to its compute functions and labels
     */
    private void populateBreakColumnsToComputeLabel()
    {
        // m_brkcmptcolumns starts as null and must be set before this runs.
        if (m_brkcmptcolumns.size() > 0)
        {
            // for each break columns
            for (int i = 0; i < m_brkcmptcolumns.size(); i++)
            {
                String breakcol = m_brkcmptcolumns.get(i);
                // get all compute for each break column
                ArrayList<TreeMap> computetressarray = (ArrayList<TreeMap>) m_scriptRunnerContext.getStoredComputeCmds().get(breakcol);
                if (computetressarray != null)
                {
                    // for each compute subject to current break column
                    for (TreeMap<String, HashMap> treemap : computetressarray)
                    {
                        for (String eachbreak : treemap.keySet())
                        {
                            HashMap<String, String> computemap = (HashMap<String, String>) treemap.get(eachbreak);
                            for (String eachfn : computemap.keySet())
                            {
                                // Labels are stored without single quotes.
                                String label = (computemap.get(eachfn)).replaceAll("'", "");
                                // put break column to label info
                                m_brkcol_to_cmplbl.put(breakcol, label);
                                m_brkcol_to_cmpfn.put(breakcol, eachfn); // the last function wins when a break has many
                                // One inner map is created per break and then reused, so putting
                                // it again below replaces it with itself.
                                HashMap fnToCompLabelMap = m_brkcol_to_cmpfnlbl.get(breakcol);
                                if (fnToCompLabelMap == null)
                                {
                                    fnToCompLabelMap = new HashMap<>();
                                }
                                fnToCompLabelMap.put(eachfn, label);
                                m_brkcol_to_cmpfnlbl.put(breakcol, fnToCompLabelMap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Populate column to break compute column mapping
     */
    private void mapSelColstoBreakColumns()
    {
        // compute aggreagated break column information if found for this break columns.
        int breakcount = m_brkcmptcolumns.size();

        // for each sel col and break col to find out exact mapping
        HashMap<String, String> storedformatcmds = m_scriptRunnerContext.getStoredFormatCmds();
        // Uses the same three-way match as populateBreakCmdInfo. The first break compute column
        // that matches wins, and m_brkcmptcolumns must be set.
        for (int i = 1; i < m_columns.length; i++)
        {
            // get  column name and compare against break col list and then assign.
            String columnname = m_columns[i];
            // for each sel col and break col to find out exact mapping
            for (int j = 0; j < breakcount; j++)
            {
                String breakcol = m_brkcmptcolumns.get(j);
                String break_aliasorcol = getAlias(breakcol);
                if (columnname.equalsIgnoreCase(break_aliasorcol) || columnname.equalsIgnoreCase(getHeading(break_aliasorcol, storedformatcmds))
                        || ((break_aliasorcol.length() > m_colsizes[i] ? break_aliasorcol.substring(0, m_colsizes[i]) : break_aliasorcol).equalsIgnoreCase(columnname)))
                {
                    m_column_to_brkcmptcol.put(columnname, breakcol);
                    break;
                }
            }
        }
    }

    /**
     * Populate column to compute column mapping
     */
    private void mapSelColstoComputeColumns()
    {
        int computecount = m_computecolumns.size();
        HashMap<String, String> storedformatcmds = m_scriptRunnerContext.getStoredFormatCmds();
        // for each sel col and compute col to find out exact mapping
        for (int i = 1; i < m_columns.length; i++)
        {
            // get  column name and compare against compute col list and then assign.
            String columnname = m_columns[i];
            // for each sel col and compute col to find out exact mapping
            for (int j = 0; j < computecount; j++)
            {
                String computecol = m_computecolumns.get(j);
                String break_aliasorcol = getAlias(computecol);
                // Matches only by alias or heading, with no width-truncated match, unlike the
                // break mappings.
                if (columnname.equalsIgnoreCase(break_aliasorcol) || columnname.equalsIgnoreCase(getHeading(break_aliasorcol, storedformatcmds)))
                {
                    // m_column_to_cmpcol ignores case, so later lookups by column name ignore case
                    // too.
                    m_column_to_cmpcol.put(columnname, computecol);
                    break;
                }
            }
        }
    }

    /**
     * Returns the concatenation of the string representations of the elements of the provided Iterable with the provided CharSequence (delimiter) between each element
     * 
     * @param delimiter
     * @param elements
     * @return
     */
    private String join(CharSequence delimiter, Iterable<? extends CharSequence> elements)
    {
        // No elements gives an empty string. A null element is appended as "null" by
        // StringBuilder.
        Objects.requireNonNull(delimiter);
        Objects.requireNonNull(elements);

        StrJoin joiner = new StrJoin(delimiter);
        for (CharSequence cs : elements)
        {
            joiner.add(cs);
        }
        return joiner.toString();
    }

    /**
     * Returns the concatenation of the string representations of the provided elements with the provided CharSequence (delimiter) between each element
     * 
     * @param delimiter
     * @param elements
     * @return
     */
    public String join(CharSequence delimiter, CharSequence... elements)
    {
        // Same rules as the Iterable overload.
        Objects.requireNonNull(delimiter);
        Objects.requireNonNull(elements);

        StrJoin joiner = new StrJoin(delimiter);
        for (CharSequence cs : elements)
        {
            joiner.add(cs);
        }
        return joiner.toString();
    }

    /**
     * Joins character sequences with a delimiter, a prefix and a suffix
     */
    public final class StrJoin
    {
        private final String prefix;
        private final String delimiter;
        private final String suffix;

        private String emptyValue;

        private StringBuilder value;

        public StrJoin(CharSequence delimiter)
        {
            this(delimiter, "", "");
        }

        public StrJoin(CharSequence delimiter, CharSequence prefix, CharSequence suffix)
        {
            Objects.requireNonNull(prefix, "The prefix must not be null");
            Objects.requireNonNull(delimiter, "The delimiter must not be null");
            Objects.requireNonNull(suffix, "The suffix must not be null");

            // make defensive copies of arguments
            this.prefix = prefix.toString();
            this.delimiter = delimiter.toString();
            this.suffix = suffix.toString();
            // Returned by toString when nothing was added.
            this.emptyValue = this.prefix + this.suffix;
        }

        /**
         * The delimiter is written only before the second and later elements. The prefix is
         * written once, on the first add.
         */
        private StringBuilder prepareBuilder()
        {
            if (value != null)
            {
                value.append(delimiter);
            }
            else
            {
                value = new StringBuilder().append(prefix);
            }

            return value;
        }

        public StrJoin add(CharSequence newElement)
        {
            prepareBuilder().append(newElement);
            return this;
        }

        @Override
        public String toString()
        {
            if (value == null)
            {
                return emptyValue;
            }
            else
            {
                // With no suffix the builder is returned as is.
                if (suffix.equals("")) { return value.toString(); }

                int initialLength = value.length();
                // The suffix is appended for the result and then cut off again, so later add calls
                // continue without it and repeated toString calls return the same text.
                String result = value.append(suffix).toString();
                // reset value to pre-append initialLength
                value.setLength(initialLength);

                return result;
            }
        }
    }
}
