/*
 * Supplies the create and edit dialogs for TimesTen database objects. The constructor maps object
 * types to panel libraries, and canCreateDBObject refuses some creates on grid databases.
 * prepareEditor turns a library's panels into a Runnable that either commits directly or calls
 * launchDialog. launchDialog builds and shows the modal dialog. Before showing it, changesPanel
 * reaches into the table editor's nested components to add an extra tab and attach a
 * TabSelectedListener that keeps the column split pane's divider in range. The Namespace made for
 * each editor carries the library and the dialog, and launchDialog finds the config in it.
 */
package oracle.dbtools.raptor.timesten;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.panels.TTCreateTableHeader;
import oracle.dbtools.raptor.timesten.panels.TTIndexPanelLibrary;
import oracle.dbtools.raptor.timesten.panels.TTLatestTablePanelLibrary;
import oracle.dbtools.raptor.timesten.panels.TTSequencePanelLibrary;
import oracle.ide.db.DBTypeDisplayRegistry;
import oracle.ide.db.dialogs.BaseDBEditorFactory;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.panels.PanelLibrary;
import oracle.ide.db.panels.TabbedEditorPanel;
import oracle.ide.panels.Navigable;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.Traversable;
import oracle.ide.util.Namespace;
import oracle.ideimpl.db.DBUILayoutHelper;
import oracle.ideimpl.db.dialogs.DBMessageDialog;
import oracle.ideimpl.db.ora.FunctionPanelLibrary;
import oracle.ideimpl.db.ora.OracleDBEditorFactory;
import oracle.ideimpl.db.ora.PackagePanelLibrary;
import oracle.ideimpl.db.ora.ProcedurePanelLibrary;
import oracle.ideimpl.db.panels.DBTabbedPanel;
import oracle.ideimpl.db.panels.TableWithTabbedChildSplitPane;
import oracle.ideimpl.db.panels.TraversableProxy;
import oracle.ideimpl.db.panels.table.ColumnsTableEditorPanel;
import oracle.ideimpl.db.panels.table.ColumnsTabsPanel;
import oracle.ideimpl.db.resource.UIBundle;
import oracle.ideimpl.db.validate.DBValidationManager;
import oracle.ideimpl.db.validate.ModalValidationManager;
import oracle.javatools.db.CancelledException;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;
import oracle.javatools.db.TemplateExpander;

public class TTDBEditorFactory extends BaseDBEditorFactory {
	/**
	 * Shared by the class for reporting failures of the reflective setEditorType call in
	 * prepareEditor.
	 */
	protected static Logger logger =
	        Logger.getLogger(TTDBEditorFactory.class.getPackage().getName());
	public static final Dimension NO_PANELS_DIALOG_SIZE = new Dimension(400, 200);
	public static final Dimension SMALL_DIALOG_SIZE = new Dimension(400, 400);
	public static final Dimension SMALL_BUT_TALL_DIALOG_SIZE = new Dimension(400, 550);
	public static final Dimension MEDIUM_DIALOG_SIZE = new Dimension(600, 550);

	private static TTDBEditorFactory s_instance = null;

	/**
	 * Creates the shared factory on the first call and returns that same instance afterwards; the
	 * constructor stays public, so other instances can still be made.
	 */
	public static TTDBEditorFactory getInstance() {
		if (s_instance == null) {
			s_instance = new TTDBEditorFactory();
		}
		return s_instance;
	}

	public TTDBEditorFactory() {
		super();
		
		// TimesTen-specific panel libraries for these.
		registerLibrary("TABLE", TTLatestTablePanelLibrary.class);
		registerLibrary("SEQUENCE", TTSequencePanelLibrary.class);
		registerLibrary("INDEX", TTIndexPanelLibrary.class);

		// Use the Oracle editor panels for procs, funcs, and packages
		registerLibrary("PROCEDURE", ProcedurePanelLibrary.class);
		registerLibrary("PACKAGE", PackagePanelLibrary.class);
		registerLibrary("FUNCTION", FunctionPanelLibrary.class);
	}

	public void registerLibrary(String objectType, Class libraryClass) {
		super.registerLibrary(objectType, libraryClass);
	}

