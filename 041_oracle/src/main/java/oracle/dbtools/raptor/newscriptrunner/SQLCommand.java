/*
 * A mutable record of one statement read from a script: its original and rewritten text, three
 * enum classifications, the source line span, bind values, free-form properties, terminator, and
 * run flags. Most ISQLCommand accessors delegate to the m_-prefixed getters and setters, so both
 * names reach the same field. Text given to setSql or setModifiedSQL first passes through
 * removeHints, while original text is stored as given. Several predicates classify the statement
 * by the prefix of its enum constant name. Two static tables decide whether a subtype is left out
 * of logging or may run without an Oracle connection. Equality and hashing cover only the line
 * span, the original text and the classification.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * The interface names and the m_-prefixed names are two views of the same fields; for example
 * getStmtClass and getStmtType read one value.
 */
public class SQLCommand implements ISQLCommand {
    public final static String SCRIPTTABLE = "/*SQLDEV:SCRIPTTABLE*/";

    public final static String CREATEREFINE = "CREATEREFINE";

    public final static String STRIPPED_CONTINUATION = "STRIPPED_CONTINUATION";

    /**
     * The three classification fields stay null until a constructor or setter fills them. The
     * name-based predicates below need a non-null subtype whenever they reach it.
     */
    private StmtType m_stmtType = null;

    private StmtSubType m_stmtSubType = null;

    private StmtResultType m_stmtResultType = null;
    
    private String m_stmtProperty = null;
    /**
     * Both setStmtExecutable and setExecutable write this flag, and it defaults to true. It is
     * separate from m_isRunnable, which has its own accessor pair.
     */
    private boolean m_isExecutable = true;

    private boolean m_isRunnable = true;

    /**
     * A value of -1 means the line was never set. With both bounds unset, getLines returns -1 - -1
     * = 0.
     */
    private int m_origStartLine = -1;

    private int m_origEndLine = -1;

    private String m_origSQL = null;

    /**
     * Holds the text after removeHints has been applied. It stays null until setSql or
     * setModifiedSQL is called.
     */
    private String m_modifiedSQL = null;

    /**
     * setBinds replaces this reference rather than copying the list, so later addBind calls append
     * to the caller's list. After setBinds(null), addBind throws.
     */
    private List<Object> m_binds = new ArrayList<Object>();

    /**
     * java.util.Properties is a Hashtable, so it rejects null names and values. It is used here as
     * a general name-to-object map, not only for strings.
     */
    private Properties m_properties = new Properties();

    /**
     * Null until set, but getStatementTerminator turns null into an empty string. isComplete and
     * the WithTerminator getters depend on that.
     */
    private String m_stmtTerminator = null;
    
    private long m_time = 0;
    
    private boolean m_topLevelCommand = false;

    /**
     * Create a command holding the original SQL text.
     */
    public SQLCommand(String origSQL) {
        // Only the original text is set here. Type, subtype and result type stay null, and the
        // line span stays at -1.
        m_origSQL = origSQL;
    }

 
    /**
     * Create a command with the given classification.
     * @param aStmtType
     * @param aStmtSubType
     * @param aStmtResultType
     * @param isExecutable
     */
    public SQLCommand(StmtType aStmtType, StmtSubType aStmtSubType, StmtResultType aStmtResultType, boolean isExecutable) {
        // The executable flag comes from the caller. The runnable flag keeps its default of true.
        m_stmtType = aStmtType;
        m_stmtSubType = aStmtSubType;
        m_stmtResultType = aStmtResultType;
        this.m_isExecutable = isExecutable;
    }


    /**
     * Copies only the classification and the executable flag. Text, line span, binds, properties,
     * terminator, timing and depth start fresh, so the copy is not equal to its source unless
     * those happen to match.
     */
    public SQLCommand(SQLCommand source) {
        m_stmtType = source.getStmtType();
        m_stmtSubType = source.getStmtSubType();
        m_stmtResultType = source.getResultsType();
        m_isExecutable = source.getExecutable();
    }


    /**
     * Get the Statement Classification
     */
    public StmtResultType getStmtResultType() {
        return this.m_stmtResultType;
    }

