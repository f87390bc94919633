/*
 * Builds a compile script for the selected PL/SQL object and the objects it references, directly
 * or indirectly, and a confirmation text with error counts narrowed to those objects. getSql first
 * walks public_dependency recursively through getDependents and collects object ids in
 * theDependentObjects. It then looks up each id in all_objects and emits one ALTER ... COMPILE
 * line per qualifying package, body, procedure or function, recording its name in dependentNames.
 * The selected object's own line is appended last. getConfirmMessage reads dependentNames through
 * addDependents, so it reflects the last getSql call. All queries run on the caller's thread
 * without the Connections lock.
 */
package oracle.dbtools.raptor.timesten.dialogs.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public class CompileDependents extends DialogBase {
	
    protected static Logger theLogger = Logger.getLogger(CompileDependents.class.getPackage().getName());
    private int theRow;
    /**
     * Ids of referenced objects found by getDependents; cleared and rebuilt on each getSql call.
     */
    List<Integer> theDependentObjects = new ArrayList<Integer>(32);
    private JCheckBox theInvCmdCheckBox;
    private boolean theInvCmdFlag;
    DBObject _dbobject;
    /**
     * Names written into the last script; addDependents reads them to narrow the error queries.
     */
    private List<String> dependentNames = new ArrayList<String>();
    

    public CompileDependents( DBObject dbo) {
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
    }

    @Override
    public List<String> getValues() {
    	List<String> l = new ArrayList<String>();
    	// One blank value, matching the single text field registered in initGUI.
    	l.add(new String(" "));
    	return l;
    }

    /**
     * Depth-first walk: reads the ids that the given object references (column 2,
     * referenced_object_id) and recurses into each one not yet seen.
     */
    private void getDependents(String objectId) {
        Statement st = null;
        ResultSet rs = null; 
        
        try {
        	st = _dbObject.getConnection().createStatement();
        	// objectId is concatenated directly into the query, so it must be numeric id text.
        	rs = st.executeQuery("SELECT distinct object_id, referenced_object_id FROM public_dependency where object_id = " + objectId);
        	
        	while (rs.next()) {
        		int obj = rs.getInt(2);
        		// Skipping ids already collected stops cycles (A references B, which references A)
        		// from recursing forever. Skipping the selected object's id keeps it out of the
        		// list, since getSql appends it separately.
        		if (!theDependentObjects.contains(obj) && !Integer.toString(obj).equals(_dbObject.getObjectId())) {
        			theDependentObjects.add(obj);
        			getDependents(Integer.toString(obj));
        		}
            }
        	rs.close();
        } catch (SQLException e) {
            // A failure at any level is logged and ends only that level of the walk; ids gathered
            // so far are kept.
            theLogger.log(Level.SEVERE, "Getting dependents failed", e); //$NON-NLS-1$
            return;
        } finally {
        	try {
        		if (st != null) {st.close();}
        	} catch (SQLException e) {}
        }
    }
    
    @Override
    public String getSql() {
        java.sql.Statement st = null;
        ResultSet rs = null;      
        String n = null;
        String t = null;
        String s = null;
		String oid = _dbObject.getObjectId();
        StringBuffer sb = new StringBuffer(256);
		// Clearing both lists makes repeated calls rebuild from scratch instead of accumulating.
		theDependentObjects.clear();
		dependentNames.clear();
		getDependents(oid);
		// Ascending id order fixes the statement order; e.g. ids 812, 57 and 300 are compiled as
		// 57, 300, 812.
		Collections.sort(theDependentObjects);
        Connection conn = _dbObject.getConnection();
        try {
        	// One statement serves every per-id query; each result set is closed before the next
        	// query executes.
        	st = conn.createStatement();
        	String query;
        	for (Integer object : theDependentObjects) {
        		// Ids owned by SYS, SYSTEM or PUBLIC, or of other object types, return no row and
        		// so add nothing to the script.
        		query = "SELECT OBJECT_ID, owner, object_type, object_name, status " +
        				"from sys.all_objects " +
        				" where OBJECT_ID = " + object.intValue() +
        				" and owner NOT IN ('SYS', 'SYSTEM', 'PUBLIC')" +
        				" and object_type IN('PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'FUNCTION')"+
        				" and object_name <> 'DUAL'";
        		rs = st.executeQuery(query);
        		while (rs.next()) {
        			n = rs.getString("OBJECT_NAME");
        			t = rs.getString("OBJECT_TYPE");
        			s = rs.getString("owner");
        			// Bodies use alter PACKAGE ... compile body; e.g. owner HR and name PKG give
        			// alter PACKAGE "HR"."PKG" compile body;.
        			if (t.equalsIgnoreCase("PACKAGE BODY"))
	        			sb.append("alter ").append("PACKAGE \"").append(s).append("\".\"").append(n).append("\" compile body;\n");
        			else
        				sb.append("alter ").append(t).append(" \"").append(s).append("\".\"").append(n).append("\" compile;\n");
        			dependentNames.add(n);
        		}
        		rs.close();
        	}

        } catch (SQLException e) {
            // On failure the ids not yet processed are dropped, but the selected object's own line
            // below is still attempted.
            theLogger.log(Level.SEVERE, "PL/SQL Dependencies SELECT failed " + e.toString(), e); //$NON-NLS-1$
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {
            }
        }

        // add the object that is the subject of the compile
        StringBuffer so = new StringBuffer(256);
        // The selected object is looked up without the owner or type filters, so its line is added
        // whatever its type.
        so.append("SELECT OBJECT_NAME, OBJECT_TYPE, owner FROM all_objects WHERE OBJECT_ID= " + oid);
        java.sql.Statement st2 = null;
        
        try {
        	st2 = _dbObject.getConnection().createStatement();
        	ResultSet rs2 = st2.executeQuery(so.toString());
            while (rs2.next()) {
                n = rs2.getString("OBJECT_NAME");
                t = rs2.getString("OBJECT_TYPE");
                s = rs2.getString("owner");
                if (t.equalsIgnoreCase("PACKAGE BODY"))
                	sb.append("alter ").append("PACKAGE \"").append(s).append("\".\"").append(n).append("\" compile body;\n");
                else
                	sb.append("alter ").append(t).append(" \"").append(s).append("\".\"").append(n).append("\" compile;\n");
                dependentNames.add(n);
            }
            rs2.close();
            st2.close();
        } catch (SQLException e) {
            theLogger.log(Level.SEVERE, "PL/SQL Dependencies SELECT failed " + e.toString(), e); //$NON-NLS-1$
        } finally {
            try {
                if (st2 != null)
                    st2.close();
            } catch (Exception e) {
            }
        }
        // With no qualifying references this holds only the selected object's line; it is empty if
        // both query phases failed.
        String rc = sb.toString();
        return rc;    
    }     

    /**
     * Works like the schema-wide count, but addDependents narrows it to the names produced by the
     * last getSql. Any SQL failure is logged and returns "".
     */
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
    	cnt.append("select count(name) objs ,count(1) cnt from all_errors WHERE type in");
    	cnt.append("('").append(key).append("') and attribute = 'ERROR' and owner = '").append(schema).append("'");
    	// Both queries get the same name filter, so the error count and the object count cover the
    	// same set.
    	addDependents(cnt);
    	lst.append("select distinct name objs from all_errors WHERE type in");
    	lst.append("('").append(key).append("') and attribute = 'ERROR' and owner = '").append(schema).append("'");
    	addDependents(lst);
    	String rc ="";
        java.sql.Statement st = null;
        String info = "0";
        String err = "0";
        
        int i = 0;
        try {
            st = _dbObject.getConnection().createStatement();
            ResultSet rs = st.executeQuery(cnt.toString());
            // The count query yields one row, so err ends as its value; err stays "0" if no row
            // comes back.
            while (rs.next()) {
            	err = rs.getString("cnt");
            }
            rs.close();
            st.close();
            // do it again to get count
            st = _dbObject.getConnection().createStatement();
            rs = st.executeQuery(lst.toString());
            String c="";
            while (rs.next()) {
            	c = rs.getString("objs");
            	i++;
            }
            String ii = Integer.toString(i);
            // The arguments are passed as object count, type label and error count, as in the
            // schema-wide message.
            rc = MessageFormat.format(Messages.getString("TimesTen.compileall.message"), ii, xx, err);
            rs.close();
            st.close();
        } catch (SQLException e) {
            theLogger.log(Level.SEVERE, "PL/SQL error count SELECT failed " + e.toString(), e); //$NON-NLS-1$
            MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, cnt.toString(), e), Messages.getString("TimesTen.common.error"), null);
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e1) {
            }
        }
        return rc;
    }
    
    /**
     * Appends a name IN filter built from dependentNames, doubling quotes. For example, names PKG
     * and O'X give " and name in ('PKG','O''X')", with the trailing comma replaced by the closing
     * parenthesis. With no names nothing is added. A name recorded twice, such as a package and
     * its body, simply appears twice in the list.
     */
    private void addDependents(StringBuffer sb) {
    	if( dependentNames.size() > 0) {
	    	sb.append(" and name in (");
	    	for (String d : dependentNames) {
				sb.append("'").append(String.valueOf(d).replace("'", "''")).append("',");
			}
	    	sb.replace(sb.length()-1, sb.length(), ")");
    	}
    }
}