	protected void initializeLibrary(PanelLibrary library) {
		super.initializeLibrary(library);
	}

	/**
	 * Returns false only for PROCEDURE, FUNCTION or PACKAGE when the provider is an
	 * OracleTypeModeImpl whose connection is a grid database; every other combination, including
	 * providers of other classes, is decided by the base factory.
	 */
	public boolean canCreateDBObject(Schema schema, DBObjectProvider dbObjectProvider, String objectType) {

		// Block proc/fnc/pkg creates for grid connections:
		if ( (objectType.equals("PROCEDURE")) || (objectType.equals("FUNCTION")) || (objectType.equals("PACKAGE")) ) {
			if (dbObjectProvider instanceof OracleTypeModeImpl) {
				OracleTypeModeImpl dbOp = (OracleTypeModeImpl) dbObjectProvider;
				if (TimesTenPlugInDatabaseImpl.isGridDatabase(dbOp.getConnection())) {
					return false;
				}
			}
		}

		return super.canCreateDBObject(schema, dbObjectProvider, objectType);

	}

    /**
     * Works in steps: it clears the config's error and marks it in progress, records the editor
     * type, asks the library for its navigable panels, then builds either a direct commit or a
     * dialog launcher. Nothing is shown here; the caller runs the returned Runnable.
     */
    protected Runnable prepareEditor(DBEditorConfig config, PanelLibrary library, boolean edit) throws DBException {
        config.setException(null);
        config.setResult(DBEditorConfig.Result.IN_PROGRESS);
        DBEditorFactory.EditorType editorType = determineEditorType(config);
        try {
            // setEditorType is not public on the config, so it is set reflectively
            Method setEditorTypeMethod = config.getClass().getDeclaredMethod("setEditorType", editorType.getClass());
            setEditorTypeMethod.setAccessible(true);
            setEditorTypeMethod.invoke(config, editorType);
        }
        catch (SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException ex1) {
            // A failed reflective call is only logged, so preparation continues without the editor
            // type being recorded on the config.
            logger.log(Level.SEVERE, ex1.getLocalizedMessage(), ex1);
        }
        List navigablePanels = library.getNavigables(config);
        // A null panel list means the library cannot handle this object: the result becomes ERROR
        // and a DBException is thrown instead of returning a Runnable.
        if (navigablePanels == null) {
            DBException dbException;
            DBObject obj = null;
            // Child-only edits report the child object in the error rather than the updated
            // parent.
            if (config.isChildEditOnly()) {
                obj = config.getChildObject();
            } else {
                obj = config.getUpdatedObject();
            }
            config.setResult(DBEditorConfig.Result.ERROR);
            // When creating from a pending template object, the message names only the last dotted
            // segment of the template name, for example MY_TEMPLATE from SCHEMA.MY_TEMPLATE.
            if (!edit && TemplateExpander.isPendingObject(obj)) {
                String fullTemplateName = TemplateExpander.getTemplateObjectName(obj);
                String[] parts = fullTemplateName.split("\\.");
                String name = parts[parts.length - 1];
                dbException = new DBException(obj, UIBundle.format("DBOBJECT_CREATE_INVALID_TEMPLATE", new Object[]{DBTypeDisplayRegistry.getSingularDisplayName(obj.getType()), name}));
            } else {
                dbException = new DBException(obj, this.getUnsupportedErrorMessage(obj.getType(), obj.getName()));
            }
            throw dbException;
        }
        Traversable mainPanel = library.getMainDialogPanel(config, (Navigable[])navigablePanels.toArray(new Navigable[navigablePanels.size()]));
        Runnable editor;
        // With no main panel there is no dialog; running the editor commits the config straight to
        // the provider.
        if (mainPanel == null) {
            editor = () -> library.commitToProvider(config);
        } else {
            Namespace namespace = this.createNamespace(config);
            namespace.put(PanelLibrary.class.getName(), library);
            // The name joins mode and object type, for example createTABLE or editSEQUENCE, and
            // launchDialog gives it to the dialog.
            String winSettings = (edit ? "edit" : "create") + config.getObjectType();
            String title = edit ? library.getEditTitle() : library.getCreateTitle();
            Dimension size = library.getSize(edit);
            // The fallback size applies only when the library gives no size and there are zero
            // panels; a null size with panels present stays null and the launcher keeps its own
            // sizing.
            Dimension dimension = size == null && navigablePanels.size() == 0 ? OracleDBEditorFactory.NO_PANELS_DIALOG_SIZE : size;
            // The object is prepared now, while the launch itself is deferred into the returned
            // Runnable.
            library.prepareObjectForEditor(config, navigablePanels);
            editor = () -> launchDialog(namespace, title, edit, mainPanel, library, dimension, winSettings);
        }
        CancelledException.checkInterrupt();
        return editor;
    }