    /**
     * Set the Statement Classification
     */
    public void setStmtResultType(StmtResultType aStmtType) {
        this.m_stmtResultType = aStmtType;
    }


	public boolean isStmtExecutable() {
		return m_isExecutable;
	}


	public void setStmtExecutable(boolean isExecutable) {
		this.m_isExecutable = isExecutable;
	}

    /**
     * Get the Statement Identifier
     */
    public StmtSubType getStmtSubType() {
        return this.m_stmtSubType;
    }

    /**
     * Set the Statement Identifier
     */
    public void setStmtSubType(StmtSubType aStmtId) {
        this.m_stmtSubType = aStmtId;
    }


    /**
     * Get type for String
     */
    public StmtType getStmtType() {
        return this.m_stmtType;
    }

    /**
     * Set type for String
     * @param aClass
     */
    public void setStmtType(StmtType aClass) {
        this.m_stmtType = aClass;
    }

    /**
     * Broad classification of a statement.
     */
    public enum StmtType {
                          G_C_UNKNOWN, G_C_SQL, G_C_PLSQL, G_C_SQLPLUS, G_C_COMMENT, G_C_EMPTYLINE, G_C_MULTILINECOMMENT,
                          G_C_OLDCOMMENT, G_C_USERDEFINED, G_C_NOT_CONNECTED,
                             // used by the commands and extensions, missing from the first commit's list
                             G_C_JDBC, G_C_SCRIPT
    };


