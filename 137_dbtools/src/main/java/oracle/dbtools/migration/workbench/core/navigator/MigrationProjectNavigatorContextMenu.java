/*
 * Builds the right-click menu of the migration project navigator. Only when that navigator window
 * has exactly one node selected does it add actions, chosen by the node's type. Each action is an
 * IdeAction created on first use and cached in a field. Its anonymous Controller checks the
 * command id, enables the action in update and does the work in handleEvent. Six of the nine
 * actions open the migration wizard through QMLauncher with the current context. Delete and rename
 * change the repository through the node's persistence manager, commit, and then update the tree
 * and the stored output-directory setting. Refresh is static and defers the tree reload to the
 * event dispatch thread.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Frame;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.QMLauncher;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ApplicationNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IChildNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IPersistableObjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.SimpleInputDialog;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.db.ConnectionException;

public class MigrationProjectNavigatorContextMenu implements ContextMenuListener {
	/**
	 * Shared by every instance and by the static refresh code, which is why log is static too.
	 */
	private static Logger LOGGER = Logger.getLogger(MigrationProjectNavigatorContextMenu.class.getName());
	/**
	 * The warning text joins the exception message with the top stack frame, so the log line shows
	 * where it was thrown; the full throwable is still attached for the trace.
	 */
	protected static void log(Throwable t) {
		String t1 = t.getMessage() + " - " + t.getStackTrace()[0].toString();
		
		LOGGER.log(Level.WARNING, t1, t);
	}

    @Override
	public void menuWillShow( ContextMenu menu )
	{
    	// The selection comes from the menu's own context, so the actions act on whatever was
    	// right-clicked.
    	Context context = menu.getContext();
		Element[] nodes = context.getSelection();
		
		// Any other view, an empty selection or a multiple selection leaves the menu unchanged.
		if (context.getView() instanceof MigrationProjectNavigatorWindow && nodes.length == 1 ) {
			// The projects folder only offers creation of new migration projects and refresh.
			if (nodes[0] instanceof MigrationProjectsFolderNode) {
				// Without an open repository the projects folder gets no items at all, not even
				// refresh.
				if (MigrationAddin.isRepositoryOpen()) {
					menu.add(menu.createMenuItem(getNewProjectAction()));
					menu.add(menu.createMenuItem(getRefreshAction()));
				}
			} else if (nodes[0] instanceof MigrationProjectNode){
				// A project node gets capture, delete, rename and refresh, in that menu order.
				menu.add(menu.createMenuItem(getNewCaptureAction()));
				menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
				menu.add(menu.createMenuItem(getRenameProjectAction()));
				menu.add(menu.createMenuItem(getRefreshAction()));
			} else if (nodes[0] instanceof ApplicationNode) {
				menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
			} else if (nodes[0] instanceof CapturedConnectionNode) {
				menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
			} else if (nodes[0] instanceof ConvertedModelsFolderNode) {
				// Translate is always listed but enabled per node; canTranslate runs a repository
				// lookup each time this menu is about to show.
				JMenuItem z = menu.createMenuItem(getMWTranslatePageAction());
				z.setEnabled(canTranslate((ConvertedModelsFolderNode)nodes[0]));
				menu.add(z);
				menu.add(menu.createMenuItem(getMWGeneratePageAction()));
				menu.add(menu.createMenuItem(getMWDataMovePageAction()));
				menu.add(menu.createMenuItem(getDeletePersistableObjectAction()));
			} else if (nodes[0] instanceof CapturedObjectsFolderNode) {
				// The captured objects folder offers only the wizard step that produces converted
				// objects.
				menu.add(menu.createMenuItem(getMWConvertedPageAction()));
			}
		}

	}

    @Override
	public void menuWillHide( ContextMenu menu )
	{
		
	}

    @Override
	public boolean handleDefaultAction( Context context )
	{
		// Returning false means this listener never claims the default (double-click) action.
		return false;
	}
	
	/**
	 * Cached so that the controller below is attached only once, however often the menu is shown.
	 */
	private IdeAction _newProjectAction;

	private IdeAction getNewProjectAction( ) {
		if( null == _newProjectAction ) {
			Icon icon = MigrationProjectsFolderNode.getProjectIcon();
			// findOrCreate is keyed by the command id registered at class load; the label comes
			// from the navigator resource bundle and the icon from the projects folder.
			_newProjectAction = IdeAction.findOrCreate( NEW_MIGRATION_PROJECT_ID, null
				, MigrationProjectNavigatorArb.getString( "NEW_PROJECT_CMD" )
				, null, null, icon, null, true );
			_newProjectAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					// The controller answers only for its own command id; returning false lets
					// other controllers handle other ids.
					if( NEW_MIGRATION_PROJECT_ID == id ) {
						createMigrationProject( context );
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( NEW_MIGRATION_PROJECT_ID == id  ) {
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _newProjectAction;
	}
	
	/**
	 * Creating a project and every wizard-page action share one path: the wizard is opened with
	 * the current context.
	 */
	private void createMigrationProject( Context context ) {
		showMigWizardPage( context );
	}

	/**
	 * Command ids are registered by string name once, when the class loads, and are compared with
	 * each action's command id.
	 */
	private static final int NEW_CAPTURE_CMD_ID = Ide.findOrCreateCmdID( "MigrationProject.Capture" );
	private static final int NEW_MIGRATION_PROJECT_ID = Ide.findOrCreateCmdID( "NewMigrationProject.Capture" );
	private IdeAction _newCapturetAction;

	private IdeAction getNewCaptureAction( ) {
		if( null == _newCapturetAction ) {
			_newCapturetAction = IdeAction.findOrCreate( NEW_CAPTURE_CMD_ID, null
				, MigrationProjectNavigatorArb.getString( "NEW_CAPTURE_CMD" )
				, null, null, OracleIcons.getIcon("new.png"), null, true );
			_newCapturetAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( NEW_CAPTURE_CMD_ID == id  ) {
						captureSourceModel( context );
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( NEW_CAPTURE_CMD_ID == id ) {
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _newCapturetAction;
	}
	
	private void captureSourceModel( Context context ) {
    	showMigWizardPage( context );
	}
	
	/**
	 * One id per wizard-page action offered on the captured and converted folders.
	 */
	private static final int CONVERTED_PAGE_CMD_ID        = Ide.findOrCreateCmdID( "MigrationProject.ConvertedObjectsFolder.ConvertedPage" );
	private static final int TRANSLATE_PAGE_CMD_ID        = Ide.findOrCreateCmdID( "MigrationProject.ConvertedObjectsFolder.TranslatePage" );
	private static final int GENERATE_PAGE_CMD_ID         = Ide.findOrCreateCmdID( "MigrationProject.ConvertedObjectsFolder.GeneratePage" );
	private static final int DATAMOVE_PAGE_CMD_ID         = Ide.findOrCreateCmdID( "MigrationProject.ConvertedObjectsFolder.DataMovePage" );

	private IdeAction _convertedPageAction;
	private IdeAction _translatePageAction ;
	private IdeAction _generatePageAction;
	private IdeAction _datamovePageAction;

	/**
	 * Same lazy pattern as the other actions: create once, attach a controller that is always
	 * enabled and opens the wizard.
	 */
	private IdeAction getMWConvertedPageAction( ) {
		if( null == _convertedPageAction ) {
			_convertedPageAction = IdeAction.findOrCreate( CONVERTED_PAGE_CMD_ID, null
				, MigrationProjectNavigatorArb.getString( "CONVERTED_PAGE" )
				, null, null, null, null, true );
			_convertedPageAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( CONVERTED_PAGE_CMD_ID == id  ) {
						showMigWizardPage( context );
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( CONVERTED_PAGE_CMD_ID == id ) {
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _convertedPageAction;
	}

	/**
	 * update always enables this action; the menu item's disabled state for untranslatable models
	 * is set separately in menuWillShow.
	 */
	private IdeAction getMWTranslatePageAction( ) {
		if( null == _translatePageAction ) {
			_translatePageAction = IdeAction.findOrCreate( TRANSLATE_PAGE_CMD_ID, null
				, MigrationProjectNavigatorArb.getString( "TRANSLATE_PAGE" )
				, null, null, null, null, true );
			_translatePageAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( TRANSLATE_PAGE_CMD_ID == id  ) {
						showMigWizardPage( context );
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( TRANSLATE_PAGE_CMD_ID == id ) {
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _translatePageAction;
	}

	private IdeAction getMWGeneratePageAction( ) {
		if( null == _generatePageAction ) {
			_generatePageAction = IdeAction.findOrCreate( GENERATE_PAGE_CMD_ID, null
				, MigrationProjectNavigatorArb.getString( "GENERATE_PAGE" )
				, null, null, null, null, true );
			_generatePageAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( GENERATE_PAGE_CMD_ID == id  ) {
						showMigWizardPage( context );
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( GENERATE_PAGE_CMD_ID == id ) {
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _generatePageAction;
	}
	
	private IdeAction getMWDataMovePageAction( ) {
		if( null == _datamovePageAction ) {
			_datamovePageAction = IdeAction.findOrCreate( DATAMOVE_PAGE_CMD_ID, null
				, MigrationProjectNavigatorArb.getString( "DATAMOVE_PAGE" )
				, null, null, null, null, true );
			_datamovePageAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( DATAMOVE_PAGE_CMD_ID == id  ) {
						showMigWizardPage( context );
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( DATAMOVE_PAGE_CMD_ID == id ) {
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _datamovePageAction;
	}



	/**
	 * A new launcher is built for every request and given the context before launch, so the wizard
	 * sees the node the menu was opened on.
	 */
	private void showMigWizardPage(Context context) {
		QMLauncher wizardLauncher = new QMLauncher();
		wizardLauncher.setContext(context);
		wizardLauncher.launch();
	}
	/**
	 * Shared by the project, application, captured connection and converted models folder menus.
	 */
	private static final int NEW_DELETE_CMD_ID = Ide.findOrCreateCmdID( "MigrationProject.Delete" );
	private IdeAction _deletePersistableObjectAction;

	private IdeAction getDeletePersistableObjectAction() {
		if (null == _deletePersistableObjectAction ) {
			_deletePersistableObjectAction = IdeAction.findOrCreate( NEW_DELETE_CMD_ID, null
				, MigrationProjectNavigatorArb.getString( "DELETE_CMD" )
				, null, null, null, null, true );
			_deletePersistableObjectAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					// Only the first selected element is examined; if it does not carry a
					// persisted object, the event is left unhandled.
					if( NEW_DELETE_CMD_ID == id && context.getSelection()[0] instanceof IPersistableObjectNode ) {
						IPersistableObjectNode node = ((IPersistableObjectNode)context.getSelection()[0]);
						String name = node.getPersistableObject().getObjectName();
						String xTitle = MigrationProjectNavigatorArb.get( "DELETE_TITLE" );
						String xMesg = MigrationProjectNavigatorArb.format( "DELETE_PROMPT", name );
						// The prompt names the object by its stored name; nothing is deleted
						// unless the user confirms.
						boolean confirm = MessageDialog.confirm( Ide.getMainWindow(), xMesg, xTitle, null, true);
						if (confirm) {
							deletePersistableObject( node );
						}

						
						// The event counts as handled even when the user declines the
						// confirmation.
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( NEW_DELETE_CMD_ID == id && context.getSelection()[0]  instanceof IPersistableObjectNode){
						IPersistableObjectNode node = ((IPersistableObjectNode)context.getSelection()[0]);
						// Disabled when the node has no backing persisted object, for example one
						// that is not yet loaded or already deleted.
						action.setEnabled(node.getPersistableObject() != null);
						result = true;
					}
					return result;
				}
			});
		}
		return _deletePersistableObjectAction;
	}

	private void deletePersistableObject ( IPersistableObjectNode node ) {
		try {
			// The delete is committed before the UI is told. The tree loses the child only after
			// the database change succeeds. Any failure is logged and reported, and the node stays visible.
			node.getPersistableObject().delete(node.getPersistenceManager());
			// The commit is part of this method, so a delete is never left pending in the
			// manager's transaction.
			node.getPersistenceManager().commit();
			if (node instanceof MigrationProjectNode) {
				// Deleting a project also clears its output-directory setting, stored under the
				// project name plus "_outdir", e.g. "HR_outdir" for project "HR".
				MigrationAddin.getMigrationConfig().setStringProperty(node.getPersistableObject().getObjectName() + "_outdir", null);
			}
			// Only child nodes whose parent is a Subject can tell the tree to drop them; other
			// nodes stay until the tree is refreshed.
			if (node instanceof IChildNode) {
				Element parent = node.getParentElement();
				if (parent instanceof Subject) {
					UpdateMessage.fireChildRemoved((Subject)parent, (Element)node);
				}
			}
		} catch (Exception e) {
			log( e );
			try {
				// Rolls back whatever part of the delete reached the database; a rollback failure
				// is only logged so that the original error is still shown.
				node.getPersistenceManager().rollback();
			} catch (SQLException x) {
				log( x );
			}
			// The user sees the localized message of the first failure, not of the rollback.
			MessageDialog.error( Ide.getMainWindow(), e.getLocalizedMessage(), MigrationProjectNavigatorArb.get( "DELETE_TITLE" ), null );
		}
	}
	private IdeAction _renameProjectAction;
	private IdeAction getRenameProjectAction() {
		if (null == _renameProjectAction ) {
			// Fixed command id 14 is used both to register the action and to match it in the
			// controller.
			_renameProjectAction = IdeAction.findOrCreate( 14, null
				, MigrationProjectNavigatorArb.getString( "RENAME_PROJECT_CMD" )
				, null, null, null, null, true );
			_renameProjectAction.addController( new Controller() {
                @Override
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( 14 == id) {
						// The cast relies on menuWillShow offering rename only for project nodes.
						MigrationProjectNode node = (MigrationProjectNode)context.getNode();
						renameProject( node);
						result = true;
					}
					return result;
				}
                @Override
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					int id  = action.getCommandId();
					if( 14 == id){
						action.setEnabled(true);
						result = true;
					}
					return result;
				}
			});
		}
		return _renameProjectAction;
	}
	
	private void renameProject( MigrationProjectNode node) {
		// Starts empty so that the catch block can tell whether the tree label was read yet.
		String origName = "";
		// The repository name is kept as the old key for the output-directory setting and as the
		// value to restore on failure.
		String projName = node.getMdProject().getProjectName();
		try {
			SimpleInputDialog dialog = new SimpleInputDialog(Ide.getMainWindow());
			dialog.setButtonMask( 3 );
			origName = node.getShortLabel();
			dialog.setInputValue(origName);
			boolean success = dialog.show( MigrationProjectNavigatorArb.getString( "RENAME_PROJECT_TITLE" ), MigrationProjectNavigatorArb.getString( "RENAME_PROJECT_PROMPT" ), null );
			if (success) {
				String projName1 = dialog.getInputValue();
				boolean dupFound = false;
				// Every project in the folder is compared by short label with equals, so the check
				// is case-sensitive: "HR" and "hr" do not clash.
				Iterator<?> x = MigrationProjectsFolderNode.getInstance().getChildren();
				while (x.hasNext()) {
					Element ele = (Element)x.next();
					if (ele.getShortLabel().equals(projName1)){
						MessageDialog.error( Ide.getMainWindow(), MigrationProjectNavigatorArb.getString( "FAILED_DUPLICATE_NAME_MESSAGE" ), MigrationProjectNavigatorArb.getString( "FAILED_RENAME_TITLE" ), null );
						dupFound = true;
						break;
					}
				}

				if (!dupFound) {
					// The model is renamed, saved and committed before the tree label changes, so
					// the label never shows a name that was not stored.
					node.getMdProject().rename(projName1);	                
					node.getMdProject().save(node.getPersistenceManager());
					node.getPersistenceManager().commit();
					node.rename(projName1);

					// Update output directory
					String origDirectory = MigrationAddin.getMigrationConfig().getStringProperty(projName + "_outdir", null);
					MigrationAddin.getMigrationConfig().setStringProperty(projName + "_outdir", null);
					MigrationAddin.getMigrationConfig().setStringProperty(projName1 + "_outdir", origDirectory );
					MigrationAddin.getMigrationConfig().setStringProperty(projName + "_outdir", null);
				}
			}
		} catch (Exception e) {
			log( e );
			// If the tree label is still the original, the failure came before the tree was
			// renamed, so the in-memory project name is set back to the stored name.
			if (origName.equals(node.getShortLabel())) {
				node.getMdProject().rename(projName);
			}
			MessageDialog.error( Ide.getMainWindow(), e.getLocalizedMessage(), MigrationProjectNavigatorArb.getString( "FAILED_RENAME_TITLE" ), null );
		}		
	}
	
	/**
	 * Static so every instance and initRefreshAction share one action and one controller.
	 */
	private static IdeAction _refreshAction;

	/**
	 * Lets other code register the refresh action before any menu has been shown.
	 */
	static void initRefreshAction() {
		getRefreshAction();
	}
	private static IdeAction getRefreshAction( ) {
		if (null == _refreshAction ) {
			Icon icon = OracleIcons.getIcon("refresh.png");
			// Fixed command id 51 is matched in both controller methods.
			_refreshAction = IdeAction.findOrCreate( 51, null
			, MigrationProjectNavigatorArb.getString( "REFRESH_CMD" )
			, null, null, icon, null, true );
			_refreshAction.addController( new Controller() {
				public boolean handleEvent( IdeAction action, Context context ) {
					boolean result = false;
					// Refresh is handled and enabled only while the navigator window is the active
					// view.
					if( context.getView() instanceof MigrationProjectNavigatorWindow ) {
						int id  = action.getCommandId();
						if( 51 == id ) {
							Node node = context.getNode();
							// With no node in the context, the whole projects folder is reloaded.
							if (null == node) {
								node = MigrationProjectsFolderNode.getInstance();
							}
							refresh(node);
							result = true;
						}
					}
					return result;
				}
				public boolean update( IdeAction action, Context context ) {
					boolean result = false;
					if( context.getView() instanceof MigrationProjectNavigatorWindow ) {
						int id  = action.getCommandId();
						if( 51 == id) {
							action.setEnabled(true);
							result = true;
						}
					}
					return result;
				}
			});
		}
		return _refreshAction;
	}
	
	// Refreshes the node later on the event dispatch thread.
	private static void refresh(final Node node) {
		// Deferred to the event dispatch thread; any failure in the reload is logged and not shown
		// to the user.
		SwingUtilities.invokeLater (new Runnable() {
			public void run() {
				try {
					if (null != node) {
						MigrationProjectNavigatorManager.getInstance().refreshElement(node);
					}
				} catch (Exception e) {
					log( e );
				}				
			}
		});
	}

 	/**
 	 * Runnable that shows one error dialog; its constructor first strips ConnectionException and
 	 * DBException wrappers to reach the underlying cause.
 	 */
 	protected static class ExceptionDialogRunnable implements Runnable{
		Throwable m_ex;
		String m_msg;
		public ExceptionDialogRunnable(String msg, Throwable ex){
			// Unwrapping stops at the first throwable of another type, or when the cause is null
			// or not an Exception. For example, a DBException wrapping a SQLException ends as that
			// SQLException.
			while(ex instanceof ConnectionException || ex instanceof DBException){
				Throwable cause = ex.getCause();
				if(cause instanceof Exception){
					ex= cause;
				}else{
					break;
				}
			}
			m_ex= ex;
			m_msg= msg;
		}
		public void run(){
			  String errstr = CommonArb.getString( "ERROR_CONNECTING" );
			  Frame frame = IdeUtil.getMainWindow();
			  // SQL errors get the SQL error dialog, which is labelled with the repository
			  // connection name.
			  if(m_ex instanceof SQLException){
				  SQLErrorDialog.showErrorDialog(MigrationAddin.getRepositoryConnectionName(), frame, errstr, (SQLException) m_ex);
			  }else{
				  // The caller's message is used as a MessageFormat pattern only when a
				  // ConnectionException remains after unwrapping; otherwise the exception's own
				  // localized text is shown.
				  String msg = m_ex instanceof ConnectionException ? MessageFormat.format (m_msg, m_ex.getLocalizedMessage()): m_ex.getLocalizedMessage();
				  ExceptionDialog.showExceptionDialog(frame, m_ex,errstr,msg,null);
			  }
		}
	}
 	
	/**
	 * Returns true only when the plugin that captured this model has a converter with a platform
	 * translator.
	 */
	private boolean canTranslate(ConvertedModelsFolderNode node) {
		// The folder's dictionary holds the captured connection id as a string, which is parsed
		// into the repository object id.
		long x = new Long((String)node.getDict().get("IDCAPCONNECTION")).longValue();

		MdConnection conn = null;
		try {
			// A lookup failure is logged and disables Translate.
			conn = MdConnection.retrieveExistingInstance(node.getPersistenceManager(), new DBObjectId(x));
		} catch (Exception e) {
			log( e );
			return false;
		}
		// The plugin is found by the PLUGIN_ID property stored on the captured connection.
		return (MigrationAddin.findPlugin(conn.getProperty("PLUGIN_ID")).getConverter().getPlaformTranslator() != null);
	}
}
