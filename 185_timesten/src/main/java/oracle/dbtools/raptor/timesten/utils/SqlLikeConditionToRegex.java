package oracle.dbtools.raptor.timesten.utils;

import java.io.Console;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Purpose:
 *     To convert a SQL LIKE clause pattern into an equivalent Java Regex
 *     
 * A LIKE condition consists of a character string followed by 
 * the keyword 'LIKE' followed by a pattern.
 */
public class SqlLikeConditionToRegex {
    
    // The pattern to test a character against to see if it is a special character
    private Pattern pattern;
    
    /**
     * State of Parser
     */
    public enum State
    {
        START_STATE,
        ESCAPED,
        WHITE_SPACE
    }
    
    /**
     * Constructor
     */
    public SqlLikeConditionToRegex()
    {   
        // The character class built here lists every regex metacharacter that SQL LIKE treats as
        // plain text, so each one is escaped in the output. The backslash is absent because parse
        // treats it as the LIKE escape character.
        StringBuilder regex = new StringBuilder();
        regex.append("[");
        regex.append("\\^"); // '^'
        regex.append("\\$"); // '$'
        regex.append("\\.");  // '.'
        regex.append("\\?"); // '?'
        regex.append("\\|"); // '|'
        regex.append("\\("); // '('
        regex.append("\\)"); // ')'
        regex.append("\\*"); // '*'
        regex.append("\\+"); // '+'
        regex.append("\\["); // '['
        regex.append("\\{"); // '{'
        regex.append("\\]"); // ']'
        regex.append("\\}"); // '}'
        regex.append("]");
        
        // Compiled once per instance, so isSpecialChar only has to run a single-character match
        // per input character.
        this.pattern = Pattern.compile(regex.toString());
    }
    