    /**
     * Detailed statement classification.
     */
    public enum StmtSubType {
                             /**
                              * The predicates below test these constant names as strings.
                              * isSqlPlusSetCmd matches every name starting with G_S_SET, and the
                              * create checks match G_S_CREATE_. Renaming a constant therefore
                              * changes how it is classified; G_S_CTAS, for example, is not a
                              * create by these checks.
                              */
                             G_S_UNKNOWN, G_S_ACCEPT, G_S_ALTER, G_S_ANALYZE, G_S_APPEND, G_S_ARCHIVE, G_S_ASSOCIATE, G_S_AT,
                             G_S_ATNESTED, G_S_ATTRIBUTE, G_S_AUDIT, G_S_BEGIN, G_S_BLOCKTERMINATOR, G_S_BREAK, G_S_BTITLE, G_S_CALL,
                             G_S_CHANGE, G_S_CLEAR, G_S_COLUMN, G_S_COMMENT_SQL, G_S_COMMIT, G_S_COMMENT_PLUS, G_S_COMPUTE,
                             G_S_CONNECT, G_S_COPY, G_S_DECLARE, G_S_DEFINE, G_S_DEL_PLUS, G_S_DELETE, G_S_DESCRIBE,
                             G_S_DISASSOCIATE, G_S_DISCONNECT, G_S_DROP, G_S_EDIT, G_S_EXECUTE, G_S_EXPAND, G_S_EXIT, G_S_EXPLAIN,
                             G_S_FLASHBACK, G_S_GET, G_S_GRANT, G_S_HOST, G_S_HOSTALIAS, G_S_HELP, G_S_INPUT, G_S_INSERT, G_S_LIST,
                             G_S_LOCK, G_S_MERGE, G_S_NEWPAGE, G_S_NOAUDIT, G_S_ORADEBUG, G_S_PASSWORD, G_S_PLSQLLABEL, G_S_PAUSE,
                             G_S_PRINT, G_S_PROMPT, G_S_PURGE, G_S_QUIT, G_S_RENAME, G_S_RECOVER, G_S_REPFOOTER, G_S_REPHEADER,
                             G_S_REVOKE, G_S_ROLLBACK_PLUS, G_S_ROLLBACK_SQL, G_S_RUN, G_S_SAVE, G_S_SAVEPOINT, G_S_SELECT, G_S_SHOW,
                             G_S_SHUTDOWN, G_S_SLASH, G_S_SPOOL, G_S_SQLPLUSPREFIX, G_S_SQLTERMINATOR, G_S_START, G_S_STARTUP,
                             G_S_STORE, G_S_TIMING, G_S_TRUNCATE, G_S_TTITLE, G_S_UNDEFINE, G_S_UPDATE, G_S_VALIDATE, G_S_VARIABLE,
                             G_S_WHENEVER, G_S_WITH, G_S_SET, G_S_XQUERY, G_S_SETLOGLEVEL, G_S_LOADQUERYFILE, G_S_SET_ARRAYSIZE,
                             G_S_SET_APPINFO, G_S_SET_AUTOCOMMIT, G_S_SET_AUTOPRINT, G_S_SET_AUTOTRACE, G_S_SET_COPYCOMMIT,
                             G_S_SET_CONCAT, G_S_SET_ESCAPE, G_S_SET_FEEDBACK, G_S_SET_OWA, G_S_SET_GETPAGE, G_S_SET_SERVEROUTPUT,
                             G_S_SET_SPOOL, G_S_SET_TERM, G_S_SET_TIMING, G_S_SET_VERIFY, G_S_SET_XQUERY, G_S_SET_CONSTRAINT,
                             G_S_SET_ROLE, G_S_SET_TRANSACTION, G_S_SET_PAUSE, G_S_SET_ECHO, G_S_SET_DEFINE, G_S_SET_SCAN,
                             G_S_SET_SUFFIX, G_S_SET_NULL, G_S_SET_NET, G_S_SET_NETOVERWRITE, G_S_SET_OBSOLETE, G_S_SET_UNKNOWN,
                             G_S_SET_PAGESIZE, G_S_SET_LINESIZE, G_S_SET_LONG, G_S_SET_LONGC, G_S_SET_COLSEP, G_S_SET_HEADING,
                             G_S_SET_HEADINGSEP, G_S_SET_TRIMSPOOL, G_S_SET_TRIMOUT, G_S_SET_WRAP, G_S_SET_NUMBERWIDTH,
                             G_S_SET_NUMBERFORMAT, G_S_CREATE_PACKAGE_HEADER, G_S_CREATE_PACKAGE_BODY, G_S_CREATE_PROCEDURE,
                             G_S_CREATE_TRIGGER, G_S_CREATE_FUNCTION, G_S_CREATE_TYPE, G_S_CREATE_LIBRARY, G_S_CREATE_JAVA,
                             G_S_CREATE_TABLE, G_S_CREATE_DATABASE, G_S_CREATE_CONN, G_S_CREATE_UNKNOWN, G_S_FORALLEVENTS_STMTSUBTYPE,
                             G_S_FORALLSTMTS_STMTSUBTYPE, G_S_BEFOREAFTER_SCRIPT, G_S_SET_WORKSHEETNAME, G_S_BRIDGE, G_S_DOC_PLUS,
                             G_S_SET_SQLPROMPT, G_S_OERR, G_S_DDL, G_S_CLEAR_SCREEN, G_S_SET_TIME, G_S_HISTORY, G_S_ALIAS, G_S_NET,
                             G_S_CD, G_S_SQLPATH, G_S_FORMAT, G_S_ADMINISTER, G_S_CTAS, G_S_SSHTUNNEL,
                             G_S_SET_DDL, G_S_LOAD,
                             // used by the commands and extensions, missing from the first commit's list
                             G_S_CREATE_VIEW, G_S_DATAPUMP, G_S_DELIMITER, G_S_DRIVERS, G_S_FIND, G_S_JDBC, G_S_KEYMAP, G_S_PWD, G_S_SCRIPT, G_S_SET_AUTOSUGGESTIONS, G_S_SET_BLO, G_S_SET_CLEARSCREEN, G_S_SET_CLOSECURSOR, G_S_SET_COLINVISIBLE, G_S_SET_DESCRIBE, G_S_SET_EDITFILE, G_S_SET_EMBEDDED, G_S_SET_ENCODING, G_S_SET_ERROR_LOGGING, G_S_SET_EXITCOMMIT, G_S_SET_HIGHLIGHTING, G_S_SET_HISTORY, G_S_SET_IGNORE_SETTING_MODE, G_S_SET_NEW_PAGE, G_S_SET_PRELIM, G_S_SET_PROPERTY, G_S_SET_SECUREDCOL, G_S_SET_SHOWMODE, G_S_SET_SQLBL, G_S_SET_SQLCOMPATABILITY, G_S_SET_SQLPLUS_CLASSIC_MODE, G_S_SET_STATUSBAR, G_S_SET_TAB, G_S_SET_XMLFORMAT, G_S_SET_XMLOPTIMIZATIONCHECK, G_S_UNLOAD, G_S_USE, G_S_VERSION, G_S_WHICH
    }


