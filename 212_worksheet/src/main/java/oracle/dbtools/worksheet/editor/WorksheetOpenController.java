/*
 * Opens OpenWorksheetWizard on the event dispatch thread, presetting the connection name in the
 * context when one is known. init seeds the new-worksheet command's drop-down with an empty list
 * and registers a connection listener. Every connection change asks for a refresh, but at most one
 * refresh is pending at a time; it rebuilds the drop-down with one action per connection name.
 * Those per-connection actions route back to handleEvent through the shared controller instance,
 * carrying their connection name as an action value.
 */
package oracle.dbtools.worksheet.editor;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.wizard.WizardManager;

/**
 * 
 * Controller for open worksheet
 * 
 */

public class WorksheetOpenController implements Controller {
	private static WorksheetOpenController m_controller = null;
	public static final String NEW_WORKSHEET_CMD = "Worksheet.New";
	public static final String NEW_WORKSHEET_CONN_NAME = NEW_WORKSHEET_CMD + ".ChoosenConnection";
	/**
	 * Resolved once at class load; both handleEvent and update compare against this id.
	 */
	public static final int NEW_WORKSHEET_CMD_ID = Ide.findOrCreateCmdID(NEW_WORKSHEET_CMD);
	private static Connections m_conns = Connections.getInstance();
	
	private static Runnable sUpdater;
	
	@Override
	public boolean handleEvent(IdeAction act, Context context) {
		// The generic command presets no connection, so the wizard has to find or prompt for one.
		// Per-connection actions have their own ids and are recognised by the connection-name
		// value instead.
		if (act.getCommandId() == NEW_WORKSHEET_CMD_ID) {
			// open the connection dialog
			openWorksheetWizard(null);
			return true;
		} else {
			// if a specified connected is requested the open the given worksheet
			if (act.getValue(NEW_WORKSHEET_CONN_NAME) != null) {
				openWorksheetWizard((String) act.getValue(NEW_WORKSHEET_CONN_NAME));
				return true;
			}
		}

		// False tells the IDE this controller did not handle the action.
		return false;
	}

	@Override
	public boolean update(IdeAction act, Context context) {

		return (act.getCommandId() == NEW_WORKSHEET_CMD_ID);
	}

	/**
	 * Lazily created without synchronization; it is only reached through createToolbarAction,
	 * which runs inside the updater on the event dispatch thread.
	 */
	private static Controller getInstance() {
		if (m_controller == null) {
			m_controller = new WorksheetOpenController();
		}
		return m_controller;
	}

	/**
	 * Open and invoke wizard optionally specify the name of the connection
	 * 
	 * @param connName
	 *            name of connection default null
	 */
	public static void openWorksheetWizard(final String connName) {
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Context context = Context.newIdeContext();

				// let's find out if we have a connection to use
				ConnectionSelectorUI.SELECTOR_ACTIVE=true;
				if (connName != null) {
					context.setProperty("Connections.db_name", connName);
				}
				WizardManager.getInstance().invokeWizard(new OpenWorksheetWizard(), context, null, null);
				ConnectionSelectorUI.SELECTOR_ACTIVE=false; // set to false again
			}
		};
		// Runs directly when already on the dispatch thread, since invokeAndWait there throws an
		// Error. Otherwise it blocks the caller until the runnable finishes.
		if(SwingUtilities.isEventDispatchThread()){
			runnable.run();
		}
		else{
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// Rethrows the runnable's own failure, unwrapped from the invocation wrapper.
				throw new RuntimeException(e.getCause());
			}
		}
	}

	/**
	 * init function to add toolbar updater
	 */
	public static void init() {
		IdeAction worksheetIdAction = IdeAction.get(NEW_WORKSHEET_CMD_ID);
		// initialize drop down list
		if (worksheetIdAction != null) {
			// An empty array leaves the drop-down with no entries until the first connection
			// event.
			worksheetIdAction.putValue("ActionMenuActions", new IdeAction[0]);
		}

		// update toolbar when a connection changes
		m_conns.addConnectionListener( new ConnectionListener() {

			public void connectionAdded(ConnectionEvent e) {
				updateOpenToolbarAction();
			}

			public void connectionRemoved(ConnectionEvent e) {
				updateOpenToolbarAction();				
			}

			public void connectionRenamed(ConnectionEvent e) {
				updateOpenToolbarAction();				
			}

			public void connectionModified(ConnectionEvent e) {
				updateOpenToolbarAction();				
			}

			public void connectionOpened(ConnectionEvent e) {
				updateOpenToolbarAction();				
			}

			public void connectionClosed(ConnectionEvent e) {
				updateOpenToolbarAction();				
			}			
		});
		
	}

	private synchronized static void updateOpenToolbarAction() {
		// A burst of connection events yields a single queued refresh, because later calls see
		// sUpdater is non-null and do nothing.
		if (sUpdater == null) {
			sUpdater = new Runnable() {
				@Override
				public void run() {
					synchronized (WorksheetOpenController.class) {
						// Cleared before rebuilding, so an event arriving during the rebuild
						// queues a fresh refresh rather than being dropped.
						sUpdater = null;
					}
					IdeAction worksheetIdAction = IdeAction.get(NEW_WORKSHEET_CMD_ID);
					if (worksheetIdAction != null) {
						worksheetIdAction.putValue("ActionMenuActions", getConnectionActions());
						worksheetIdAction.setEnabled(true);
					}
				}
			};
			SwingUtilities.invokeLater(sUpdater);
		}
	}

	private static IdeAction[] getConnectionActions() {
		String[] connNames = m_conns.getConnNames();
		IdeAction[] actions = new IdeAction[connNames.length];
		for (int i = 0; i < connNames.length; i++) {
			actions[i] = createToolbarAction(connNames[i]);
		}

		return actions;

	}

	private static IdeAction createToolbarAction(String connName) {
		// command ids for connections use the "9/" prefix
		IdeAction action = IdeAction.findOrCreate(Ide.findOrCreateCmdID("9/" + connName), null, connName);
		action.setEnabled(true);
		action.addController(getInstance());

		// Get color associated with the connection, if any; add to action name
		Color color = Connections.getInstance().getConnectionColor(connName);
		if (color != null) {
			// For example, the colour (255, 0, 0) gives "<html><font color="#ff0000">" followed by
			// the display name.
			String name = "<html><font color=\"" + String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()) + "\">"
					+ Connections.getDisplayName(connName);
			action.putValue(IdeAction.NAME, name);
		} else {
			action.putValue(IdeAction.NAME, Connections.getDisplayName(connName));
		}
		// handleEvent reads this value to know which connection to preset.
		action.putValue(NEW_WORKSHEET_CONN_NAME, connName);
		return action;
	}
}
