/*
 * Shows the Schema Browser panel: a schema picker and a type picker, each with a drop-down menu
 * button, a list of database objects, and a search field that filters that list. A CardLayout
 * switches the centre area among closed, loading and object-list cards, and only the object-list
 * state enables the controls. On init, the panel attaches a provider listener to the connection's
 * Database and runs a modal task that builds the SBModel. When that task finishes, a second task
 * loads the schemas into the schema picker. A schema change runs loadTypes and a type change runs
 * loadObjects, each through a background task that fills a list model. Object-action and provider
 * listeners keep the shown type current by editing or reloading it, and they mark other types for
 * refresh.
 */
package oracle.dbtools.raptor.schemabrowser.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.connections.AbstractConnectionListener;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.controls.DatabaseElementTransferable;
import oracle.dbtools.raptor.controls.FocusCorrector;
import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.db.DefaultCreateActionProvider;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.schemabrowser.SchemaBrowserResources;
import oracle.dbtools.raptor.schemabrowser.model.ObjectsTask;
import oracle.dbtools.raptor.schemabrowser.model.SBComboBoxModel;
import oracle.dbtools.raptor.schemabrowser.model.SBListModel;
import oracle.dbtools.raptor.schemabrowser.model.SBModel;
import oracle.dbtools.raptor.schemabrowser.model.SBSchema;
import oracle.dbtools.raptor.schemabrowser.model.SBSearchCategory;
import oracle.dbtools.raptor.schemabrowser.model.SBType;
import oracle.dbtools.raptor.schemabrowser.model.SearchableListModel;
import oracle.dbtools.raptor.schemabrowser.model.TypesTask;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.MenuManager;
import oracle.ide.controls.DropDownMenuButton;
import oracle.ide.model.Element;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.MnemonicSolver;
import oracle.ide.util.Namespace;
import oracle.ide.util.dnd.TransferablesList;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.event.DBObjectProviderListener;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.util.ModelUtil;

/**
 * Main content panel of the Schema Browser
 * @see SBWindow
 */
public class SBGui extends JPanel implements ListSelectionListener, ItemListener, MouseListener, ActionListener {

	/**
	 * Action command of the schema picker; actionPerformed uses it to tell which picker fired.
	 */
	private static final String SCHEMAS_KEY = "Schemas";
	private static final String TYPES_KEY = "Types";

	/**
	 * CardLayout key indicating a panel shown while content is loading.
	 */
	private static final String LOADING_STATE = "LOADING";
	/**
	 * CardLayout key indicating a panel containing the components for listing database objects.
	 */
	private static final String OPEN_STATE = "OBJECTS";
	/**
	 * CardLayout key indicating a panel for the closed state.
	 */
	private static final String CLOSED_STATE = "CLOSED";

	/**
	 * Stays null until the init task finishes, and each init replaces it. loadTypes, loadObjects,
	 * setSchemaFilter and the menu builders read it without a null check, so they rely on init
	 * having completed.
	 */
	private SBModel m_model;
	/**
	 * Backs the object list and also listens to the search field, so search input filters what the
	 * list shows.
	 */
	private SearchableListModel<DatabaseNode> m_objectsModel = new SearchableListModel<DatabaseNode>();
	private JList m_objects = new JList<DatabaseNode>(m_objectsModel);
	private SBComboBoxModel<SBSchema> m_schemaModel = new SBComboBoxModel<SBSchema>();
	private JComboBox m_schemaPicker = new JComboBox<SBSchema>(m_schemaModel);
	/**
	 * Drop-down button whose popup is rebuilt each time the button is selected and emptied when it
	 * is deselected (see itemStateChanged).
	 */
	private DropDownMenuButton m_schemaBtn;