    /**
     * Shows the modal dialog for one editor: it wraps the panel in a proxy, creates the dialog,
     * stores it in the namespace, sets the OK state, header and focus, adds the table-panel tab,
     * then blocks in showDialog.
     */
    public void launchDialog(Namespace namespace, String title, boolean edit, Traversable mainPanel, PanelLibrary library, Dimension size, String winSettings) {
        Component parent = DBMessageDialog.getDialogParent();
        TraversableProxy mainPanelProxy = new TraversableProxy(mainPanel);
        TDialogLauncher launcher = new TDialogLauncher(parent, title, mainPanelProxy, namespace);
        if (size != null) {
            launcher.setInitialSize(size);
        }
        JEWTDialog dialog = launcher.initDialog();
        dialog.setName(winSettings);
        namespace.put(JEWTDialog.class.getName(), dialog);
        // A ModalValidationManager is added only when the ide.db.liveValidate system property is
        // true and the namespace holds no validation manager yet.
        if (Boolean.getBoolean("ide.db.liveValidate") && namespace.get(DBValidationManager.class) == null) {
            namespace.put(DBValidationManager.class.getName(), new ModalValidationManager(dialog));
        }
        DBEditorConfig config = (DBEditorConfig)namespace.find(DBEditorConfig.class);
        // OK stays disabled for configs that are not editable.
        dialog.setOKButtonEnabled(config.isEditable());
        Component headComponent = this.getDialogHeader(config);
        if (headComponent != null) {
            dialog.setDialogHeader(headComponent);
        }
        mainPanelProxy.enable();
        Component initialFocus = library.getInitialFocus(mainPanel);
       // This runs for every editor type; when the main panel lacks the table editor's layout, the
       // casts inside changesPanel fail and the dialog is shown without the extra tab.
       changesPanel(mainPanel, config);
        if (initialFocus != null) {
            dialog.setInitialFocus(initialFocus);
        }
        // Closing without OK marks the result CANCELLED only while it is still IN_PROGRESS, so a
        // result set during the dialog, such as ERROR, is kept.
        if (!launcher.showDialog() && config.getResult() == DBEditorConfig.Result.IN_PROGRESS) {
            config.setResult(DBEditorConfig.Result.CANCELLED);
        }
    }
    /**
     * Keeps the divider of the column editor's split pane in bounds. It reacts when the third tab
     * of the column tab pane is selected and when the divider moves, and passes both cases to
     * setSplitLocation.
     */
    private class TabSelectedListener implements ChangeListener, PropertyChangeListener {
        private final int DEFAULT_DIVIDER_LOCATION = 250;
        private final int MINIMUM_BOTTOM_SIZE = 38;
        private final int MINIMUM_TOP_SIZE = 87;
        /**
         * Guard flag: while true, divider property changes are ignored. It starts true so divider
         * moves during setup are skipped, and propertyChange sets it around its own
         * setDividerLocation call so the event that call fires does not recurse.
         */
        private boolean m_dragging = true;
        TableWithTabbedChildSplitPane childTabbedPane;
        JTabbedPane tabPane;

        public TabSelectedListener(TableWithTabbedChildSplitPane childTabbedPane, JTabbedPane tabPane) {
            super();
            this.m_dragging = true;
            this.childTabbedPane = childTabbedPane;
            this.tabPane = tabPane;
        }