    /**
     * Reads the SQL expression and creates the equivalent Regular Expression
     * 
     * @param sqlExpression String to be parsed
     * 
     * @return Equivalent Regex of the inputed SQL expression
     */
    public String parse(String sqlExpression)
    {
        // The output always starts with "(?i)", so even an empty or all-blank input gives a regex
        // that matches only the empty string, ignoring case.
        StringBuilder javaRegex = new StringBuilder();
        // Add flags to Regex to ignore case
        javaRegex.append("(?i)");
        
        // Set the initial state of the Parser
        State state = State.START_STATE;
        
        // Trim leading and trailing spaces from the input string
        sqlExpression = sqlExpression.trim();
        
        // Loop through the string to make the appropriate conversions on a character by character basis
        for(int i = 0; i < sqlExpression.length(); i++)
        {
            char character = sqlExpression.charAt(i);
            
            // Each character is handled by the current state, and one character can change the
            // state. For example, "a  b%" becomes "(?i)a\s+b.*".
            switch(state)
            {
                case START_STATE:
                    // Inside the start state
                    
                    if(isSpecialChar(character))
                    {
                        // Special Characters are escaped by '\'
                        javaRegex.append("\\");
                        javaRegex.append(character);
                    }
                    else if(this.isWhiteSpaceChar(character))
                    {
                        javaRegex.append("\\s");
                        // A run of whitespace becomes a single "\s", and the "+" is added later by
                        // the first non-whitespace character. If the input ended on whitespace it
                        // would not get a "+", but trim rules that out.
                        state = State.WHITE_SPACE;
                    }
                    else if(character == '%')
                    {
                        // Translate SQL LIKE '%' to '.*'
                        javaRegex.append(".*");
                    }
                    else if(character == '_')
                    {
                        // Translate SQL LIKE '_' to '.'
                        javaRegex.append(".");
                    }
                    else if(character == '\\')
                    {
                        // Set the state to ESCAPED
                        state = State.ESCAPED;
                    }
                    else
                    {
                        // Default case is to just append the character
                        javaRegex.append(character);
                    }
                    
                    break;
                    
                // A backslash was read just before this character. Only '%', '_' and '\' are taken
                // as escaped. After any other character the backslash stays in the pattern as a
                // literal backslash.
                case ESCAPED:
                    // Inside the ESCAPED state
                    
                    if(this.isWhiteSpaceChar(character))
                    {
                        // The backslash before whitespace is kept as a literal "\\", and the
                        // whitespace run starts as usual.
                        javaRegex.append("\\\\");
                        javaRegex.append("\\s");
                        state = State.WHITE_SPACE;
                    }
                    else if(character == '%' || character == '_')
                    {
                        // An escaped '%' or '_' is taken literally
                        javaRegex.append(character);
                        state = State.START_STATE;
                    }
                    else if(character == '\\')
                    {
                        // Escape character for the backslash
                        javaRegex.append("\\\\");
                        state = State.START_STATE;
                    }
                    else
                    {
                        // Default case
                        javaRegex.append("\\\\");
                        // Here the backslash is kept literally, and a special character such as
                        // '.' is escaped as well. For example, "\." becomes "\\\." and matches a
                        // backslash followed by a dot.
                        if(isSpecialChar(character))
                        {
                            javaRegex.append("\\");
                        }
                        javaRegex.append(character);
                        state = State.START_STATE;
                    }
                    
                    break;
                    
                case WHITE_SPACE:
                    // Inside the WHITE SPACE state
                    
                    if(!this.isWhiteSpaceChar(character))
                    {
                        // The whitespace run ends here, so "+" is added to the "\s" written
                        // earlier before this character is handled like in START_STATE. A
                        // whitespace character after an escaping backslash goes through this same
                        // path.
                        javaRegex.append("+");
                        state = State.START_STATE;
                        
                        if(isSpecialChar(character))
                        {
                            // Escaped by '\'
                            javaRegex.append("\\");
                            javaRegex.append(character);
                        }
                        else if(character == '%')
                        {
                            // Translate SQL LIKE '%' to '.*'
                            javaRegex.append(".*");
                        }
                        else if(character == '_')
                        {
                            // Translate SQL LIKE '_' to '.'
                            javaRegex.append(".");
                        }
                        else if(character == '\\')
                        {
                            // Set the state to ESCAPED
                            state = State.ESCAPED;
                        }
                        else
                        {
                            // Default, simply append
                            javaRegex.append(character);
                        }
                    }
                    
                    break;
            }
        }
        
        // If it finishes parsing and the state is still escaped, then
        // that means we have a '\' string at the end of the input string
        // and we must append the extra '\' at the end since parser will ignore it
        if(state == State.ESCAPED)
        {
            javaRegex.append("\\\\");
        }
        
        return javaRegex.toString();
    }
    
    /**
     * @param character
     * @return true if it is a special character
     */
    private boolean isSpecialChar(char character)
    {
        // Input is one character, so matches() is true exactly when that character is in the class
        // built by the constructor.
        Matcher matcher = this.pattern.matcher(String.valueOf(character));
        
        return matcher.matches();
    }
    
    /**
     * @param character
     * @return true if it is a white space character
     */
    private boolean isWhiteSpaceChar(char character)
    {
        // Character.isWhitespace covers tabs and line breaks as well as spaces, but not the
        // non-breaking space.
        return Character.isWhitespace(character);
    }
    
