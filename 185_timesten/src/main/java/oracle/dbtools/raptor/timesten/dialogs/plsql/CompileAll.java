/*
 * Builds a script of ALTER ... COMPILE statements for every object of the selected kind (packages
 * with their bodies, procedures, or functions) in the selected object's schema, and a confirmation
 * text with that schema's compile-error counts. initGUI lays out one confirmation row and then
 * starts getSQLText. getSQLText's SwingWorker queries all_objects off the event thread behind a
 * wait dialog and stores the script in sqlText. getSql hands back that stored script, so it
 * returns "" until the worker has finished successfully. getConfirmMessage runs its two all_errors
 * queries on the calling thread, and both paths hold the Connections lock while querying.
 */
package oracle.dbtools.raptor.timesten.dialogs.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;

public class CompileAll  extends DialogBase {
    private int theRow;
    private JCheckBox theInvCmdCheckBox;
    private boolean theInvCmdFlag;
    DBObject _dbobject;
    private String sqlText;

    private static Logger _logger = Logger.getLogger(CompileAll.class.getPackage().getName());

    public CompileAll( DBObject dbo) {
        super(dbo, null, "CompileAllPanel");
        _dbobject = dbo;
    }

    @Override
    protected void initGUI() {
    	this.setLayout(this.gridbag);

    	String confirmLabel = Messages.getString("plsql.package.confirm");
        addRow(confirmLabel);

        JTextField tf = new JTextField();
        _textValues.add(tf);
        
        this.setSize(getPreferredSize());
        this.setBackground(UIManager.getColor("EWTDialog.background"));
        // Started last, once the panel is built; its result reaches getSql only through sqlText.
        getSQLText();
    }

    @Override
    public List<String> getValues() {
    	List<String> l = new ArrayList<String>();
    	// One blank value, matching the single text field registered in initGUI.
    	l.add(new String(" "));
    	return l;
    }
    
    @Override
    public String getSql() {
    	// sqlText stays null while the worker is still running and after a failed query, so both
    	// cases yield an empty script.
    	if(sqlText == null)
    		return "";
    	else
    		return sqlText;
    }
    
    private void getSQLText() {
    	final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this, Messages.getString("TimesTen.common.pleaseWait"));
    	SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

    		// Holds the all_objects query text; the catch block also passes it to the error
    		// scrubber.
    		StringBuffer buf = new StringBuffer(256);
            
