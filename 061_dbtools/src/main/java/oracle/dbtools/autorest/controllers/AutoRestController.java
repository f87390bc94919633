/*
 * Handles three REST command IDs registered with the IDE. update enables each of them. handleEvent
 * sends the object command to the object wizard, and sends the schema command to the schema wizard
 * after trying to open the selected connection. One lazily created instance is shared, and it is
 * built under a class-level lock. attachMouseListener also adds a listener that reacts to opening
 * clicks on a navigator tree.
 */
package oracle.dbtools.autorest.controllers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import oracle.dbtools.autorest.wizard.AutoRestObjectWizard;
import oracle.dbtools.autorest.wizard.AutoRestSchemaWizard;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;

/**
 * Singleton controller handling the REST enable and drop commands.
 */
public class AutoRestController implements Controller {
	/**
	 * The IDs are looked up or created by name when the class loads; handleEvent and update
	 * compare each action's command ID against them.
	 */
	public static final int REST_ENABLE_SCHEMA_SERVICE_ID = Ide.findOrCreateCmdID("rest.ENABLE_SCHEMA_SERVICE");
	public static final int REST_DROP_SCHEMA_SERVICE_ID = Ide.findOrCreateCmdID("rest.DROP_SCHEMA_SERVICE");
	public static final int REST_ENABLE_OBJECT_SERVICE_ID = Ide.findOrCreateCmdID("rest.ENABLE_OBJECT_SERVICE");

	private static AutoRestController INSTANCE;

	public static synchronized AutoRestController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AutoRestController();
		}
		return INSTANCE;
	}

	private AutoRestController() {
		initActions();
	}

	public void initActions() {
	}

	public void restDisconnect() {
	}

	private void enableTableRestViaWizard(Context context) {
		Node node = context.getNode();
		
		// Only database object nodes and PL/SQL nodes start the object wizard; other node types
		// are ignored.
		if (node instanceof ObjectNode || node instanceof PlSqlNode) {
			AutoRestObjectWizard.getInstance().launchEnableRESTForObject(context);
		}

	}

	private void enableSchemaRestViaWizard(Context context) {
		Object object =  context.getElement();
		// Only a selected database connection starts the schema wizard; any other element does
		// nothing.
		if (object instanceof DatabaseConnection) {
			DatabaseConnection c = (DatabaseConnection)object;
			
			try {
				// Tries to open the connection before launching the wizard; any failure is
				// swallowed and the wizard is launched anyway.
				if (!c.isConnectionOpen()) {
					c.getConnection();
				}
				c.getConnection();
			} catch (Throwable tr) {

			}
			AutoRestSchemaWizard.getInstance().launchEnableRESTForSchema(context);
		}
	}


	public void attachMouseListener(CustomTree tree) {
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				// Acts on a left press when the single-click-open preference is set, and otherwise
				// only on a double click.
				if (SwingUtilities.isLeftMouseButton(mouseEvent)
						&& (DBConfig.getInstance().getBoolean("OPEN_ON_SINGLE_CLICK")
								|| mouseEvent.getClickCount() == 2)) {
					if (mouseEvent.getSource() instanceof CustomTree) {

						Object lastSelectedNode = ((CustomTree) mouseEvent.getSource())
								.getLastSelectedPathComponent();
					}
				}
			}
		});
	}


	public boolean handleEvent(IdeAction action, Context context) {

		int val = action.getCommandId();
		if (val == REST_ENABLE_SCHEMA_SERVICE_ID) {
			enableSchemaRestViaWizard(context);
		} else if (val == REST_DROP_SCHEMA_SERVICE_ID) {
		} else if (val == REST_ENABLE_OBJECT_SERVICE_ID) {
			enableTableRestViaWizard(context);
		}
		// Reports the event as handled for every command ID, including IDs that match none of the
		// three.
		return true;
	}

	public boolean update(IdeAction action, Context context) {
		boolean enabled = false;
		int cmdId = action.getCommandId();

		if (cmdId == REST_ENABLE_SCHEMA_SERVICE_ID) {
			enabled = true;
		} else if (cmdId == REST_DROP_SCHEMA_SERVICE_ID) {
			enabled = true;
		} else if (cmdId == REST_ENABLE_OBJECT_SERVICE_ID) {
			enabled = true;
		}
		// Only the three REST commands are enabled; any other command ID stays disabled.
		return enabled;
	}

}
