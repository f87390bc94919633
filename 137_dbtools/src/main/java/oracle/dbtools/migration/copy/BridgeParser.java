/*
 * Parses a BRIDGE command into one BridgeTableDef per table declaration, plus an optional trailing
 * query. The constructor strips a script-table marker, checks for the BRIDGE keyword and passes
 * the text to processRemainingStmt. That method reads one "target AS (source)mode" declaration,
 * recurses after each comma, and stores whatever follows the last declaration as the query.
 * findMatchingBracket finds the closing bracket of each source block, and indexOfAs finds the AS
 * keyword. The results are complete once the constructor returns and are read through getTableDefs
 * and getQuery.
 */
package oracle.dbtools.migration.copy;

import java.util.ArrayList;

public class BridgeParser {

    public static final String CMD = "BRIDGE";
    /**
     * Filled in declaration order by processRemainingStmt; stays empty if the text does not start
     * with BRIDGE.
     */
    private ArrayList<BridgeTableDef> _tableDefs = new ArrayList<BridgeTableDef>();
    /**
     * Null when nothing but whitespace, ";" or "/" follows the last declaration; BridgeCmd then
     * runs a dummy SELECT instead.
     */
    private String _query = null;
    

    BridgeParser(String sql) 
    {
        //BRIDGE TABLE_X AS (NMS.TABLE(CITY.DOC) where x=1);
        //BRIDGE TABLE_X AS (NMS.TABLE(CITY.DOC) where x=1) AppEND select * from TABLEX
        //BRIDGE TABLE_X AS (NMS.TABLE(CITY.DOC) where x=1) replace select * from TABLEX
        String _sql =  sql.trim(); 
        
        int offset = 0; 
        // The marker is matched case-insensitively, and offset records its length so that the
        // later substring starts past it.
        if (_sql.toUpperCase().startsWith("/*SQLDEV:SCRIPTTABLE*/")) {
            _sql =  _sql.substring("/*SQLDEV:SCRIPTTABLE*/".length()).trim();
            offset = "/*SQLDEV:SCRIPTTABLE*/".length();
        }
        if (_sql.toUpperCase().startsWith(CMD))
        {
            
            //skip the script table preamble, if any
            sql = sql.substring(offset);
            processCMD(sql);
        }
    }

    private void processCMD(String cmd) {

        // idx points just past the first BRIDGE keyword, where the first table declaration begins.
        int idx = cmd.toUpperCase().indexOf(CMD) + CMD.length();
        processRemainingStmt(cmd, idx);

    }