       public void setEnable(boolean enable){
       	this.m_dragging = enable;
       }
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof JTabbedPane) {
                JTabbedPane sourceTabbedPane = (JTabbedPane)e.getSource();
                // Index 2 is the third tab; selecting it re-clamps the current divider location.
                if (sourceTabbedPane.getSelectedIndex() == 2) {
                    TabSelectedListener.this.setSplitLocation(this.childTabbedPane.getDividerLocation());
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
          
            if (e.getSource() instanceof TableWithTabbedChildSplitPane) {
                if (!this.m_dragging) {
                    if (this.tabPane.getSelectedIndex() == 2) {
                        this.m_dragging = true;
                        TabSelectedListener.this.setSplitLocation(this.childTabbedPane.getDividerLocation());
                        this.m_dragging = false;
                    }
                }
              
            }
        }

        /**
         * Lowest divider position that still leaves 38 pixels below it, for example 462 for a pane
         * 500 pixels high.
         */
        public int getMinimumLocation() {
            return this.childTabbedPane.getHeight() - 38;
        }

        /**
         * Clamps a requested location. With pane height 500 (minLoc 462): 50 becomes 87, 300
         * becomes 250, and 200 stays 200. A request of 470 becomes 462 and also clears the tab
         * selection.
         */
        private void setSplitLocation(int loc) {
            int nLoc = loc;
            int minLoc = this.getMinimumLocation();
            if (loc < 87) {
                nLoc = 87;
            } else if (loc > 250 && loc <= minLoc) {
                nLoc = 250;
            } else if (loc > minLoc) {
                nLoc = minLoc;
                // Index -1 leaves the column tabs with no selected tab once the divider is pushed
                // to the bottom.
                this.tabPane.setSelectedIndex(-1);
            }
            this.childTabbedPane.setDividerLocation(nLoc);
        }
    }
	/**
	 * Walks the main panel's component tree by fixed positions: the first tab of the main tab pane
	 * holds the columns editor, and the second child of its split pane holds the column tab pane.
	 * It adds the index configuration tab with a TTCreateTableHeader, wires the listener, pushes
	 * the divider down, then enables the listener.
	 */
	private void changesPanel(final Traversable mainPanel, DBEditorConfig config) {
	   try {
		 TabbedEditorPanel tabPanel = (TabbedEditorPanel) mainPanel;
		   DBTabbedPanel pp = (DBTabbedPanel) tabPanel.getComponent(0);
		   JTabbedPane mainTabPane = (JTabbedPane) pp.getComponent(0);
		   ColumnsTableEditorPanel columntable = (ColumnsTableEditorPanel) mainTabPane.getComponents()[0];
		   TableWithTabbedChildSplitPane childTabbedPane = (TableWithTabbedChildSplitPane) columntable.getComponents()[0];
		   JTabbedPane columnTabPane = (JTabbedPane) ((DBTabbedPanel) ((ColumnsTabsPanel) childTabbedPane.getComponents()[1]).getComponents()[0]).getComponents()[0];
		   TabSelectedListener listener = new TabSelectedListener(childTabbedPane, columnTabPane);
		   childTabbedPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, listener);
		   columnTabPane.addChangeListener(listener);
		   columnTabPane.addTab(Messages.getString("TimestenTable.indexConfiguration"), new TTCreateTableHeader(config, new DBUILayoutHelper(tabPanel)));
		    // leave only the minimum bottom size for the column tabs
		    childTabbedPane.setDividerLocation(childTabbedPane.getHeight() - 38);
	
		    // Clearing the guard only after the setup divider move means the listener handles
		    // divider moves from here on.
		    listener.setEnable(false);
	   }catch (Exception ex) {
		   ex.printStackTrace();
	   }
	}
	/**
	 * Builds the localized unsupported-object message from the type's singular display name and
	 * the object name.
	 */
	private String getUnsupportedErrorMessage(String type, String name) {
        return UIBundle.format("DBOBJECT_EDIT_OBJ_UNSUPPORTED", new Object[]{DBTypeDisplayRegistry.getSingularDisplayName(type), name});
    }



}