	private SearchField m_search = new SearchField();
	private SBComboBoxModel<SBType> m_typeModel = new SBComboBoxModel<SBType>();
	private JComboBox m_typePicker = new JComboBox<SBType>(m_typeModel);
	private DropDownMenuButton m_typeBtn;
	private CardLayout m_contentLayout = new CardLayout();
	private JPanel m_content = new JPanel(m_contentLayout);
	private JPanel m_loadingPanel = new JPanel();
	private SBWindow m_view;
	/**
	 * Written before the card switch, which may run later on the event thread, so getPanelState
	 * already reports the new state while the switch is still queued.
	 */
	private PanelState m_state = PanelState.CLOSED;
	/**
	 * Weak reference to the Database that m_provListener is attached to, so this panel does not by
	 * itself keep the Database alive.
	 */
	private WeakReference<Database> m_db;
	/**
	 * Collects the labels of the type button's menu items so mnemonics can be assigned; it is
	 * cleared on each rebuild.
	 */
	private MnemonicSolver m_solver = new MnemonicSolver();
	/**
	 * Registered with ObjectActionController in the constructor, so it hears about object actions
	 * run anywhere.
	 */
	private IObjectActionListener m_actionListener = new IObjectActionListener() {

		@Override
		public void removedFromParent(String actionId, ObjectAction action, Map<String, Object> actionData, List<String> initialMessages, DBObject pObject) {
			// If the removed object belongs to the schema and type now shown, it is taken out of
			// the loaded type directly. Otherwise its type is only marked for refresh, so it
			// reloads the next time it is selected. The schema is matched by its short label
			// against the object's schema name.
			String schemaName = pObject.getSchemaName();
			SBSchema selectedSchema = getSelectedSchema();
			SBType selectedType = getSelectedType();

			boolean schemaSelected = selectedSchema != null && ModelUtil.areEqual(selectedSchema.getShortLabel(), schemaName);

			SBSchema schema = m_model != null ? m_model.getSchema(schemaName) : null;
			if (schema != null) {
				String objectFolderType = pObject.getObjectFolderType();
				String objectName = pObject.getObjectName();
				if (schemaSelected && selectedType != null && ModelUtil.areEqual(selectedType.getTypeName(), objectFolderType)) {
					selectedType.removeObject(objectName);
				} else {
					SBType type = schema.getTypeByName(objectFolderType, false);
					if (type != null) {
						type.markForRefresh();
					}
				}
			}
		}

		@Override
		public void reloadParent(String actionId, ObjectAction action, Map<String, Object> actionData, List<String> initialMessages, DBObject pObject) {
			// Delegates to refresh(schema, type), which marks that type stale and reloads the list
			// only when that type is the one shown.
			String schemaName = pObject.getSchemaName();
			String objectFolderType = pObject.getObjectFolderType();
			SBGui.this.refresh(schemaName, objectFolderType);
		}

		@Override
		public void reload(String actionId, ObjectAction action, Map<String, Object> actionData, List<String> initialMessages, DBObject pObject) {
		}

		@Override
		public void notify(String actionId, ObjectAction action, Map<String, Object> actionData, List<String> initialMessages, DBObject pObject) {
		}

	};

	/**
	 * Attached to the current Database by init, and detached when the panel closes or the
	 * connection's Database changes.
	 */
	private transient DBObjectProviderListener m_provListener = new DBObjectProviderListener() {

		@Override
		public void schemaObjectsAdded(DBObjectProvider provider, Schema schema, Collection<? extends SchemaObject> objs) {
			// Names of added objects whose type is the one shown are collected and loaded through
			// an ObjectsTask filtered to those names, and any other type is marked for refresh.
			// For example, if a table T1 and an index I1 arrive in the selected schema while TABLE
			// is shown, loadObjects gets the filter {"T1"} and the INDEX type is marked stale.
			String name = schema.getName();
			SBSchema selectedSchema = getSelectedSchema();
			SBType selectedType = getSelectedType();

			boolean schemaSelected = ModelUtil.areEqual(selectedSchema.getShortLabel(), name);

			SBSchema sbSchema = m_model.getSchema(name);
			if (sbSchema != null) {
				List<String> updated = new ArrayList<String>();
				for (SchemaObject obj : objs) {
					String objType = obj.getType();
					String objName = obj.getName();

					if (schemaSelected && ModelUtil.areEqual(selectedType.getTypeName(), objType)) {
						updated.add(objName);
					} else {
						SBType type = sbSchema.getTypeByName(objType, false);

						if (type != null) {
							type.markForRefresh();
						}
					}
				}
				// Starts a load only when at least one added object belongs to the shown type.
				if (updated.size() > 0) {
					loadObjects(selectedType, updated.toArray(new String[0]));
				}
			}
		}

	};

