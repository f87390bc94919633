package oracle.dbtools.worksheet.editor;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.PlsNode;
import oracle.dbtools.util.Logger;
import oracle.dbtools.worksheet.TextView;
import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.commands.CommandsResources;
import oracle.dbtools.worksheet.editor.bookmarks.BookmarkAddin;
import oracle.dbtools.worksheet.extension.WorksheetConnectionListener;
import oracle.dbtools.worksheet.extension.WorksheetURLFileSystemHelper;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.DefaultNameGenerator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.MenuSpec;
import oracle.ide.view.View;
import oracle.ide.wizard.Wizard;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.Holder;
import oracle.jdeveloper.db.ConnectionException;

/**
 * 
 * Wizard to open a SQL worksheet on a connection.
 * 
 */

public class OpenWorksheetWizard extends Wizard {

	

	/** The menu spec shown for the wizard */
	private MenuSpec _menuSpec;


	/**
	 * Node listener attached to each new temporary worksheet; on the first save of a worksheet URL
	 * it asks for a real file, copies the content there and re-points the node, then detaches
	 * itself.
	 */
	static private class NL extends NodeListener {
		private static boolean s_prompt;
		private URL m_url;
		public URL m_temp_url;
		// the dirty state is set synchronously, but the save itself
		// happens asynchronously while the save dialog is shown
		private transient boolean m_processingSave = false;
		private boolean m_userCanceledSave;
		protected int m_saveState;

		static {
		   	DBConfig prefs = DBConfig.getInstance();
	    	// Cached once for all listeners and kept current by the listener below, so each event
	    	// reads a static flag instead of asking the preferences again.
	    	s_prompt = prefs.getBoolean("PROMPTWHENCLOSE");
	    	prefs.addStructureChangeListener(new StructureChangeListener(){
				public void structureValuesChanged(StructureChangeEvent event) {
					 ChangeInfo[] details=event.getChangeDetails();
					 for(ChangeInfo info: details){
						if("PROMPTWHENCLOSE".equals(info.getPropertyName())){
							s_prompt=info.getNewValueAsBoolean();
						}
					 }
				}
	    	});
		}
		
		
		
		
		