    //create tabledefs for remaining statement
    //recursive
    private void processRemainingStmt(String cmd, int idx)
    {
        String lcmd = cmd.toLowerCase();
        // Each pattern includes the character before AS, so a found index is moved one forward
        // onto the 'a'; the earliest of the four separators wins.
        int as_idx1 = indexOfAs(lcmd, " as", idx); //block or collection
        if (as_idx1 !=-1)
            as_idx1++;
        int as_idx2 = indexOfAs(lcmd, ")as", idx); //block or collection  
        if (as_idx2 !=-1 && (as_idx1 == -1 || as_idx2 < as_idx1)) {
            as_idx1 = as_idx2 + 1; 
        }
        int as_idx3 = indexOfAs(lcmd, "\nas", idx); //block or collection  
        if (as_idx3 !=-1 && (as_idx1 == -1 || as_idx3 < as_idx1)) {
            as_idx1 = as_idx3 + 1; 
        }
        int as_idx4 = indexOfAs(lcmd, "\tas", idx); //block or collection  
        if (as_idx4 !=-1 && (as_idx1 == -1 || as_idx4 < as_idx1)) {
            as_idx1 = as_idx4 + 1; 
        }
        int as_idx = as_idx1;                    
        
        // The declaration is everything between idx and AS: "NMS(TABLE_X)" gives schema NMS and
        // target TABLE_X, while "TABLE_X" alone leaves the schema null.
        String _tableDecl = cmd.substring(idx, as_idx).trim();
        String _schema = null;
        String _targetTableName = _tableDecl;
        
        //get the name and schema if specified
        int _nms_idx = _tableDecl.indexOf("(");
        if (_nms_idx != -1)
        {
            _schema = _tableDecl.substring(0, _nms_idx);
            _targetTableName = _tableDecl.substring(_nms_idx + 1, _tableDecl.indexOf(")")); //schema(targetname)
            
        }
        
        //section for processing what is between "AS (" ")" or ")APPEND" "REPLACE"
        String _selectenclosedStatement = null;
        // queryIdx is just past AS; starting the bracket level at -1 makes the first opening
        // bracket level 0, so end_idx is the bracket that closes it.
        int queryIdx = as_idx + 2;
        int end_idx = findMatchingBracket(lcmd, queryIdx, -1);
        
        _selectenclosedStatement = cmd.substring(queryIdx, end_idx).trim();
        
        String source_table;
        String query;
        int nmsQueryIdx = _selectenclosedStatement.indexOf("(");
        // The enclosed text still starts with the opening bracket when nothing precedes it:
        // "(db.t.find()" gives no source table and query "db.t.find()", while "src(select 1" gives
        // source table "src" and query "select 1".
        if (nmsQueryIdx == 0)
        { 
            source_table = null;
            query = _selectenclosedStatement.substring(1,_selectenclosedStatement.length());
        }
        else
        {
            source_table = _selectenclosedStatement.substring(0,nmsQueryIdx);
            query = _selectenclosedStatement.substring(nmsQueryIdx + 1,_selectenclosedStatement.length());
        }
            
        
        String remainingStament = null;
        String remainingStmentLower = lcmd.substring(end_idx).trim();

        boolean isAppend = false;
        boolean isReplace = false; 
        boolean isTruncate = false;
        boolean isSkip = false;
        // The mode keyword must follow the closing bracket with no space between; end_idx then
        // moves past both the bracket and the keyword, e.g. 7 characters for ")append".
        if (remainingStmentLower.startsWith(")append")) {
            isAppend = true;
            end_idx = end_idx + 7;
            remainingStmentLower = lcmd.substring(end_idx).trim();
        } else if (remainingStmentLower.startsWith(")replace")) {
            isReplace = true;
            end_idx = end_idx + 8;
            remainingStmentLower = lcmd.substring(end_idx).trim();
        } else if (remainingStmentLower.startsWith(")truncate")) {
            isTruncate = true;
            end_idx = end_idx + 9;
            remainingStmentLower = lcmd.substring(end_idx).trim();
        } else if (remainingStmentLower.startsWith(")skip")) {
            isSkip = true;
            end_idx = end_idx + 5;
            remainingStmentLower = lcmd.substring(end_idx).trim();
        } else if (remainingStmentLower.startsWith(")")) {
            end_idx = end_idx + 1;
            remainingStmentLower = lcmd.substring(end_idx).trim();
        }
        
        
        //one remainning table declaration
        _tableDefs.add(new BridgeTableDef(_targetTableName,_schema,query,source_table, isAppend, isReplace, isTruncate, isSkip));
        
        //look for a comma
        if (remainingStmentLower.startsWith(","))
        {
            // Another declaration follows, so parsing restarts just after the comma and adds its
            // definition after this one.
            int len = cmd.indexOf(",", end_idx);
            idx = len + 1;
            remainingStament = cmd.substring(idx);
            String lremainingStament = lcmd.substring(idx);
            //recursive
            processRemainingStmt(cmd, idx);
        }
        else
        {
           
            remainingStament = cmd.substring(end_idx).trim();
            // Whatever remains after the last declaration, in its original case, becomes the
            // query.
            if (remainingStament.length() == 0 || remainingStament.equals(";")
                    || remainingStament.equals("/"))
                    remainingStament = null;    
            _query = remainingStament;
        }
    }
    

    /**
     * Returns the index of the closing bracket at depth level, or -1 if no closing bracket
     * remains. For " (a(b) c)" from 0 with level -1: the first '(' raises the level to 0, the
     * inner '(' raises it to 1, its ')' lowers it to 0, and the ')' at index 8 is returned at
     * level 0.
     */
    private int findMatchingBracket(String buf, int idx, int level) 
    {
        int end = buf.indexOf(")", idx+1);
        if (end == -1)
            return -1;
        int start = buf.indexOf("(", idx+1);
        if (start!=-1 && start < end)
            return findMatchingBracket(buf, start, ++level);
        else
        {
            if (level == 0)
                return end;
            else
                return findMatchingBracket(buf, end, --level);  
        }
    }

            
    // Finds pat where "as" is not followed by a character of a longer name.
    private static int indexOfAs(String s, String pat, int from)
    {
        int i = s.indexOf(pat, from);
        // An occurrence that ends the string has no following character and is returned as is; -1
        // means none was found.
        while (i != -1 && i + pat.length() < s.length()) {
            char c = s.charAt(i + pat.length());
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
                return i;
            i = s.indexOf(pat, i + 1);
        }
        return i;
    }

    public ArrayList<BridgeTableDef> getTableDefs()
    {
        return _tableDefs;
    }

    public String getQuery() {
            return _query;
    }


    
}
