/*
 * Acts as the one editor that shows a captured database object's source SQL beside its converted
 * SQL in a two-pane worksheet, and guards unsaved edits. getGUI reads the viewer node from the
 * stored context and loads the object behind it. It then finds the object's captured and converted
 * counterparts in the migration repository, fills each pane, and shows a glass pane over any side
 * with no content. Listeners added in the constructor send a repository disconnect and an IDE exit
 * through checkSave, which can veto either, and a repository close through close. close tears down
 * the GUI and removes the disconnect and exit listeners, and the next getGUI adds them again.
 */
package oracle.dbtools.migration.gui;

import java.awt.Component;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

public final class CaptureConvertObjEditors extends Editor {

	/**
	 * Creates the single shared instance on first use; synchronized so concurrent callers get the
	 * same object.
	 */
	public static synchronized CaptureConvertObjEditors getInstance() {
		if (m_capconvEditors == null) {
			m_capconvEditors = new CaptureConvertObjEditors();
		}
		return m_capconvEditors;
	}
		
	private CaptureConvertObjEditors() {
		super();
		// listen for disconnect migration repository
        Connections.getInstance().addConnectionDisconnectListener(m_connDisconnListener = new ConnectionDisconnectListener() {
            public void checkDisconnect(ConnectionDetails connDetails) throws DisconnectVetoException {
                String name = connDetails.getQualifiedConnectionName();
                
                // Only a disconnect of the open migration repository is checked; other connections
                // pass at once.
                if (MigrationAddin.isRepositoryOpen() && MigrationAddin.getRepositoryConnectionName().equals(name)) {
                    if (!checkSave()) {
                    	// After a veto the flag stays false, so a later close still prompts.
                    	m_checkDisconnect = false;
                        throw new DisconnectVetoException(connDetails,null);
                    }
                    // The user has already answered the prompt, so this flag makes close skip
                    // asking again.
                    m_checkDisconnect = true;
                }
            }
                
            public void connectionDisconnected(ConnectionDetails connDetails) {
            }
        });
        // listen for exit
        ExitCommand.addShutdownHook(m_shutdownHook = new ShutdownHook() {
            public void shutdown() {
            }
                
            // Cancelling the save prompt blocks the IDE shutdown.
            public boolean canShutdown() {
                return checkSave();
            }
        });
        // listen for migration repository open/close
        MigrationAddin.addMigrationRepositoryStateListener(new MigrationRepositoryStateListener() {
            public void repositoryOpened(String connName) {
            }
                
            public void repositoryClosed() {
            	// The repository is gone, so the flag makes close skip the save prompt before
            	// tearing down.
            	m_checkDisconnect = true;
                CaptureConvertObjEditors.this.close();
            }
        });

    }

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// Stored because getDoubleWorksheetGUI reads the node from it on every call.
		m_context = context;
	}
	
	
	public void open() {
	}

	public void update(Object obj, UpdateMessage updateMessage) {
	}

	public Component getGUI() {
		// Each call checks the current context again and may load a different object.
		return getDoubleWorksheetGUI();
	}
	
    private SQLObjDoubleWorksheetGUI getDoubleWorksheetGUI() {
        if (m_gui == null) {
            m_gui = new SQLObjDoubleWorksheetGUI();
            // After close the listeners were removed; the flag makes sure they are added back just
            // once for the new GUI.
            if (m_listenersRemoved) {
                Connections.getInstance().addConnectionDisconnectListener(m_connDisconnListener);
                ExitCommand.addShutdownHook(m_shutdownHook);
                m_listenersRemoved = false;
            }
        }
		if (m_context != null) {
			DBObject dbo = null;
			ViewerNode viewerNode = null;
			Node contextNode = m_context.getNode();
			// Only a ViewerNode supplies a DBObject; for any other node, dbo and viewerNode stay
			// null.
			if ((Object) contextNode instanceof ViewerNode) {
				viewerNode = (ViewerNode) contextNode;
				dbo = viewerNode.getDBObject();
			}
			// Kept so the catch block can restore it if loading fails.
			DBObject prevDbo = m_dbo;
			if (m_dbo == null) {
				m_dbo = dbo;
			} else {
				// Identity check: the same object already shown is not reloaded, so its unsaved
				// edits stay in the panes.
				if (m_dbo == dbo) {
					return m_gui;
				}
				// else maybe we shouldn't check here since we may have just created a new one?
				if (!checkSave()) {
					return m_gui;
				}
				m_dbo = dbo;
			}
			try {
				// get persisted object from url
				DBObject dbo1 = dbo;
				PersistableObject captPO=null;
				PersistableObject convPO=null;
				DBObjectHierarchy hier=null;
				// The repository id comes from the object's URL, and the object type is mapped to
				// the repository type name before loading.
				PersistableObject po= PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager())
						.loadPersistableObject(MigrationURLFormatHelper.getObjectId(dbo1.getURL()), MigrationUtils.mapSDToSDMWType(dbo1.getObjectType()));
				DBObjectHierarchy dboh = new DBObjectHierarchy(po, MigrationAddin.getPersistenceManager());
				String cattype = dboh.getConnection().getType();
				// On a CONVERTED connection the selected object is the converted one, and its
				// captured original is found through that connection's key; otherwise it is the
				// captured one, and its converted form is looked up in MD_DERIVATIVES.
				if ("CONVERTED".equals(cattype)){
					convPO=po;
					if (convPO != null) {
						DBObjectHierarchy dboh1 = new DBObjectHierarchy(convPO, MigrationAddin.getPersistenceManager());
						captPO= ConvertUtils.findPersistableOrigional(MigrationAddin.getPersistenceManager(), convPO, dboh1.getConnection().getKey());
						if (captPO !=null) {
							hier= new DBObjectHierarchy(captPO, MigrationAddin.getPersistenceManager());							
						}
					}
				} else {
					captPO=po;
					if (captPO!= null) {
						hier= new DBObjectHierarchy(captPO, MigrationAddin.getPersistenceManager());		
						convPO=getConvertedPO(MigrationAddin.getPersistenceManager(), captPO.getKey(), MigrationUtils.mapSDToSDMWType(dbo1.getObjectType()));
						DBObjectHierarchy dboh1 = new DBObjectHierarchy(convPO, MigrationAddin.getPersistenceManager());
					}
				}
				
				// plsqlSrc comes from the captured object's DDL and plsqlTgt from the converted
				// object's stored CLOB; each stays null when its object was not found.
				String plsqlSrc = null;
				String plsqlTgt = null;
				TranslationDBObject tobj;
				if (hier != null) {
					// get the DDL of the object
					tobj = getTranslationDBObject(hier);
					if (tobj != null) {
						plsqlSrc = tobj.getDdl();
					}
				}
				if (convPO != null) {
					plsqlTgt = ConvertUtils.getClobAsString(ConvertUtils.getClobHelper( convPO));
				}
				// this is the source worksheet window/panel
				SQLObjSourceWorksheet wksheet = m_gui.getSourceWS();
				SQLObjTargetWorksheet conwksheet = m_gui.getTargetWS();
				
				// With no source DDL, the source pane is blanked and covered by its glass pane,
				// leaving only the converted SQL to edit; m_splitExpanded records this state for
				// the next object.
				if (plsqlSrc==null){
					wksheet.setPersistedObject(null);
					wksheet.setSQL("");
					wksheet.createWorksheetContext().getEditor().setText("");
					
					// put the concvertion code in the target editor
					conwksheet.setComboConnection(dbo1.getConnectionName());
					conwksheet.setPersistedObject(convPO);
					conwksheet.setSQL(plsqlTgt);
					conwksheet.createWorksheetContext().getEditor().setText(plsqlTgt);
					conwksheet.updateVisibleActions();
					m_gui.setInitialPaint(true);
					m_splitExpanded=true;
					((JRootPane)m_gui.getTopComponent()).getGlassPane().setVisible(true);
				}else if (convPO==null){
					((JRootPane)m_gui.getTopComponent()).getGlassPane().setVisible(false);
					wksheet.setComboConnection(dbo1.getConnectionName());
					wksheet.setComboCapturedProject(hier.getConnection().getProjectId().getId(), hier.getSchema().getKey().getId());
					wksheet.setPersistedObject(captPO);
					wksheet.setSQL(plsqlSrc);
					wksheet.createWorksheetContext().getEditor().setText(plsqlSrc);
					
					String dbver = hier.getConnection().getDburl();
					Pattern pattern = Pattern.compile("(jdbc:)(\\w+\\:)?(\\w+)(\\:)?(\\//)?.*");
					Matcher matcher = pattern.matcher(dbver); 
					if(matcher !=null) {
						if (matcher.find()) {
							wksheet.setTranslator(matcher.group(3));
						}
					}
					wksheet.updateVisibleActions();
					
					((JRootPane)m_gui.getBottomComponent()).getGlassPane().setVisible(true);
					// setInitialPaint is called again only when the previous object left the split
					// in the no-source state.
					if (m_splitExpanded) {
						m_gui.setInitialPaint(true);
						m_splitExpanded = false;
					}
				}else{
					((JRootPane)m_gui.getTopComponent()).getGlassPane().setVisible(false);
					wksheet.setComboConnection(dbo1.getConnectionName());
					wksheet.setComboCapturedProject(hier.getConnection().getProjectId().getId(), hier.getSchema().getKey().getId());
					wksheet.setPersistedObject(captPO);
					wksheet.setSQL(plsqlSrc);
					wksheet.createWorksheetContext().getEditor().setText(plsqlSrc);
					String dbver = hier.getConnection().getDburl();
					Pattern pattern = Pattern.compile("(jdbc:)(\\w+\\:)?(\\w+)(\\:)?(\\//)?.*");
					Matcher matcher = pattern.matcher(dbver); 
					if(matcher !=null) {
						if (matcher.find()) {
							wksheet.setTranslator(matcher.group(3));
						}
					}
					
					((JRootPane)m_gui.getBottomComponent()).getGlassPane().setVisible(false);
					wksheet.updateVisibleActions();
					
					// put the concvertion code in the target editor
					conwksheet.setComboConnection(dbo1.getConnectionName());
					conwksheet.setPersistedObject(convPO);
					conwksheet.setSQL(plsqlTgt);
					conwksheet.createWorksheetContext().getEditor().setText(plsqlTgt);
					conwksheet.updateVisibleActions();
					if (m_splitExpanded) {
						m_gui.setInitialPaint(true);
						m_splitExpanded = false;
					}
				}
				// The target worksheet keeps the viewer node so that saving there can clear error
				// flags on its base node.
				conwksheet.setViewerNode(viewerNode);
				
			} catch (Exception e) {
				// need to decide what to do with error
				m_dbo = prevDbo;
				Logger.warn(this.getClass(), e );
			}
		}
        return m_gui;
    }
    
    /**
     * Uses the hierarchy's part when there is one, otherwise its object; an IOException is logged
     * and gives null.
     */
    private TranslationDBObject getTranslationDBObject(DBObjectHierarchy hier){
		TranslationDBObject tobj=null;
		try {
			tobj = ConvertUtils.asDBObject(
					hier.getConnection().getHost(),hier.getCatalog().getCatalogName() ,hier.getSchema().getName() ,hier.getPart() == null ? hier.getObject() : hier.getPart());
		} catch (IOException ioe) {
			MigrationLogUtil.logThrowable(ioe.getLocalizedMessage(), SEMessages.getString("CompareInitiator.4"), ioe);
		}
		return tobj;  
	}
    
    /**
     * Returns the object built from the first row found for the captured id and type, skipping
     * rows that point to themselves or have a derivative reason; a SQLException is logged and
     * gives null.
     */
    private PersistableObject getConvertedPO (PersistenceManager pm,DBObjectId id , String type) throws SQLException, PersistenceException, NoSuchObjectException{
    	PersistableObject po=null;
		CloseableResultSet crs = null;
		String sql="SELECT DERIVED_ID, DERIVED_TYPE FROM MD_DERIVATIVES WHERE SRC_ID = ? AND SRC_TYPE = ? AND SRC_ID <> DERIVED_ID AND DERIVATIVE_REASON IS NULL";
		try {
			PreparedStatement ps = pm.getPreparedStatement(sql);
			ps.setLong(1, id.getId());
			ps.setString(2, type);
			ResultSet rs = ps.executeQuery();
			// Wrapped so the finally block can close the result set.
			crs = new CloseableResultSet(null, rs);
			PersistenceUtility pu = PersistenceUtility.getInstance(pm);
			if (rs.next()) {
				// Get the derived persistable object
				po = pu.loadPersistableObject(new DBObjectId(rs.getLong(1)), rs.getString(2));
			}
		} catch (SQLException dse) {
			// we suppress this error other than to log it
			Logger.warn(this.getClass(), dse );
		} finally {
			if (crs != null) {
				crs.close();
			}
		}
    	return po;
    }
	@Override
    public Object getEditorAttribute(String attributeName) {
		// Turns off both scrollbars and scrolling for the editor frame; any other attribute comes
		// from the base editor.
		if ("horizontal_scrollbar_policy".equals(attributeName)) {
			return new Integer(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}else if ("vertical_scrollbar_policy".equals(attributeName)) {
			return new Integer(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}else if ("scrollable".equals(attributeName)) {
			return Boolean.FALSE;
		} 
		return super.getEditorAttribute(attributeName);
	}

	@Override
    public synchronized void close() {
    	try {
    		// The prompt is skipped when the flag says the save question was already answered;
    		// otherwise it is asked without a Cancel choice.
    		if (!m_checkDisconnect) {
    			checkSave(false);
    		}
			// The worksheets and node are closed only while the context node is open; the
			// worksheets also need a ready GUI.
			if (getContext().getNode() != null && getContext().getNode().isOpen()) {
				if (m_gui != null && isReady()) {
					// clear out the gui
					m_gui.removeAll();
					if (m_gui.getSourceWS() != null && m_gui.getSourceWS().isVisible()) {
						m_gui.getSourceWS().close();
					}
					if (m_gui.getTargetWS() != null && m_gui.getTargetWS().isVisible()) {
						m_gui.getTargetWS().close();
					}
				}
				getContext().getNode().close();
				
			}
		} catch (IOException e1) {
			Logger.warn(this.getClass(), e1 );
		} finally {
			// The finally block always resets state, so the next getGUI builds a new GUI, reloads
			// the object and re-registers the listeners.
			m_gui = null;
			Connections.getInstance().removeConnectionDisconnectListener(m_connDisconnListener);
	        ExitCommand.removeShutdownHook(m_shutdownHook);
			m_listenersRemoved = true;
			m_dbo = null;
			m_checkDisconnect = false;
		}
		super.close();
	}
	
    /**
     * prompt for saving and saves if necessary
     * @return false if the user cancelled
     */
    private boolean checkSave() {
    	return checkSave(true);
    }
	/**
	 * prompt for saving and saves if necessary
	 * @param cancelable
	 * @return false if the user cancelled
	 */
	private boolean checkSave(boolean cancelable) {
    	// A prompt appears only when at least one pane differs from its saved SQL.
    	AScratchWorksheet srcWS = m_gui.getSourceWS();
    	AScratchWorksheet destWS = m_gui.getTargetWS();
    	
        boolean modifiedSrc = !srcWS.isSavedSQL();
        boolean modifiedDest = !destWS.isSavedSQL();
		if (modifiedSrc || modifiedDest) {
	    	String msg = SEMessages.getString("SaveChanges");
	        int response = JOptionPane.showOptionDialog(Ide.getMainWindow(), msg,
	        		m_dbo.getObjectName(), cancelable? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
	        if (response == JOptionPane.YES_OPTION) {
	    		// Yes saves each changed pane that has a persisted object; a changed pane with
	    		// none is not saved.
	    		if ((srcWS.getPersistedObject() !=null) && !srcWS.isSavedSQL()){
	    			srcWS.updateSQLObj(srcWS.getFocusedEditorPane().getText());
	    		}
	    		if (destWS.getPersistedObject()!=null && !destWS.isSavedSQL()){
	    			destWS.updateSQLObj(destWS.getFocusedEditorPane().getText());
	    		}
	    	} else if (response == JOptionPane.CANCEL_OPTION || (cancelable && response == JOptionPane.CLOSED_OPTION)) {
	    		return false;
	    	}
        }
		return true;
	}

	private static CaptureConvertObjEditors m_capconvEditors = null;
    private SQLObjDoubleWorksheetGUI m_gui = null;
    private Context m_context = null;
    private DBObject m_dbo = null;
    /**
     * True after showing an object with no source, so the next object that has source resets the
     * split once.
     */
    private boolean m_splitExpanded = false;
    private ConnectionDisconnectListener m_connDisconnListener = null;
    private ShutdownHook m_shutdownHook = null;
    /**
     * True once the save question was answered during a disconnect or the repository closed; close
     * then skips checkSave and clears it.
     */
    private boolean m_checkDisconnect = false;
    /**
     * True after close removed the listeners; getDoubleWorksheetGUI adds them again and clears it.
     */
    private boolean m_listenersRemoved = false;

}
