/*
 * Provides the shared base for scratch SQL worksheets that each edit one stored migration object.
 * A temporary worksheet node backs the editor context, and a document listener flags edits.
 * m_savedSQL holds the last text treated as persisted, and isSavedSQL compares it with the editor.
 * updateSQLObj writes new text to the repository row of the persisted object and then records it
 * as saved. In a target worksheet it also clears the captured node's error flags and refreshes
 * that node's overlay.
 */
package oracle.dbtools.migration.gui;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.MigrationOverlayClient;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Resource;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.extension.WorksheetNode;
import oracle.ide.Context;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Node;

public abstract class AScratchWorksheet extends Worksheet {
    private static final Logger LOGGER = Logger.getLogger(AScratchWorksheet.class.getName());
	/**
	 * Worksheet node for the current context; initContext sets it, and setContext keeps it only
	 * when the context node is a WorksheetNode.
	 */
	private Node m_node = null;
	/**
	 * Repository object whose SQL this worksheet edits; while it is null, updateSQLObj writes
	 * nothing.
	 */
	private PersistableObject m_po = null;

	/**
	 * Set to true by m_textListener on any insert or removal; this class only ever sets it to
	 * true.
	 */
	protected boolean m_textChanged=false;
	/**
	 * Starts empty, so an empty editor counts as saved until setSQL stores real text.
	 */
	protected String m_savedSQL="";

    private ParserSetting parserSetting = null;

	/**
	 * changedUpdate reports attribute changes only, so it leaves the flag alone and only text
	 * insertions and removals count as edits.
	 */
	protected 	DocumentListener m_textListener = new DocumentListener(){
		  public void insertUpdate(DocumentEvent e) {
			  m_textChanged = true;
 	      }
	      public void removeUpdate(DocumentEvent e) {
			  m_textChanged=true;
 	      }
	      public void changedUpdate(DocumentEvent e) {

 	      }
	    };
	
   /**
    * Only stores the parser setting; no context or node exists until a subclass calls initContext.
    */
   public AScratchWorksheet(ParserSetting pset) {
	   	parserSetting = pset;
    }
    
    /**
     * Sets up a simple context with a single temporary worksheet node.
     */
    protected void initContext() {
        Context context = Context.newIdeContext(getViewWithoutDecoration());
        // getTempNode returns null when the temp file cannot be made, so the context may end up
        // with no node.
        m_node = getTempNode();
        context.setNode(m_node);
        // setContext derives m_node again from the context node, which here is the same
        // WorksheetNode or null.
        setContext(context);
    }
    
    public Node getNode() {
        return m_node;
    }
    
    public synchronized void setContext(Context context) {
        super.setContext(context);
        // A null context leaves m_node as it was, and a context whose node is not a worksheet node
        // clears it.
        if (context != null) {
            Node node = context.getNode();
            if (node instanceof WorksheetNode) {
                m_node = (WorksheetNode)node;
            } else {
                m_node = null;
            }
        }
    }
    
