/*
 * Builds a compile script for only the INVALID packages, procedures or functions in the selected
 * object's schema, plus a confirmation text with that schema's compile-error counts. initGUI adds
 * one row and starts getSQLText. getSQLText's SwingWorker queries all_objects behind a wait dialog
 * and writes the script to sqlText, which getSql returns, or "" while sqlText is still null.
 * getConfirmMessage runs two all_errors queries on the calling thread; they filter by type and
 * owner but not by status. Both paths hold the Connections lock on the connection while querying
 * and release it in finally.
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

public class CompileInvalid  extends DialogBase {
    private int theRow;
    private JCheckBox theInvCmdCheckBox;
    private boolean theInvCmdFlag;
    DBObject _dbobject;
    private String sqlText;

    private static Logger _logger = Logger.getLogger(CompileInvalid.class.getPackage().getName());

    public CompileInvalid( DBObject dbo) {
        super(dbo, null, "CompileInvalidPanel");
        _dbobject = dbo;
    }

    @Override
    protected void initGUI() {
    	this.setLayout(this.gridbag);
    	String title = Messages.getString("plsql.package.invalid");
        addRow(title);
        JTextField tf = new JTextField();
        _textValues.add(tf);
        
        this.setSize(getPreferredSize());
        this.setBackground(UIManager.getColor("EWTDialog.background"));
        // Started last, once the panel is built; getSql sees the result only after the worker
        // assigns sqlText.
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
    	// sqlText is null until the worker finishes, so an early call returns an empty script.
    	if(sqlText == null)
    		return "";
    	else
    		return sqlText;
    }
    
    private void getSQLText() {
    	final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this, Messages.getString("TimesTen.common.pleaseWait"));
    	SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
            	// The dialog is shown from the background thread, and done closes it on the event
            	// thread when doInBackground ends.
            	waitDialog.display();
            	// The default key, once wrapped in quotes, reads IN ('PACKAGE', 'PACKAGE BODY').
            	// Types starting with PROCEDURE or FUNCTION replace it with a single name.
            	String key = "PACKAGE', 'PACKAGE BODY";
            	String key2 = "PACKAGE BODY";
            	if(_dbObject.getObjectType().startsWith("PROCEDURE")) {
            		key = "PROCEDURE";
                } else if(_dbObject.getObjectType().startsWith("FUNCTION")) {
                	key = "FUNCTION";
                }	
            	// Doubling single quotes keeps the schema inside its literal, e.g. O'Hara becomes
            	// O''Hara.
            	String schema = String.valueOf(_dbObject.getSchemaName()).replace("'", "''");
                StringBuffer buf = new StringBuffer(256);
                buf.append("SELECT OBJECT_NAME, OBJECT_TYPE, owner FROM all_objects WHERE object_type in");
                buf.append("('");
                buf.append(key);
                buf.append("')and owner = '");
                buf.append(schema);
                buf.append("'");
                // This condition restricts the script to objects the database currently marks
                // INVALID.
                buf.append(" AND status = 'INVALID'");
                // simple statement
                StringBuffer sb = new StringBuffer(256);
                
                java.sql.Statement st = null;
                Connection conn=null;
                try {
                	conn = _dbObject.getConnection();
                	// The lock is held while reading rows and released in finally only when a
                	// connection was obtained.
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
                        // Bodies compile through alter PACKAGE "owner"."name" compile body;, and
                        // other types through alter TYPE "owner"."name" compile;.
                        if (t.equalsIgnoreCase(key2))
                        	sb.append("alter ").append("PACKAGE \"").append(s).append("\".\"").append(n).append("\" compile body;\n");
                        else
                        	sb.append("alter ").append(t).append(" \"").append(s).append("\".\"").append(n).append("\" compile;\n");
                    }
                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "Can't get sql for compile invalid", e);
                    MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, buf.toString(), e), Messages.getString("TimesTen.common.error"), null);
                } finally {
                    try {
                        if (st != null)
                            st.close();
                    } catch (Exception e1) {
                    }
                    if(conn !=null)
                    	Connections.getInstance().unlock(conn);
                }					
                // Assigned after finally, so after a failed query sqlText holds the lines built
                // before the error, or "" if there were none.
                sqlText = sb.toString();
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
    	String key = "PACKAGE', 'PACKAGE BODY";
    	// The type labels here are literal English plurals, not message keys.
    	String xx = "Packages";
    	if(_dbObject.getObjectType().startsWith("PROCEDURE")) {
    		key = "PROCEDURE";
        	xx = "Procedures";
        } else if(_dbObject.getObjectType().startsWith("FUNCTION")) {
        	key = "FUNCTION";
        	xx = "Functions";
        }	
    	String schema = String.valueOf(_dbObject.getSchemaName()).replace("'", "''");
        // simple statement
        StringBuffer cnt = new StringBuffer(256);
        StringBuffer lst = new StringBuffer(256);
    	// count(1) counts error rows of every object of these types in the schema, whether or not
    	// it is invalid.
    	cnt.append("select count(name) objs ,count(1) cnt from all_errors WHERE type in");
    	cnt.append("('").append(key).append("') and attribute = 'ERROR' and owner = '").append(schema).append("'");
    	lst.append("select distinct name objs from all_errors WHERE type in");
    	lst.append("('").append(key).append("') and attribute = 'ERROR' and owner = '").append(schema).append("'");
    	String rc ="";
        java.sql.Statement st = null;
        String info = "0";
        String err = "0";
        Connection conn = null;
        
        int i = 0;
        try {
        	conn = _dbobject.getConnection();
        	Connections.getInstance().lock(conn);
            st = conn.createStatement();
            ResultSet rs = st.executeQuery(cnt.toString());
            // The count query yields one row, so err ends as its value; err stays "0" if no row
            // comes back.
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
            // The arguments are passed as objects with errors (i), type label and error row count.
            rc = MessageFormat.format(Messages.getString("TimesTen.compileall.message"), ii, xx, err);
            rs.close();
            st.close();
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Can't confirm message compile invalid", e);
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