    /**
     * The results classification if done for the statement
     */
    public enum StmtResultType {
                                /**
                                 * The result type is read through both getStmtResultType and
                                 * getResultsType, and it takes part in equals and hashCode.
                                 */
                                G_R_QUERY, G_R_DML, G_R_THREE_WORD, G_R_ONE_WORD, G_R_PERMISSION, G_R_NONE, G_R_UNKNOWN, G_R_SCRIPTEDQUERY
    };

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getModifiedSQL()
     */
    @Override
    public String getModifiedSQL() {
        return m_modifiedSQL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setModifiedSQL(java.lang.String)
     */
    @Override
    public void setModifiedSQL(String modifiedSQL) {
        // The stored value is the stripped text, so getModifiedSQL may not return exactly what was
        // passed in.
        this.m_modifiedSQL = removeHints(modifiedSQL);
    }


    /**
     * Trims once, then walks the hint keys in key-set iteration order and cuts each key off the
     * front when the current text starts with it, ignoring case. Example: with a key "ab", the
     * text "  ABc d" becomes "ABc d" and then "c d". The text is not trimmed again after a cut,
     * and which keys match in turn can depend on the iteration order.
     */
    private String removeHints(String sqlText) {
        if (sqlText == null) {
            return null;
        }
        String result = sqlText.trim();
        Set<String> keys = SQLStatementTypes.hintTokens.keySet();
        for (String key : keys) {
            if (result.toLowerCase().startsWith(key.toLowerCase())) {
                result = result.substring(key.length());
            }
        }
        return result;
    }

    public int getOrigEndLine() {
        return m_origEndLine;
    }

    public void setOrigEndLine(int origEndLine) {
        this.m_origEndLine = origEndLine;
    }

    public String getOrigSQL() {
        return m_origSQL;
    }

    public void setOrigSQL(String origSQL) {
        this.m_origSQL = origSQL;
    }

    public int getOrigStartLine() {
        return m_origStartLine;
    }

    public void setOrigStartLine(int origStartLine) {
        this.m_origStartLine = origStartLine;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getBinds()
     */
    @Override
    public List<Object> getBinds() {
        return m_binds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setBinds(java.util.List)
     */
    @Override
    public void setBinds(List<Object> binds) {
        // Stores the given reference as is; see the binds field for what that means for addBind.
        this.m_binds = binds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#addBind(java.lang.Object)
     */
    @Override
    public void addBind(Object bindValue) {
        // Appends in call order, so position in the list follows the order in which values were
        // added.
        m_binds.add(bindValue);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getEndLine()
     */
    @Override
    public int getEndLine() {
        return getOrigEndLine();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getLines()
     */
    @Override
    public int getLines() {
        // Computed as end minus start, for example 7 - 3 = 4. setLines ignores its argument, so
        // this value always comes from the two line fields.
        return getOrigEndLine() - getOrigStartLine();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getResultsType()
     */
    @Override
    public StmtResultType getResultsType() {
        return getStmtResultType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getRunnable()
     */
    @Override
    public boolean getRunnable() {
        // Independent of the executable flag; callers can set one without the other.
        return m_isRunnable;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getSQLOrig()
     */
    @Override
    public String getSQLOrig() {
        return getOrigSQL();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getSql()
     */
    @Override
    public String getSql() {
        return getModifiedSQL();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getStartLine()
     */
    @Override
    public int getStartLine() {
        return getOrigStartLine();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getStmtClass()
     */
    @Override
    public StmtType getStmtClass() {
        return getStmtType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getStmtId()
     */
    @Override
    public StmtSubType getStmtId() {
        return getStmtSubType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setEndLine(int)
     */
    @Override
    public void setEndLine(int endLine) {
        setOrigEndLine(endLine);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setLines(int)
     */
    @Override
    public void setLines(int lines) {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setResultsType(oracle.dbtools.raptor .newscriptrunner.SQLCommand.StmtResultType)
     */
    @Override
    public void setResultsType(StmtResultType stmtResultType) {
        setStmtResultType(stmtResultType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setRunnable(boolean)
     */
    @Override
    public void setRunnable(boolean isRunnable) {
        this.m_isRunnable = isRunnable;
    }

	public void setExecutable(boolean isExecutable) {
		this.m_isExecutable = isExecutable;
	}

	public boolean getExecutable() {
		return m_isExecutable;
	}

	
    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setSQLOrig(java.lang.String)
     */
    @Override
    public void setSQLOrig(String sqlOrig) {
        // Unlike setSql, the original text is stored without stripping hints.
        setOrigSQL(sqlOrig);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setSql(java.lang.String)
     */
    @Override
    public void setSql(String sql) {
        // Routes through setModifiedSQL, so hint tokens are stripped here as well.
        setModifiedSQL(sql);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setStartLine(int)
     */
    @Override
    public void setStartLine(int startLine) {
        setOrigStartLine(startLine);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setStmtClass(oracle .dbtools.raptor.newscriptrunner.SQLCommand.StmtType)
     */
    @Override
    public void setStmtClass(StmtType stmtClass) {
        setStmtType(stmtClass);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setStmtId(oracle .dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType)
     */
    @Override
    public void setStmtId(StmtSubType stmtSubType) {
        setStmtSubType(stmtSubType);
    }


    @Override
    public String getStmtProperty() {
        return m_stmtProperty;
    }

    
    public void setStmtProperty(String prop) {
        this.m_stmtProperty = prop;
    }
    

    
    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#isSqlPlusSetCmd()
     */
    @Override
    public boolean isSqlPlusSetCmd() {
        // Only a G_C_SQLPLUS statement qualifies, and the && skips the subtype when the type
        // differs. The prefix G_S_SET matches plain G_S_SET and every G_S_SET_* constant,
        // including G_S_SET_ROLE and G_S_SET_TRANSACTION.
        if (this.getStmtType() == StmtType.G_C_SQLPLUS && this.getStmtSubType().toString().startsWith("G_S_SET"))
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#isCreateSQLCmd()
     */
    @Override
    public boolean isCreateSQLCmd() {
        // Requires type G_C_SQL. Names such as G_S_CREATE_TABLE or G_S_CREATE_VIEW match, while
        // G_S_CTAS and G_S_DDL do not.
        if (this.getStmtType() == StmtType.G_C_SQL && this.getStmtSubType().toString().startsWith("G_S_CREATE_"))
            return true;
        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#isCreatePLSQLCmd()
     */
    @Override
    public boolean isCreatePLSQLCmd() {
        // Same prefix test as isCreateSQLCmd, but for G_C_PLSQL statements such as
        // G_S_CREATE_PROCEDURE.
        if (this.getStmtType() == StmtType.G_C_PLSQL && this.getStmtSubType().toString().startsWith("G_S_CREATE_"))
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#isCreateCmd()
     */
    @Override
    public boolean isCreateCmd() {
        // No type check is made, so the subtype alone decides. A null subtype throws here because
        // its toString is called unconditionally.
        if (this.getStmtSubType().toString().startsWith("G_S_CREATE_"))
            return true;
        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getProperty(java.lang.String)
     */
    @Override
    public Object getProperty(String name) {
        // Returns null when the name was never set.
        return m_properties.get(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#setProperty(java.lang.String, java.lang.Object)
     */
    @Override
    public void setProperty(String name, Object value) {
        // A later put with the same name replaces the earlier value.
        m_properties.put(name, value);
    }


    public void setStatementTerminator(String stmtTerminator) {
        this.m_stmtTerminator = stmtTerminator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.ISQLCommand#getStatementTerminator()
     */
    @Override
    public String getStatementTerminator() {
        // The empty string stands for "no terminator read". isComplete treats an empty terminator
        // the same as a null one.
        return (m_stmtTerminator != null ? m_stmtTerminator : "");
    }

    /**
     * Hash over the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        // Hashes the same six values that equals compares, so equal commands hash alike.
        // Objects.hash accepts null fields.
        return Objects.hash(getStartLine(), getEndLine(), getOrigSQL(), getStmtType(), getStmtSubType(), getStmtResultType());
    }

    /**
     * Compare for identity
     */
    @Override
    public boolean equals(Object aCommand) {
        // Equality uses the line span, original SQL and classification only. Modified SQL, binds,
        // properties, flags and timing are ignored. A null original SQL equals only another null.
        if (!(aCommand instanceof SQLCommand))
            return false;
        SQLCommand sc = (SQLCommand)aCommand;
        // Enum values compare by identity with ==. The original text goes through Objects.equals
        // so that two null texts count as equal.
        if (sc.getStartLine() == getStartLine() && 
            sc.getEndLine() == getEndLine() && 
            Objects.equals(sc.getOrigSQL(), getOrigSQL()) && 
            sc.getStmtType() == getStmtType() && 
            sc.getStmtSubType() == getStmtSubType() &&
            sc.getStmtResultType() == getStmtResultType() ) {                
            return true;
        }
        else {
            return false;
        }
    }
    
 
    /** 
     * If  Executed do not log
     */
    static private StmtSubType[] NoLogExecutableStmtSubType = new StmtSubType[] { G_S_ATNESTED, G_S_AT, G_S_START,
                                                                                  G_S_HOSTALIAS, G_S_HELP, G_S_COMMENT_PLUS
    ,G_S_SPOOL
                                                                                  , G_S_SET_PAGESIZE, G_S_SET_LINESIZE,
                                                                                  G_S_SET_LONG, G_S_SET_COLSEP,
                                                                                  G_S_SET_HEADINGSEP, G_S_SET_HEADING,
                                                                                  G_S_SET_WRAP, G_S_SET_NUMBERFORMAT,
                                                                                  G_S_SET_NUMBERWIDTH, G_S_COLUMN,
                                                                                  G_S_EXIT, G_S_QUIT, G_S_CONNECT,
                                                                                  G_S_SET_SQLPROMPT, G_S_SET_NET,
                                                                                  G_S_SET_NETOVERWRITE, G_S_NET, G_S_FORMAT,G_S_SHOW };

    /**
     * A null statement or a null subtype counts as not logged. Otherwise it is a linear scan of
     * the table, so G_S_SHOW returns true and G_S_SELECT returns false.
     */
    static public boolean isNoLogExecutable(ISQLCommand theStmt) {
        if (theStmt == null || theStmt.getStmtSubType() == null)
            return true;
        for (StmtSubType g : NoLogExecutableStmtSubType) {
            if ( (g == theStmt.getStmtSubType()))
                return true;
        }
        return false;
    }


    /** 
     * Sub types that can be executed without an Oracle connection
     */
    static private StmtSubType[] NonOracleExecutableStmtSubType = new StmtSubType[] { G_S_ATNESTED, G_S_AT, G_S_START,G_S_SLASH,
                                                                                  G_S_HOSTALIAS, G_S_HELP, G_S_COMMENT_PLUS
    , G_S_COLUMN, G_S_SPOOL
                                                                                  , G_S_SET_PAGESIZE, G_S_SET_LINESIZE,
                                                                                  G_S_SET_LONG, G_S_SET_COLSEP,
                                                                                  G_S_SET_HEADINGSEP, G_S_SET_HEADING,
                                                                                  G_S_SET_WRAP, G_S_SET_NUMBERFORMAT,
                                                                                  G_S_SET_NUMBERWIDTH, G_S_EXIT, G_S_QUIT, G_S_CONNECT};

    /**
     * A null statement or subtype returns true here as well. This table adds G_S_SLASH and leaves
     * out G_S_SHOW, G_S_NET, G_S_FORMAT and the prompt and net settings. SHOW qualifies only
     * through the JDBC check that follows.
     */
    static public boolean isNonOracleExecutable(ISQLCommand theStmt) {
        if (theStmt ==null || theStmt.getStmtSubType() == null)
            return true;
        for (StmtSubType g : NonOracleExecutableStmtSubType) {
            if (g == theStmt.getStmtSubType())
                return true;
        }
        if( isSHOWJDBC(theStmt)){ return true;}
        return false;
    }


	/**
	 * The regex removes a leading "sho" or "show" followed by whitespace, since the w is optional.
	 * Example: "SHO JDBC" is lowercased to "sho jdbc", becomes "jdbc", and returns true. Any
	 * exception, such as from null text, yields false.
	 */
	private static boolean isSHOWJDBC(ISQLCommand theStmt) {
		if ( theStmt.getStmtSubType() == G_S_SHOW ){
			try{
				String showString = theStmt.getSql().trim().toLowerCase();
				showString = showString.replaceAll("^show?\\s+", ""); 
				
				if ( showString != null && showString.startsWith("jdbc") ){
					return true;
				} else {
					return false;
				}
			}catch(Exception e){
				return false;
			}
		}
		return false;
	}

	@Override
	public long getTiming() {
		return m_time;
	}


	@Override
	public void setTiming(long time) {
		m_time = time;		
	}


	@Override
	public boolean isTopLevel() {
		return m_topLevelCommand;
	}


	@Override
	public void setTopLevel(boolean toplevelCommand) {
		m_topLevelCommand = toplevelCommand;
	}

	/**
	 * Set by setFail and never cleared by any method here, so once a command is marked failed it
	 * stays failed.
	 */
	private boolean m_fail = false;

	/** SQL and PL/SQL are complete once their terminator was read; other commands always are. */
	@Override
	public boolean isComplete() {
		// Example: a G_C_SQL statement with no terminator read is incomplete. A G_C_SQLPLUS
		// command is complete whatever its terminator.
		if (getStmtType() == StmtType.G_C_SQL || getStmtType() == StmtType.G_C_PLSQL) {
			return !getStatementTerminator().isEmpty();
		}
		return true;
	}

	@Override
	public void setFail() {
		m_fail = true;
	}

	@Override
	public boolean isFail() {
		return m_fail;
	}

	@Override
	public String getSqlWithTerminator() {
		// Plain string concatenation, so null modified text yields the characters "null" followed
		// by the terminator.
		return getSql() + getStatementTerminator();
	}

	@Override
	public String getSQLOrigWithTerminator() {
		return getSQLOrig() + getStatementTerminator();
	}

	/** True for a SET with several settings; see {@link SQLCompoundCommand}. */
	@Override
	public boolean isSetCompoundCmd() {
		return false;
	}

	/** The text of a compound SET; null for other commands. */
	@Override
	public String getCompoundSetcmd() {
		return null;
	}

	/** The statement class as a user reads it. */
	@Override
	public String getReadableType() {
		// A null type is mapped to G_C_UNKNOWN first, because switching on a null enum throws.
		// Types such as G_C_JDBC, G_C_SCRIPT and G_C_EMPTYLINE fall to "Unknown".
		switch (getStmtType() == null ? StmtType.G_C_UNKNOWN : getStmtType()) {
		case G_C_SQL:
			return "SQL";
		case G_C_PLSQL:
			return "PL/SQL";
		case G_C_SQLPLUS:
			return "Command";
		case G_C_COMMENT:
		case G_C_MULTILINECOMMENT:
		case G_C_OLDCOMMENT:
			return "Comment";
		default:
			return "Unknown";
		}
	}

	/**
	 * Defaults to 0 and is only changed through setDepth.
	 */
	private int m_depth = 0;

	/** How deep in nested scripts (@, @@) the statement stands; 0 at the top. */
	@Override
	public int getdepth() {
		return m_depth;
	}

	@Override
	public void setDepth(int depth) {
		m_depth = depth;
	}

	/**
	 * Null until set. The getter returns the same list reference that was passed in.
	 */
	private List<String> m_batchStatements = null;

	@Override
	public void setBatchStatements(List<String> statements) {
		m_batchStatements = statements;
	}

	@Override
	public List<String> getBatchStatements() {
		return m_batchStatements;
	}
}