	/**
	 * Creates a panel for the specified parent view.
	 */
	public SBGui(SBWindow view) {
		// Builds the components and starts in the closed state, before any connection is known.
		super(new BorderLayout());
		createGUI(view);
		setPanelState(PanelState.CLOSED);
		Connections.getInstance().addConnectionDisconnectListener(new ConnectionDisconnectListener() {
			@Override
			public void connectionDisconnected(ConnectionDetails pDetails) {
				// getConnectionName returns null while there is no model, so a disconnect matches
				// this panel only after init has built the model.
				if (ModelUtil.areEqual(pDetails.getQualifiedConnectionName(), getConnectionName())) {
					setPanelState(PanelState.CLOSED);
				}
			}

			@Override
			public void checkDisconnect(ConnectionDetails pDetails) throws DisconnectVetoException {
			}
		});
		Connections.getInstance().addConnectionListener(new AbstractConnectionListener() {

			public void connectionOpened(ConnectionEvent e) {
				// Reopening the view's connection runs init again with the catalog of the current
				// model, which must already exist.
				if (ModelUtil.areEqual(e.getConnectionName(), m_view.getConnectionName())) {
					init(e.getConnectionName(), m_model.getCatalog());
				}
			}

		});
		ObjectActionController.addListener(m_actionListener);
	}

	private void createGUI(SBWindow view) {
		m_view = view;
		JPanel north = new JPanel(new GridBagLayout());
		north.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The two pickers report changes as action events with distinct commands. They are not
		// item listeners here; only the menu buttons are.
		m_schemaPicker.setActionCommand(SCHEMAS_KEY);
		m_schemaPicker.addActionListener(this);
		m_schemaPicker.setRenderer(new ObjectRenderer());
		m_schemaPicker.setName(SchemaBrowserResources.getString("SCHEMA_LIST_NAME"));
		m_schemaBtn = createSchemaMenuButton();
		m_typePicker.setActionCommand(TYPES_KEY);
		m_typePicker.addActionListener(this);
		m_typePicker.setRenderer(new ObjectRenderer());
		m_typePicker.setName(SchemaBrowserResources.getString("TYPE_LIST_NAME"));
		m_typeBtn = createTypeMenuButton();
		m_objects.setCellRenderer(new ObjectRenderer());
		m_objects.addListSelectionListener(this);
		FocusCorrector.attachFocusCorrector(m_objects);
		m_objects.addMouseListener(this);
		m_objects.setDragEnabled(true);
		m_objects.setTransferHandler(new ListTransferHandler());
		// Search events go straight to the list model, which does its own filtering.
		m_search.addSearchListener(m_objectsModel);
		for (SBSearchCategory cat : SBSearchCategory.getCategories()) {
			m_search.addCategory(cat);
		}
		// These names are set after the resource-based names above, so the later calls win.
		m_schemaPicker.setName("schemaPicker");
		m_typePicker.setName("typePicker");
		m_schemaBtn.setName("schemaBtn");
		m_typeBtn.setName("typeBtn");
		m_search.setName("search");
		m_objects.setName("objects");
		// Two rows: each picker stretches horizontally with weight 1, and its menu button beside
		// it keeps its preferred width but fills the row's height.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		north.add(m_schemaPicker, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		north.add(m_schemaBtn, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Only the second row gets a 5-pixel top inset, to space it from the first row.
		gbc.insets = new Insets(5, 0, 0, 0);
		north.add(m_typePicker, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 0);
		north.add(m_typeBtn, gbc);
		add(north, BorderLayout.NORTH);
		// The closed card offers the reopen action; cards are later chosen by the CLOSED_STATE,
		// OPEN_STATE and LOADING_STATE keys.
		JPanel closedPanel = new JPanel();
		closedPanel.add(new JButton(IdeAction.get(SBViewController.REOPEN_ID)));
		m_content.add(closedPanel, CLOSED_STATE);
		m_content.add(new JScrollPane(m_objects), OPEN_STATE);
		m_loadingPanel.add(new JLabel(SchemaBrowserResources.getString("MESSAGE_LOADING")));
		m_content.add(m_loadingPanel, LOADING_STATE);
		add(m_content, BorderLayout.CENTER);
		add(m_search, BorderLayout.SOUTH);
	}