            @Override
            protected Void doInBackground() throws Exception {
            	// The dialog is shown from the background thread, and done closes it on the event
            	// thread once doInBackground returns or throws.
            	waitDialog.display();
            	// The default key is two names joined by a quote-comma-quote, so with the
            	// surrounding quotes added the clause reads IN ('PACKAGE', 'PACKAGE BODY'). Any
            	// object type not starting with PROCEDURE or FUNCTION takes this package branch.
            	String key = "PACKAGE', 'PACKAGE BODY";
            	String key2 = "PACKAGE BODY";
            	if(_dbObject.getObjectType().startsWith("PROCEDURE")) {
            		key = "PROCEDURE";
                	String yy = key;
                } else if(_dbObject.getObjectType().startsWith("FUNCTION")) {
                	key = "FUNCTION";
                	String yy = key;
                }	
            	// Doubling single quotes keeps the schema inside its literal, e.g. O'Hara becomes
            	// O''Hara; a null schema becomes the text "null".
            	String schema = String.valueOf(_dbObject.getSchemaName()).replace("'", "''");
                buf.append("SELECT OBJECT_NAME, OBJECT_TYPE, owner FROM all_objects WHERE object_type in");
                buf.append("('");
                buf.append(key);
                buf.append("')and owner = '");
                buf.append(schema);
                buf.append("'");
                // simple statement
                StringBuffer sb = new StringBuffer(256);
                
                java.sql.Statement st = null;
                Connection conn=null;
                try {
                	conn = _dbObject.getConnection();
                	// The lock covers statement creation and result reading, and is released in
                	// finally only when a connection was obtained.
                	Connections.getInstance().lock(conn);
                    st = conn.createStatement();
                    ResultSet rs = st.executeQuery(buf.toString());
                    String n = "";
                    String t = "";
                    String s = "";
                    while (rs.next()) {
                        n = rs.getString("OBJECT_NAME");
                        t = rs.getString("OBJECT_TYPE");
                        s = rs.getString("owner");
                        // Bodies compile through ALTER PACKAGE ... COMPILE BODY. For example,
                        // owner HR, name PKG and type PACKAGE BODY give alter PACKAGE "HR"."PKG"
                        // compile body;, while a PROCEDURE row P gives alter PROCEDURE "HR"."P"
                        // compile;. The names are double-quoted, so their stored case is kept.
                        if (t.equalsIgnoreCase(key2))
                        	sb.append("alter ").append("PACKAGE \"").append(s).append("\".\"").append(n).append("\" compile body;\n");
                        else
                        	sb.append("alter ").append(t).append(" \"").append(s).append("\".\"").append(n).append("\" compile;\n");
                    }
                    rs.close();
                    st.close();
                    // Assigned only after every row is read; on SQLException sqlText keeps its
                    // previous value.
                    sqlText = sb.toString();
                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "Can't get sql for compile all", e);
                    MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, buf.toString(), e), Messages.getString("TimesTen.common.error"), null);
                } finally {
                    try {
                        // Repeats the close for the failure path; closing an already closed JDBC
                        // statement has no effect.
                        if (st != null)
                            st.close();
                    } catch (Exception e1) {
                    }
                    if(conn !=null)
                    	Connections.getInstance().unlock(conn);
                }					
                return null;
            }

            @Override
            protected void done() {
                waitDialog.close();
            }
        };
        worker.execute();
    }

    @Override
    public String getConfirmMessage() {
    	// Uses the same type selection as the worker, plus a localized plural label for the
    	// message.
    	String key = "PACKAGE', 'PACKAGE BODY";
    	String xx = Messages.getString("TimesTen.compileall.packages");
    	if(_dbObject.getObjectType().startsWith("PROCEDURE")) {
    		key = "PROCEDURE";
        	xx = Messages.getString("TimesTen.compileall.procedures");
        } else if(_dbObject.getObjectType().startsWith("FUNCTION")) {
        	key = "FUNCTION";
        	xx = Messages.getString("TimesTen.compileall.functions");
        }	
    	String schema = String.valueOf(_dbObject.getSchemaName()).replace("'", "''");
        // simple statement
        StringBuffer cnt = new StringBuffer(256);
        StringBuffer lst = new StringBuffer(256);
    	// count(1) counts error rows for the chosen types and owner; the first column is never
    	// read.
    	cnt.append("select count(name) objs ,count(1) cnt from all_errors WHERE type in");
    	cnt.append("('").append(key).append("') and attribute = 'ERROR' and owner = '").append(schema).append("'");
    	lst.append("select distinct name objs from all_errors WHERE type in");
    	lst.append("('").append(key).append("') and attribute = 'ERROR' and owner = '").append(schema).append("'");
    	String rc ="";
        java.sql.Statement st = null;
        String info = "0";
        String err = "0";
        Connection conn = null;
        
        // i counts the rows of the distinct-name query, that is, the objects with at least one
        // error.
        int i = 0;
        try {
            conn = _dbobject.getConnection();
            Connections.getInstance().lock(conn);
            st = conn.createStatement();
            ResultSet rs = st.executeQuery(cnt.toString());
            // The count query yields one row, so err ends as its value; err stays "0" only if no
            // row comes back.
            while (rs.next()) {
            	err = rs.getString("cnt");
            }
            rs.close();
            st.close();
            // do it again to get count
            st = conn.createStatement();
            rs = st.executeQuery(lst.toString());
            String c="";
            while (rs.next()) {
            	c = rs.getString("objs");
            	i++;
            }
            String ii = Integer.toString(i);
            // The arguments are passed as object count, type label and error count. For example, 2
            // packages with 5 error lines give "2", the packages label and "5".
            rc = MessageFormat.format(Messages.getString("TimesTen.compileall.message"), ii, xx, err);
            rs.close();
            st.close();
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Can't confirm message compile all", e);
            MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, cnt.toString(), e), Messages.getString("TimesTen.common.error"), null);
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e1) {
                _logger.log(Level.SEVERE, "Can't close statement", e1);
            }
	        if(conn !=null)
	        	Connections.getInstance().unlock(conn);
        }
        // Empty when either query failed, because rc is set only after both succeed.
        return rc;
    }     

}