		@Override
		public void nodeDirtyStateChanged(NodeEvent event, boolean dirty) {
			// With prompting off a temporary worksheet is never left dirty; the reset is queued so
			// it runs after the IDE finishes applying the dirty change.
			if (dirty && !s_prompt) {
				final Node node = event.getNode();
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						node.markDirty(false);
						
					}

				});
			}

		}

		@Override
		public void nodeRenamed(NodeEvent event, URL oldURL, URL newURL) {
			// Only a move away from a worksheet URL counts as leaving the temporary state; the
			// listener then drops out and the old temporary file is removed.
			if (WorksheetURLFileSystemHelper.isWorksheetURL(oldURL)
					&& !WorksheetURLFileSystemHelper.isWorksheetURL(newURL)) {
				Node node = event.getNode();
				node.removeNodeListener(this);
				deleteTempFile(oldURL);
				node.getAttributes().set(ElementAttributes.SAVEABLE);
			}
		}

		@Override
		public void nodeWillClose(NodeEvent event) {
			// The cast holds because this listener is only added in openNewTempWorksheet, always
			// to a SqlNode.
			SqlNode node = (SqlNode) event.getNode();
			node.removeNodeListener(this);

			deleteTempFile(event.getNodeURL());
		}

		@Override
		public void nodeSaved(NodeEvent event) {
			final Node node = event.getNode();
			final URL old = node.getURL();
			new Runnable() {
				@Override
				public void run() {
					// This local shadows the field on purpose; the field is read under the lock
					// and copied here.
					boolean m_processingSave = false;

					synchronized (NL.this) {
						m_processingSave = NL.this.m_processingSave;
					}
					// While the save dialog is still pending, re-queue this check on the event
					// thread instead of blocking, so the dialog can finish and set m_url first.
					if (m_processingSave) {
						SwingUtilities.invokeLater(this);
						return;
					}
					
					// A non-null m_url means a target file was chosen: copy the temporary content
					// there and re-point the node at it.
					if (m_url != null) {
						try {
							URLFileSystem.copy(node.getURL(), m_url);
							// get the copy up to date
							node.setURL(m_url);
							// do this asynchronously
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									UpdateMessage.fireObjectRenamed(node);
									// fix any bookmarks that are set
									BookmarkAddin.relabel(old, m_url);
								}

							});
							// keep save as available
							node.getAttributes().set(
									ElementAttributes.EDITOR_SAVEABLE_AS);

							// means we do not get asked to save again
							node.removeNodeListener(NL.this);
						} catch (IOException e) {
							ExceptionHandler.handleException(e);
							// lets mark it dirty again and update the button as
							// if
							// it fails we go back to a dirty state
							cancelSave(node);
						}
					} else {
						// No target: either the user cancelled, so restore the dirty state, or the
						// node was not a worksheet URL and saved normally.
						if (m_userCanceledSave) {
							// mark it dirty - if it has not been saved after
							// all
							cancelSave(node);
						} else {
							// means that after anyway that u can still save it
							node.getAttributes().set(
									ElementAttributes.EDITOR_SAVEABLE_AS);
						}
					}
				}

			}.run();

		}

		/**
		 * Queued on the event thread because it changes node state and toolbar actions, which
		 * belong to that thread.
		 */
		private void cancelSave(final Node node) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// mark it dirty again and update the button as if
					// it fails we go back to a dirty state
					node.markDirty(true);
					View.updateToolbarActions(Ide.getToolbar());
				}

			});
		}

		/**
		 * Open a save as before a worksheet is saved on the first save, called
		 * save as does not fire the save event
		 * 
		 * @param e
		 */
		@Override
		public void nodeWillBeSaved(final NodeEvent e) {
			// Defaults to the node's own URL; replaced below only when prompting is on, and set to
			// null for a non-worksheet node.
			m_url = e.getNodeURL();
			m_userCanceledSave = false;
			// The returned node is not used.
			e.getNode();
			final Runnable saveIt = new Runnable() {
				/*
				 * if save on close - get a save as
				 */
				@Override
				public void run() {
					m_url = getSaveURL(e.getNodeURL());
				}
			};
			if (s_prompt) {

				if (WorksheetURLFileSystemHelper.isWorksheetURL(e.getNodeURL())) {
					// Flag is raised before the dialog is queued, so a nodeSaved arriving
					// meanwhile waits instead of reading a stale m_url.
					synchronized (this) {
						m_processingSave = true;	
					}
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							try {
								saveIt.run();
							} finally {
								// This locks the anonymous Runnable, not the listener, so it does
								// not share a monitor with the NL.this reads in nodeSaved.
								synchronized (this) {
									m_processingSave = false;
								}
							}

						}
					};

					// run directly when the IDE is quitting
					if (Ide.isQuitting()) {
						// During shutdown the dialog runs on the current thread so the choice is
						// known before the IDE exits.
						runnable.run();
					} else {
						UIUtils.runOnEventDispatchThread(runnable);
					}
				} else {
					// saving a non worksheet node is not a save as
					m_url = null;
				}
			}
		}

		private void deleteTempFile(URL oldURL) {
			URLFileSystem.delete(oldURL);
		}

		/**
		 * Suggests a unique .sql name in the script directory, falling back to the user home when
		 * that directory is missing; worksheet URLs keep their own base name, other URLs start
		 * from "Untitled".
		 */
		private URL getNewURL(URL url) {
			String baseName;
			if (WorksheetURLFileSystemHelper.isWorksheetURL(url)) {
				baseName = URLFileSystem.getPlatformPathName(url);
			} else {
				baseName = "Untitled";
			}

			URL dir = DBConfig.getInstance().getScriptDirectory();
			if (!URLFileSystem.exists(dir)) {
				dir = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
			}
			return URLFactory.newUniqueURL(dir, new DefaultNameGenerator(
						baseName, ".sql", -1));
		}

		/**
		 * Loops until the user picks a file that is new, confirms an overwrite, or cancels; a
		 * cancel leaves null and sets m_userCanceledSave.
		 */
		private URL getSaveURL(final URL originalURL) {

			boolean rts = false;
			final Holder result = new Holder();
			Runnable runnable = new Runnable() {
				URLFileChooser tdlg;
				{
					// The chooser is built when the Runnable is created, on whatever thread calls
					// getSaveURL.
					tdlg = new URLFileChooser((Context) null);
				}

				@Override
				public void run() {
					tdlg.setSelectedURL(getNewURL(originalURL));
					tdlg.clearChooseableURLFilters();
					tdlg.addChooseableURLFilter(PlsNode.PLS_FILTER);
					tdlg.addChooseableURLFilter(PlsNode.PLB_FILTER);
					tdlg.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
					tdlg.setURLFilter(SqlNode.SQL_FILTER);
					result.set(tdlg.showSaveDialog(Ide.getMainWindow()));
					m_temp_url = tdlg.getSelectedURL();
				}
			};

			// An exception in any round is swallowed and the dialog shown again, so a repeating
			// failure keeps the loop going.
			while (!rts) {
				try {
					if (SwingUtilities.isEventDispatchThread()) {
						runnable.run();
					} else {
						SwingUtilities.invokeAndWait(runnable);
					}

					// result holds the JFileChooser option returned by showSaveDialog.
					int res = ((Integer) (result.get())).intValue();
					if (res == JFileChooser.APPROVE_OPTION) {
						if (URLFileSystem.exists(m_temp_url)) {

							// confirm overwrite - do in UI thread
							final Holder holder = new Holder();
							Runnable runnable2 = new Runnable() {

								@Override
								public void run() {
									holder.set(MessageDialog
											.confirmOrCancel(
													Ide.getMainWindow(),
													WorksheetResources
															.format(
																	"WORKSHEET_OVERWRITE_PROMPT",
																	URLFileSystem
																			.getPlatformPathName(m_temp_url)),
													WorksheetResources
															.getString("WORKSHEET_OVERWRITE_TITLE")));
								}
							};
							if (SwingUtilities.isEventDispatchThread()) {
								runnable2.run();
							} else {
								SwingUtilities.invokeAndWait(runnable2);
							}

							// confirmOrCancel gives 0 to decline the overwrite and pick again, 1
							// to accept it, anything else to cancel the save.
							switch(((Integer) holder.get()).intValue()){
							case 0:{
								// stay in the loop and ask again
								break;
							}
							case 1:{
								// get out go with it
								rts=true;
								break;
							}
							default:{
								m_temp_url = null;
								rts=true;
								m_userCanceledSave = true;
								break;
							}
							}		
						} else {
							rts = true;
						}
					} else {
						rts = true;
						m_userCanceledSave = true;
						m_temp_url = null;
					}
				} catch (Exception ex) {
                     /* ignore*/
				}
			}
			return m_temp_url;
		}
	}


	/**
	 * Gets the short label of the wizard.
	 * 
	 * @return Returns null
	 */
	public final String getShortLabel() {
		return null;
	}

	public final Icon getIcon() {

		return getMenuSpecification() != null ? getMenuSpecification()
				.getIcon() : null;
	}

	/**
	 * Handles invocation of the wizard.
	 * <p>
	 * Implements the invoke() method of Wizard.
	 * 
	 * @param context
	 *            The context for the wizard
	 * 
	 * @return true if processed properly, false otherwise
	 * @see oracle.ide.wizard.Wizard#invoke
	 */
	@Override
	public boolean invoke(final Context context) {
		// let's try before we pop up the selector ui
		String cName = (String) context.getProperty("Connections.db_name");
		if (cName == null) {
			Element element = context.getElement();
			if (element instanceof Locatable) {
				String connName = null;
				URL url;
                // an IViewerNode has a base node containing the URL
				if (element instanceof IViewerNode) {
					url = ((IViewerNode) element).getBaseNode().getURL();
				} else {
					url = ((Locatable) element).getURL();
				}
				// cName is always null here; this only seeds the selector default from a database
				// URL in the selection.
				if (cName == null && url != null) {
						if (DBURLFormatHelper.isDBURL(url)) {
							connName = DBURLFormatHelper.getConnectionName(url);
						}
						if (connName != null) {
							cName = connName;
						}
				}
			}
			// Get the connection or user.
			cName = ConnectionSelectorUI.getConnection(
					ControlsArb.getString("TITLE_CONNECTION"),
					ControlsArb.getString("MESSAGE_CONNECTION_PROMPT"), cName, false);
		}
		
		// A null name means the selector was dismissed; nothing opens, yet invoke still reports
		// true.
		if (cName != null) {
			final String connName = cName;  // Effectively final to be used inside the action.
			RaptorTask<Void> task = new RaptorTask<Void>(ConnectionArb.getString("OPENING_WORKSHEET"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {

				@Override
				protected Void doWork() throws TaskException {
					try {
						open(connName);
					} catch (InterruptedException e) {
						/*
						 * In this case we have nothing to do
						 */
					} catch (InvocationTargetException e) {
						/*
						 * In this case we have nothing to do
						 */
					}
					return null;
				}
			};
			// Not cancellable, so the connection lock taken in open is always released by its
			// finally block.
			task.setCancellable(false);
			RaptorTaskManager.getInstance().addTask(task);
		}
		return true;
	}

	private void open(String connName) throws InterruptedException, InvocationTargetException {
		Connection conn = null;
		try {
			
			ConnectionSelectorUI.SELECTOR_ACTIVE=true;
			
			boolean unshared=DBConfig.getInstance().getBoolean("UNSHAREDWORKSHEETOPEN");
			conn=Connections.getInstance().getConnection(connName, false);
			// With UNSHAREDWORKSHEETOPEN set, an existing connection is cloned into a temporary
			// one so the worksheet does not share its session.
			if(conn!=null && unshared){
				String baseName=Connections.getConnectionName(connName);
				// Need to create a new temp connection
				connName=Connections.getInstance().createTemporaryConnection(connName, 
						CommandsResources.format("UNSHARED_CONNECTION_NAME", baseName));
				conn=Connections.getInstance().getConnection(connName); 
			}
			else{
				conn = Connections.getInstance().getConnection(connName, true);
			}
			final String cName=connName;
			if (conn != null) {
				
				// If the lock is refused, no worksheet opens and the finally block still calls
				// unlock.
				if (Connections.getInstance().lock(conn)) {
					WorksheetConnectionListener.isOpenable = false;
					// Waits for the editor to open on the event thread while this background task
					// still holds the lock.
					SwingUtilities.invokeAndWait(new Runnable() {

						@Override
						public void run() {
							try {
								openNewTempWorksheet(cName);
							} catch (Throwable e) {
								Logger.severe(this.getClass(), e);
							}
						}

					});
				}
			}
			
			// Skipped when an exception escapes, leaving SELECTOR_ACTIVE set to true.
			ConnectionSelectorUI.SELECTOR_ACTIVE=false;
			
		} catch (DBException e) {
			// DBExceptions without an SQLException cause are dropped without a report.
			if (e.getCause() instanceof SQLException) {
				ExceptionHandler.handleException((SQLException) e.getCause());
			}
		} catch (ConnectionException e) {
			ExceptionHandler.handleException(e);
		} finally {
			// release the connection lock
			Connections.getInstance().unlock(conn);
		}

	}

	/**
	 * Gets the menu specification for the wizard. The menu specification is
	 * used by the main window menu bar for displaying the wizard in a menu.
	 * 
	 * @return A MenuSpec enclosing information required to display the wizard
	 *         in a menu. If the method returns null, the wizard is not shown in
	 *         the menu.
	 */
	@Override
	public MenuSpec getMenuSpecification() {
		// Built lazily once; a mnemonic of VK_UNDEFINED is passed as null so the menu shows none.
		if (_menuSpec == null) {
			String name = ConnectionArb.getString("SQL_VIEWER_NAME");
			String label = StringUtils.stripMnemonic(name);
			int mnemonic = StringUtils.getMnemonicKeyCode(name);
			_menuSpec = new MenuSpec(label, ((mnemonic != KeyEvent.VK_UNDEFINED) ? new Integer(
					mnemonic) : null), null);
		}
		return _menuSpec;
	}

	/**
	 * Tests whether or not the wizard is available.
	 * 
	 * @param context
	 *            Holds information about the current selection and other useful
	 *            information
	 * 
	 * @return true if the wizard should appear in the menu, false otherwise
	 */
	@Override
	public boolean isAvailable(Context context) {
		// always available
		return true;
	}

	/**
	 * open a blank new worksheet.
	 * 
	 * @param connName
	 *            name of the connection to use
	 * @return the worksheet in the view interface
	 */
	public static View openNewTempWorksheet(String connName) {
		return openNewTempWorksheet(connName, null);
	}
	/**
	 * Open a new blank worksheet.
	 * @param connName The connection name.
	 * @param text The text to place in the worksheet.
	 * @return The worksheet view.
	 */
	public static View openNewTempWorksheet(String connName, String text) {
			
		try {
			// Each call creates a fresh worksheet URL, so every call opens a separate temporary
			// worksheet with its own NL.
			URL url=WorksheetURLFileSystemHelper.createWorksheetURL(connName);
			SqlNode node = (SqlNode) NodeFactory.findOrCreate(SqlNode.class, url);
			node.setIcon(Connections.isTemporaryConnection(connName) 
						? CommonArb.getIcon("UNSHAREDWORKSHEET_ICON") 
						: CommonArb.getIcon("SQLWORKSHEET_ICON"));
			node.addNodeListener(new NL());
			Context context = Context.newIdeContext(node);
			context.setProperty("Connections.db_name", connName);
			// open worksheet
			OpenEditorOptions options = new OpenEditorOptions(context, Worksheet.class);
			Editor e=EditorManager.getEditorManager().openEditor(options);

			// Returns null instead of failing when the opened editor is not a TextView; the text
			// is then not applied.
			if (!(e instanceof TextView)) {
					return null;
			}
			if (text != null) {
					((TextView) e).replaceText(text);
			}
			return (View) e;
		} catch (IllegalAccessException e) {
			Logger.warn(OpenWorksheetWizard.class, e);
			return null;
		} catch (InstantiationException e) {
			Logger.warn(OpenWorksheetWizard.class, e);
			return null;
		} catch (final IOException e) {
			Logger.severe(OpenWorksheetWizard.class, e);
			// The error dialog must be shown on the event thread; from elsewhere it is queued, not
			// awaited.
			Runnable run = new Runnable() {

				@Override
				public void run() {
					ExceptionDialog
					.showExceptionDialog(
							IdeUtil.getMainWindow(),
							e,
							WorksheetResources
									.getString("TITLE_ERROR_OPENING_WORKSHEET"),
							WorksheetResources
									.format("ERROR_OPENING_WORKSHEET",
											Connections
													.getDisplayName(connName)));
				}
			};
			if(SwingUtilities.isEventDispatchThread()){
				run.run();
			}
			else{
				SwingUtilities.invokeLater(run);
			}
			return null;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Error ex){
			ex.printStackTrace();
			throw ex;

		}
		
	}
	/**
	 * Open a worksheet for the given url.
	 * @param connName - connection
	 * @param url - url for new worksheet
	 * @return the view
	 */
	public static View openNewWorksheet(String connName, URL url) {
			
		try {
			// Unlike the temporary variant this adds no NL, so no save-as prompt happens; always
			// returns null.
			SqlNode node = (SqlNode) NodeFactory.findOrCreate(SqlNode.class, url);
			node.setIcon(Connections.isTemporaryConnection(connName) 
					? CommonArb.getIcon("UNSHAREDWORKSHEET_ICON") 
					: CommonArb.getIcon("SQLWORKSHEET_ICON"));
			Context context = Context.newIdeContext(node);
			context.setProperty("Connections.db_name", connName);
			// open worksheet
			OpenEditorOptions options = new OpenEditorOptions(context, Worksheet.class);
			EditorManager.getEditorManager().openEditor(options);
		} catch (IllegalAccessException e) {
			Logger.warn(OpenWorksheetWizard.class, e);
		} catch (InstantiationException e) {
			Logger.warn(OpenWorksheetWizard.class, e);
		}
		return null;
	}

}