	/**
	 * Returns an empty array when nothing is selected. Each selected list value is cast to Element
	 * in order.
	 */
	Element[] getSelection() {
		Object[] objects = m_objects.getSelectedValues();
		Element[] elements = new Element[objects.length];
		for (int i = objects.length - 1; i >= 0; i--) {
			elements[i] = (Element) objects[i];
		}
		return elements;
	}

	SBSchema getSelectedSchema() {
		return (SBSchema) m_schemaPicker.getSelectedItem();
	}

	SBType getSelectedType() {
		return (SBType) m_typePicker.getSelectedItem();
	}

	String getConnectionName() {
		return m_model != null ? m_model.getConnectionName() : null;
	}

	/**
	 * In this class only the two drop-down buttons register this as an item listener. Selecting a
	 * button rebuilds its popup from the current selection, and deselecting it clears the popup.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		int state = e.getStateChange();
		if (state == ItemEvent.SELECTED) {
			// Without a model nothing is rebuilt, since the menus read filter state from it.
			if (m_model != null) {
				Object source = e.getSource();
				if (source == m_schemaPicker) {
					loadTypes((SBSchema) e.getItem());
				} else if (source == m_typePicker) {
					SBType selectedType = (SBType) e.getItem();
					if (selectedType != null) {
						loadObjects(selectedType, null);
					}
				} else if (source == m_schemaBtn) {
					updateSchemaButtonMenu();
				} else if (source == m_typeBtn) {
					updateTypeButtonMenu();
				}
				updateActions();
			}
		} else if (state == ItemEvent.DESELECTED) {
			Object source = e.getSource();
			if (source == m_typeBtn) {
				// Clearing is deferred to the event thread by clearButtonMenu.
				clearButtonMenu(m_typeBtn);
			} else if (source == m_schemaBtn) {
				clearButtonMenu(m_schemaBtn);
			}
		}
	}

	private void updateActions() {
	}

	/**
	 * Dispatches picker changes: a new schema reloads its types, and a new type reloads its
	 * objects.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (SCHEMAS_KEY.equals(command)) {
			loadTypes((SBSchema) m_schemaModel.getSelectedItem());
		} else if (TYPES_KEY.equals(command)) {
			SBType type = (SBType) m_typeModel.getSelectedItem();
			if (type != null) {
				loadObjects(type, null);
			}
		}
		updateActions();
	}

	/**
	 * The old type is read before the type model is cleared, so its name can be looked up in the
	 * new schema afterwards.
	 */
	private void loadTypes(final SBSchema schema) {
		final SBType oldType = (SBType) m_typePicker.getSelectedItem();
		TypesTask task = new TypesTask(schema, m_model.getConnectionName());
		setPanelState(PanelState.LOADING);
		m_typeModel.clear();
		task.getDescriptor().addListener(new TaskHandler<SBType>(this, m_typeModel, task) {

			@Override
			protected void postProcess(RaptorTaskEvent event, SBListModel<SBType> model) {
				// Picks the type with the old type's name in the new schema, or the first loaded
				// type if none was selected before. If a type was selected but the new schema has
				// no type of that name, the selection becomes null. For example, switching from
				// one schema showing TABLE to another selects that schema's TABLE type.
				SBType newType = oldType != null ? schema.getTypeByName(oldType.getTypeName(), false) : model.getSize() > 0 ? model.getElementAt(0) : null;
				m_typePicker.setSelectedItem(newType);
			}

		});
		RaptorTaskManager.getInstance().addTask(task);
	}