    /**
     * @return List of test entries
     */
    public List<String> getEntryList()
    {
        // Sample strings that main matches against each regex it generates.
        List<String> list = new ArrayList<String>();
        list.add("SYS");
        list.add("EM");
        list.add("APPUSER1");
        list.add("select u.user#, u.password, u.identification, u.astatus from sys.user$ u where u.name = :name and u.type# = 1");
        list.add("select 1 from sys.sysauth$ s where (s.grantee# = :userid or s.grantee# = 1) and (s.privilege# = :priv or s.privilege# = 67)");
        list.add("call ttlogholds");
        list.add("select replication_owner, replication_name from ttrep.replications");
        list.add("select rep_schema_version from ttrep.ttstores where is_local_store = 0x01");
        list.add("select ts.tt_store_id, ts.tt_store_name, ts.host_name, ts.rep_port_number, rs.replication_owner, rs.replication_name from ttrep.repstores rs, ttrep.ttstores ts where ts.tt_store_id = rs.tt_store_id and rs.replication_name = 'REPLICATION_41_001' and rs.replication_owner = 'TTREP' and ts.is_local_store = 0x00");
        list.add("select subscriber, track_id, value, rtrim(name) from v$repstats");
        list.add("select o.owner#,o.obj#,u.name,o.name,o.namespace from sys.user$ u, sys.obj$ o where u.user#=o.owner# and o.type#=:1 and not exists (select p_obj# from sys.dependency$ where p_obj# = o.obj#) order by o.obj# for update");
        list.add("select owner#,name,namespace,obj#,type#,ctime,mtime,stime,status,flags from sys.obj$ where owner#=:1 and name=:2 and namespace=:3");
        list.add("grant all privileges to em");
        list.add("create user em identified by em");
        list.add("select null from sys.obj$ where obj#=:1 and type#=:2 and obj# not in (select p_obj# from dependency$ where p_obj# = sys.obj$.obj#)");     
        list.add("call ttconfiguration");  
        list.add("call ttckpthistory");
        list.add("call ttsqlcmdcacheinfo()");    
        list.add("select time_of_1st_connect,ds_connects,ds_disconnects,ds_checkpoints,ds_checkpoints_fuzzy,ds_compacts,perm_allocated_size,perm_in_use_size,perm_in_use_high_water,temp_allocated_size,temp_in_use_size,temp_in_use_high_water,xact_begins,xact_commits,xact_d_commits,xact_rollbacks,log_forces,lock_grants_immed,lock_grants_wait,cmd_prepares,cmd_reprepares,cmd_temp_indexes,last_log_file,rephold_log_file,rephold_log_off,rep_xact_count,rep_conflict_count,rep_peer_connections,rep_peer_retries,first_log_file,log_bytes_to_log_buffer,checkpoint_bytes_written,required_recovery,cursor_opens,cursor_closes,tpl_fetches,tpl_execs,cache_hits,passthrough_count,type_mode from sys.monitor");
        list.add("call ttplsqlmemorystats");
        list.add("select * from sys.systemstats");
        list.add("select -count(*) from sys.cache_group union all select count(*) from ttrep.repelements");
        list.add("call ttSqlCmdCacheInfo2");
        
        return list;
    }
    
    /**
     * @param regexArray Test Array to match against the regex
     * @param regex The regex to check
     * 
     * @return String of all matches found inside regexArray 
     */
    public String getMatches(List<String> regexArray, String regex)
    {
        StringBuilder matches = new StringBuilder();
        
        for(String expression : regexArray)
        {   
            // String.matches needs the whole string to match, as in SQL LIKE. An invalid regex
            // throws PatternSyntaxException.
            if(expression.matches(regex))
            {
                matches.append(expression + "\n");
            }
        }
        
        return matches.toString();
    }
    
    /**
     * Reads from standard IO and displays results to standard IO
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        System.out.println("\nSQL LIKE clause to Java Regex Parser\n");
        
        // Array to check if the regex generated works or not
        SqlLikeConditionToRegex subject = new SqlLikeConditionToRegex();
        List<String> regexArray = subject.getEntryList();
        
        // System.console() is null when there is no interactive terminal, for example when input
        // is redirected. In that case the demo stops.
        Console console = System.console();
        
        if(console == null)
        {
            System.out.println("Unable to fetch console");
            return;
        }
        
        String input = "";
        String output = "";
        
        // "exit" is still parsed and matched once before the loop ends. The loop also ends when
        // readLine returns null at end of input.
        while(!input.equalsIgnoreCase("exit"))
        {
            System.out.print("Input string: ");
            input = console.readLine();
            if(input == null)
            {
                break;
            }
            output = subject.parse(input);
            System.out.println("Output string: " + output);
            System.out.println("Matches: " +subject.getMatches(regexArray, output));
        }
    }
}