    /**
     * Creates a temporay, unique worksheet node usable in any window and
     * gracefully deleted away on exiting jdev.
     * @return the node or null if it failed
     */
    public static WorksheetNode getTempNode() {
        WorksheetNode node = null;
        try {
                // createTempFile puts a unique generated part between the "wks" prefix and the
                // ".worksheet" suffix, so each call gets a distinct file in the user temp
                // directory.
                File file = File.createTempFile("wks", ".worksheet", Resource.RAPTOR_USER_TEMP);
                // The file is removed only when the JVM exits normally.
                file.deleteOnExit();
                node = new ScratchWorksheetNode(file.toURL()); 
                node.setConnectionName("");
        } catch (IOException e) {
        	LOGGER.log(Level.WARNING, e.getLocalizedMessage());
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, e.getLocalizedMessage());
        }
        return node;
    }
    
	public PersistableObject getPersistedObject() {
		return m_po;
	}
	public void setPersistedObject(PersistableObject po) {
		m_po = po;
	}
	public String getSQL() {
		return m_savedSQL;
	}
	/**
	 * update stored SQL with argument value
	 * @param sql
	 */
	public void setSQL(String sql) {
		m_savedSQL = sql;
	}
	
	/**
	 * @return true if worksheet text matches the saved SQL
	 */
	public boolean isSavedSQL() {
		// Both texts have CRLF and lone CR turned into LF first, so "a\r\nb" in the editor equals
		// a saved "a\nb"; any other difference, including trailing whitespace, counts as unsaved.
		return getFocusedEditorPane().getText().replaceAll("\\r\\n|\\r", "\n").equals(m_savedSQL.replaceAll("\\r\\n|\\r", "\n"));
	}
	
	/**
	 * update saved SQL via the persistance manager
	 * @param sql
	 */
	@SuppressWarnings("static-access")
	public void updateSQLObj(String sql) {
		if (m_po != null) {
			Connection conn = MigrationAddin.getPersistenceManager().getConn();
			PreparedStatement ps = null;
			String strStmt = null;
			String poType = m_po.getObjectType();
			// The table follows the object type; for a view the statement becomes UPDATE MD_VIEWS
			// SET NATIVE_SQL = ?, LANGUAGE = 'OracleSQL' WHERE ID = ?.
			String objType = "UPDATE ";
			if (poType.equals("MD_VIEWS")) {
				objType = objType + "MD_VIEWS";
			} else if (poType.equals("MD_STORED_PROGRAMS")) {
				objType = objType + "MD_STORED_PROGRAMS";
			} else if (poType.equals("MD_TRIGGERS")) {
				objType = objType + "MD_TRIGGERS";
			}
			strStmt = objType + " SET NATIVE_SQL = ?";
			strStmt = strStmt + ", LANGUAGE = 'OracleSQL'";
			strStmt = strStmt +  " WHERE ID = ?";
			// The shared repository connection is locked around the write; if the lock is not
			// granted, nothing is written and the saved SQL is unchanged.
			if (Connections.getInstance().lock(conn)) {
				try {
					ps = conn.prepareStatement(strStmt);
					ps.setString(1, sql);
					ps.setLong(2, m_po.getKey().getId());
					ps.execute();
					// Committed before setSQL, so m_savedSQL changes only after a successful
					// commit.
					conn.commit();
					setSQL(sql);
					this.updateVisibleActions();
				//if call was from target window enable the Overlay 
					if (this instanceof SQLObjTargetWorksheet) {
						CapturedNode node = (CapturedNode) ((SQLObjTargetWorksheet)this).getViewerNode().getBaseNode();

						// The properties are stored as strings, and parseBoolean gives false for
						// null or any text other than "true", so only a stored "true" is reset.
						boolean hasErrors = Boolean.parseBoolean((String) node.getProperty("NOT_CONVERTED"));
						if (hasErrors) {
							node.setProperty("NOT_CONVERTED", Boolean.FALSE.toString());
						}
						
						hasErrors = Boolean.parseBoolean((String) node.getProperty("INVALID"));
						if (hasErrors) {
							node.setProperty("INVALID", Boolean.FALSE.toString());
						}
						// The overlay is refreshed even when neither flag was set.
						MigrationOverlayClient.updateOverlay(node);
					}
				} catch (Exception se) {
					String errMsg = se.getMessage();
					LOGGER.log(Level.WARNING, errMsg);
				} finally {
					if (ps != null) {
						try {
							ps.close();
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, e.getMessage());
						}
					}
					// Unlocking in finally frees the connection whether or not the write
					// succeeded.
					Connections.getInstance().unlock(conn);
				}
				
			}
		}
	}

    public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_translationscratchedit_html");
	}

	/**
	 * DoubleWorksheetGUI passes the same ParserSetting to its source and target worksheets.
	 */
	public ParserSetting getParserSetting() {
		return parserSetting;
	}
}