	/**
	 * A null filter loads every object of the type; a name array loads only those objects.
	 */
	private void loadObjects(final SBType type, final String[] filter) {
		ObjectsTask task = new ObjectsTask(type, m_model.getConnectionName(), filter);
		setPanelState(PanelState.LOADING);
		task.getDescriptor().addListener(new TaskHandler<DatabaseNode>(this, m_objectsModel, task) {

			@Override
			protected void preProcess(RaptorTaskEvent event, SBListModel<DatabaseNode> model) {
				// The list is emptied before results arrive.
				model.clear();
			}

		});
		RaptorTaskManager.getInstance().addTask(task);
	}

	/**
	 * Closing detaches the provider listener and drops the Database reference. The card and
	 * control states are then applied on the event thread: directly if already there, otherwise
	 * through invokeLater.
	 */
	void setPanelState(final PanelState state) {
		m_state = state;
		if (state == PanelState.CLOSED) {
			Database db = getDatabase();
			if (db != null) {
				db.removeProviderListener(m_provListener);
				setDatabase(null);
			}
		}
		Runnable update = new Runnable() {
			public void run() {
				boolean open = false;
				String panelName = CLOSED_STATE;
				// Only OPEN enables the pickers, search field and buttons; LOADING and CLOSED both
				// leave them disabled.
				switch (state) {
				case CLOSED:
				default:
					break;
				case OPEN:
					open = true;
					panelName = OPEN_STATE;
					break;
				case LOADING:
					panelName = LOADING_STATE;
					break;
				}
				m_contentLayout.show(m_content, panelName);
				m_schemaPicker.setEnabled(open);
				m_typePicker.setEnabled(open);
				m_search.setEnabled(open);
				m_schemaBtn.setEnabled(open);
				m_typeBtn.setEnabled(open);
				updateActions();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		} else {
			SwingUtilities.invokeLater(update);
		}
	}

	PanelState getPanelState() {
		return m_state;
	}

	void setContext(Context context) {
		if (context != null) {
			init((String) context.getProperty("SchemaBrowser.Connection"), (String) context.getProperty("SchemaBrowser.CATALOG"));
		}
	}

	/**
	 * Returns null when no Database is set or when the weak referent has been collected. In the
	 * collected case m_db is reset so later calls skip the dereference.
	 */
	private Database getDatabase() {
		if (m_db != null) {
			Database db = m_db.get();
			if (db == null) {
				m_db = null;
			}
			return db;
		}
		return null;
	}

	private void setDatabase(Database db) {
		m_db = new WeakReference<Database>(db);
	}

	/**
	 * First moves m_provListener to the connection's Database when it differs from the one
	 * recorded, then chains two modal tasks. Failure to get the Database is reported, but the
	 * tasks still run.
	 */
	private void init(final String connName, final String catalog) {
		try {
			Database db = Connections.getInstance().getDatabase(connName, false);
			Database oldDB = getDatabase();
			if (oldDB != db) {
				if (oldDB != null) {
					oldDB.removeProviderListener(m_provListener);
				}
				if (db != null) {
					db.addProviderListener(m_provListener);
					setDatabase(db);
				}
			}
		} catch (DBException databaseException) {
            ExceptionHandler.handleException(databaseException, connName);
		}

		// Builds a fresh SBModel for the connection and catalog off the event thread. getQuery
		// returns null because no SQL is issued directly.
		final DatabaseQueryTask<SBModel> initTask = new DatabaseQueryTask<SBModel>("SB Init", IRaptorTaskRunMode.MODAL, false, true) {

			@Override
			protected SBModel doWork() throws TaskException {
				return new SBModel(connName, catalog);
			}

			@Override
			public String getConnectionName() {
				return connName;
			}

			@Override
			public String getQuery() {
				return null;
			}

		};
		// Reads the schema list from m_model, so it must run only after initTask has assigned the
		// model.
		final DatabaseQueryTask<Collection<SBSchema>> schemaTask = new DatabaseQueryTask<Collection<SBSchema>>("Schema Load", IRaptorTaskRunMode.MODAL, false, true) {

			@Override
			protected Collection<SBSchema> doWork() throws TaskException {
				return m_model.getSchemas();
			}

			@Override
			public String getConnectionName() {
				return connName;
			}

			@Override
			public String getQuery() {
				return null;
			}

		};
		initTask.getDescriptor().addListener(new RaptorTaskAdapter() {

			@Override
			public void taskFinished(RaptorTaskEvent taskEvent) {
				try {
					// m_model is assigned before schemaTask is queued, which is what makes the
					// schemaTask read valid.
					m_model = initTask.getResult();
					RaptorTaskManager.getInstance().addTask(schemaTask);
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				}
			}

			@Override
			public void taskFailed(RaptorTaskEvent taskEvent) {
				ExceptionHandler.handleException(connName, taskEvent.getThrowable());
			}

		});
		schemaTask.getDescriptor().addListener(new RaptorTaskAdapter() {

			@Override
			public void taskFinished(RaptorTaskEvent taskEvent) {
				try {
					final Collection<SBSchema> result = schemaTask.getResult();
					// The combo model is changed only on the event thread.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							m_schemaModel.clear();
							m_schemaModel.addElements(result);
							// Changing the selection through the model makes the picker fire its
							// action event, which starts loadTypes for the default schema.
							m_schemaModel.setSelectedItem(m_model.getDefaultSchema());
						}

					});
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				}
			}

			@Override
			public void taskFailed(RaptorTaskEvent taskEvent) {
				ExceptionHandler.handleException(connName, taskEvent.getThrowable());
			}

		});
		RaptorTaskManager.getInstance().addTask(initTask);
	}

	/**
	 * Every change in list selection asks the view to schedule its own selection update.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (m_view != null) {
			m_view.scheduleUpdateSelection();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Called on both press and release because the popup trigger arrives on different events
	 * depending on the platform.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		tryPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		tryPopup(e);
	}

	private void tryPopup(MouseEvent e) {
		if (e != null && e.isPopupTrigger()) {
			Point p = e.getPoint();
			int index = m_objects.locationToIndex(p);
			if (index != -1) {
				// locationToIndex returns the nearest cell even for points below the last row, so
				// the cell bounds are checked to ignore clicks on empty space.
				Rectangle bounds = m_objects.getCellBounds(index, index);
				if (bounds.contains(p)) {
					// An already selected row keeps a multi-row selection intact; an unselected
					// row replaces the selection.
					if (!m_objects.isSelectedIndex(index)) {
						m_objects.setSelectedIndex(index);
					}
					Context context = m_view.getContext(e);
					// The menu is shown only when the view's context has an element.
					if (context.getElement() != null) {
						m_view.getContextMenu().show(context);
					}
				}
			}
		}
	}

	Component getSelectableComponent() {
		return m_objects;
	}

	/**
	 * Marks the shown type stale and reloads all of its objects; does nothing when no type is
	 * selected.
	 */
	void refresh() {
		SBType selType = getSelectedType();
		if (selType != null) {
			selType.markForRefresh();
			loadObjects(selType, null);

		}
	}

	void refresh(String schema, String objectType) {
		if (m_model != null) {
			SBSchema sbSchema = m_model.getSchema(schema);
			if (sbSchema != null) {
				SBType type = sbSchema.getTypeByName(objectType, false);
				if (type != null) {
					type.markForRefresh();
					// Matches by identity, so the list reloads only when these exact model objects
					// are the ones selected.
					if (sbSchema == getSelectedSchema() && type == getSelectedType()) {
						loadObjects(type, null);
					}
				}
			}
		}
	}

	private DropDownMenuButton createSchemaMenuButton() {
		DropDownMenuButton button = new DropDownMenuButton();
		button.addItemListener(this);
		button.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
		return button;
	}

	private DropDownMenuButton createTypeMenuButton() {
		DropDownMenuButton button = new DropDownMenuButton();
		button.addItemListener(this);
		button.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
		return button;
	}

	/**
	 * Rebuilds the type button's popup for the selected type, which must be non-null. It adds the
	 * type's default create action when there is one, then refresh, filter and clear-filter
	 * actions, then the menu items of the XML-based object actions. After that it assigns
	 * mnemonics and sorts the items by section.
	 */
	private void updateTypeButtonMenu() {
		ContextMenu manager = new ContextMenu();
		m_solver.clear();
		XMLBasedObjectAction ob = XMLBasedObjectAction.getInstance();
		SBType selectedType = getSelectedType();
		DBObject dbo = new DBObject(selectedType.getURL());
		Context ctx = Context.newIdeContext(m_view);
		// The DBObject for the type's URL is put into the context so actions run from this menu
		// act on that type.
		ctx.setProperty("ObjectAction.DBOBJECT", dbo);
		JPopupMenu popup = m_typeBtn.getPopupMenu();
		IdeAction ia = DefaultCreateActionProvider.getDefaultNewAction(dbo);
		if (ia != null) {
			JMenuItem item = createMenuItem(manager, ia, 1.0F);
			popup.add(item);
		}
		// refresh action
		IdeAction refreshAction = IdeAction.find(51);
		// Enabled explicitly on each rebuild.
		refreshAction.setEnabled(true);
		JMenuItem refreshMenuItem = createMenuItem(manager, refreshAction, MenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
		addToPopup(popup, refreshMenuItem, true);
		IdeAction filterAction = IdeAction.find(SBViewController.SCHEMA_BROWSER_FILTER_OBJECT_ID);
		SBViewController.updateFilterAction(filterAction, dbo, selectedType);
		JMenuItem filterMenuItem = createMenuItem(manager, filterAction, MenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
		addToPopup(popup, filterMenuItem, true);
		IdeAction clearAction = IdeAction.find(SBViewController.SCHEMA_BROWSER_CLEAR_OBJECT_ID);
		SBViewController.updateClearFilterAction(clearAction, selectedType);
		JMenuItem clearFilterMenuItem = createMenuItem(manager, clearAction, MenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
		addToPopup(popup, clearFilterMenuItem, true);
		// Only JMenuItem components are copied into the popup; any other kind of component in that
		// menu is skipped.
		Component[] com = ob.getMenu(dbo).getComponents();
		for (Component c : com) {
			if (c instanceof JMenuItem) {
				addToPopup(popup, (JMenuItem) c, false);
			}
		}
		m_solver.solve();
		manager.sortContainer(popup);
		// Stores the context on the popup under ContextMenuContext together with the menu items.
		popup.putClientProperty("ContextMenuContext", ctx);
	}

	/**
	 * Each item is added to the popup and also registered with m_solver, so solve() can cover it.
	 */
	private void addToPopup(JPopupMenu popup, JMenuItem item, boolean hidden) {
		popup.add(item);
		m_solver.addMenuLabel(item, hidden);
	}

	/**
	 * The filter action is always enabled; clear-filter is enabled only while the model's schema
	 * list is filtered.
	 */
	private void updateSchemaButtonMenu() {
		ContextMenu manager = new ContextMenu();
		Context ctx = Context.newIdeContext(m_view);
		JPopupMenu popup = m_schemaBtn.getPopupMenu();
		IdeAction filterAction = IdeAction.find(SBViewController.SCHEMA_FILTER_ID);
		filterAction.setEnabled(true);
		popup.add(createMenuItem(manager, filterAction, MenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
		IdeAction clearAction = IdeAction.find(SBViewController.CLEAR_SCHEMA_FILTER_ID);
		clearAction.setEnabled(m_model.isSchemaListFiltered());
		popup.add(createMenuItem(manager, clearAction, MenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
		manager.sortContainer(popup);
		popup.putClientProperty("ContextMenuContext", ctx);
	}

	/**
	 * Tags the item with its section number under the client property menu-section-id.
	 */
	private static JMenuItem createMenuItem(MenuManager manager, IdeAction action, float section) {
		JMenuItem sub1 = manager.createMenuItem(action);
		sub1.putClientProperty("menu-section-id", section);
		return sub1;
	}

	/**
	 * The popup is emptied later on the event thread rather than during the item event.
	 */
	private static void clearButtonMenu(final DropDownMenuButton btn) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				btn.removeAllPopupItems();
			}
		});
	}

	/**
	 * Lets objects be dragged out of the list as copies only.
	 */
	private class ListTransferHandler extends TransferHandler {

		@Override
		public int getSourceActions(JComponent c) {
			return COPY;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			// Only DatabaseElement selections become transferables. One element is returned as is,
			// and several are wrapped in a TransferablesList. If there are none, the result is
			// null, and Swing then starts no transfer.
			Transferable rv = null;
			Element[] selection = getSelection();
			if (selection != null) {
				List<Transferable> transferables = new ArrayList<Transferable>();
				for (Element sel : selection) {
					if (sel instanceof DatabaseElement) {
						transferables.add(new DatabaseElementTransferable((DatabaseElement) sel));
					}
				}
				if (transferables.size() == 1) {
					rv = transferables.get(0);
				} else if (transferables.size() > 0) {
					rv = new TransferablesList(transferables);
				}
			}
			return rv;
		}

	}

	/**
	 * Seeds a Namespace with the current filter category and value and shows the filter dialog. If
	 * the user confirms, the edited values are read back from the Namespace and applied. The
	 * dialog is disposed either way.
	 */
	void promptForSchemaFilter() {
		SBSearchCategory currentType = m_model.getSchemaFilterType();
		String currentValue = m_model.getSchemaFilterValue();
		Namespace namespace = new Namespace();
		namespace.put("SchemaFilterPanel.CATEGORY", currentType);
		namespace.put("SchemaFilterPanel.VALUE", currentValue);
		SchemaFilterPanel panel = new SchemaFilterPanel();
		panel.setHelpID("f1_navfilters_html");
		TDialogLauncher tdl = new TDialogLauncher(Ide.getMainWindow(), StringUtils.stripMnemonic(SchemaBrowserResources.getString("SCHEMA_FILTER_LABEL")), panel, namespace);
		tdl.setPackDialog(true);
		tdl.initDialog().setInitialFocus(panel.getInitialFocusComponent());
		if (tdl.showDialog()) {
			setSchemaFilter((SBSearchCategory)(namespace.find("SchemaFilterPanel.CATEGORY")), (String)(namespace.find("SchemaFilterPanel.VALUE")));
		}
		tdl.dispose();
	}

	/**
	 * Null category and value remove the filter through the same path that applies a filter.
	 */
	void clearSchemaFilter() {
		setSchemaFilter(null, null);
	}

	/**
	 * Applies the filter to the model and reloads the schema picker. The previous selection is
	 * kept if the new list still contains it; otherwise the first schema is chosen, or null when
	 * the list is empty.
	 */
	void setSchemaFilter(SBSearchCategory category, String value) {
		// Old values are kept so they can be restored if reloading fails.
		SBSearchCategory oldCategory = m_model.getSchemaFilterType();
		String oldValue = m_model.getSchemaFilterValue();
		m_model.setSchemaFilterType(category);
		m_model.setSchemaFilterValue(value);
		SBSchema selectedItem = (SBSchema) m_schemaModel.getSelectedItem();
		try {
			// If fetching the schemas throws, the list keeps its old contents and the model
			// gets its previous filter values back.
			Collection<SBSchema> schemas = m_model.getSchemas();
			m_schemaModel.clear();
			m_schemaModel.addElements(schemas);
			// Membership uses SBSchema equality. For example, if HR was selected and the new
			// filter yields only SCOTT and SYS, SCOTT becomes selected.
			if (!schemas.contains(selectedItem)) {
				if (schemas.size() > 0) {
					selectedItem = m_schemaModel.getElementAt(0);
				} else {
					selectedItem = null;
				}
			}
			m_schemaModel.setSelectedItem(selectedItem);
		} catch (TaskException e) {
			m_model.setSchemaFilterType(oldCategory);
			m_model.setSchemaFilterValue(oldValue);
			ExceptionHandler.handleException(e, m_model.getConnectionName());
		}
	}

}
