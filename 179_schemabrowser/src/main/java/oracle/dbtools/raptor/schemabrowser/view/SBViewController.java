/*
 * Routes IDE actions for the Schema Browser window: handleEvent carries commands out and update
 * sets their enabled state, labels and icons, each falling back to the AbstractDBViewController
 * version when no branch claims the command. Both reach the SBGui panel through the SBWindow held
 * as the context's view, and most commands do nothing while the panel state is not OPEN. The
 * object filter and clear commands change the selected type's filter and then pass command 51 back
 * through handleEvent, which reaches refreshParent and reloads the panel. Reopen runs a modal
 * background task that fetches the connection again, and a listener turns the action back on when
 * that task ends. The static helpers set enablement together with a label whose mnemonic is split
 * out.
 */
package oracle.dbtools.raptor.schemabrowser.view;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.schemabrowser.SchemaBrowserResources;
import oracle.dbtools.raptor.schemabrowser.model.FilterableObject;
import oracle.dbtools.raptor.schemabrowser.model.SBType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.objectpriv.PermissionRegistry;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.model.Element;
import oracle.ide.view.View;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.icons.OracleIcons;

/**
 * The Schema Browser controller handles and updates the IDE actions of the
 * Schema Browser window.
 */
final class SBViewController extends AbstractDBViewController {

    /**
     * Each command string is registered through Ide.findOrCreateCmdID, and the public IDs are
     * compared against action.getCommandId() in handleEvent or update.
     */
    private static final String FILTER_DUMMY_CMD = "SchemaBrowser.FILTER_DUMMY";
    public static final int FILTER_DUMMY_ID = Ide.findOrCreateCmdID(FILTER_DUMMY_CMD);

    private static final String SCHEMA_FILTER_DUMMY_CMD = "SchemaBrowser.SCHEMA_FILTER_DUMMY";
    public static final int SCHEMA_FILTER_DUMMY_ID = Ide.findOrCreateCmdID(SCHEMA_FILTER_DUMMY_CMD);
    
    private static final String SCHEMA_BROWSER_FILTER_OBJECT_CMD = "SchemaBrowser.SCHEMA_BROWSER_FILTER_OBJECT";
    public static final int SCHEMA_BROWSER_FILTER_OBJECT_ID = Ide.findOrCreateCmdID( SCHEMA_BROWSER_FILTER_OBJECT_CMD );
    
    private static final String SCHEMA_BROWSER_CLEAR_OBJECT_CMD = "SchemaBrowser.SCHEMA_BROWSER_CLEAR_OBJECT";
    public static final int SCHEMA_BROWSER_CLEAR_OBJECT_ID = Ide.findOrCreateCmdID( SCHEMA_BROWSER_CLEAR_OBJECT_CMD );
    
    private static final String SCHEMA_FILTER_CMD = "SchemaBrowser.SCHEMA_FILTER";
    public static final int SCHEMA_FILTER_ID = Ide.findOrCreateCmdID( SCHEMA_FILTER_CMD );
    
    private static final String CLEAR_SCHEMA_FILTER_CMD = "SchemaBrowser.CLEAR_SCHEMA_FILTER";
    public static final int CLEAR_SCHEMA_FILTER_ID = Ide.findOrCreateCmdID( CLEAR_SCHEMA_FILTER_CMD );
    
    private static final String EDIT_BODY_CMD = "SchemaBrowser.EDIT_BODY";
    public static final int EDIT_BODY_ID = Ide.findOrCreateCmdID( EDIT_BODY_CMD );
    
    private static final String REOPEN_CMD = "SchemaBrowser.REOPEN_BROWSER";
    public static final int REOPEN_ID = Ide.findOrCreateCmdID( REOPEN_CMD );

    SBViewController(SBWindow view) {
        super(view);
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        boolean handled = false;
        // The context's view must be an SBWindow, otherwise this cast throws before any command is
        // looked at.
        SBWindow view = (SBWindow)context.getView();
        SBGui panel = view.getViewComponent();
        // Commands that need the panel act only while it is OPEN, yet they still report themselves
        // handled when it is not.
        boolean open = panel.getPanelState() == PanelState.OPEN;
        int cmdId = action.getCommandId();

        if (cmdId == SCHEMA_BROWSER_FILTER_OBJECT_ID) {
            if (open) {
                // The selected type is cast to FilterableObject, and the toolbar update and
                // refresh run only when promptForFilter returns true.
                if (((FilterableObject)panel.getSelectedType()).promptForFilter()) {
                    View.updateToolbarActions(view.getToolbar());
                    // 51 is the command this controller treats as refresh (see the branch further
                    // down). Passing its action back through handleEvent reaches refreshParent, so
                    // the list reloads with the new filter. If no action is registered under 51,
                    // nothing is refreshed.
                    IdeAction refreshAction = IdeAction.find(51);
                    if ( refreshAction != null ) {
                        handleEvent( refreshAction, context );
                    }
                }
            }
            handled = true;
        } else if (cmdId == SCHEMA_BROWSER_CLEAR_OBJECT_ID) {
            // Unlike the filter branch, clearing always updates the toolbar and refreshes once the
            // panel is open, whatever state the filter was in.
            if (open) {
                ((FilterableObject)panel.getSelectedType()).clearFilter();
                View.updateToolbarActions(view.getToolbar());
                IdeAction refreshAction = IdeAction.find(51);
                if ( refreshAction != null ) {
                    handleEvent( refreshAction, context );
                }
            }
            handled = true;
        } else if ( cmdId == SCHEMA_FILTER_ID ) {
            if ( open ) {
                // The schema filter is left entirely to the panel, and no refresh is triggered
                // from here.
                panel.promptForSchemaFilter();
            }
            handled = true;
        } else if ( cmdId == CLEAR_SCHEMA_FILTER_ID ) {
            if ( open ) {
                panel.clearSchemaFilter();
            }
            handled = true;
        } else if (cmdId == REOPEN_ID) {
            // reopen the current connection
            final String connName = view.getConnectionName();
            // The action is disabled at once so that a second reopen cannot start while this one
            // runs. The listener added below enables it again on cancel, failure or finish.
            action.setEnabled(false);
            DatabaseQueryTask<Void> reopenTask = new DatabaseQueryTask<Void>("Reopen", IRaptorTaskRunMode.MODAL, false, true) {
                @Override
                public String getConnectionName() {
                    return connName;
                }
                @Override
                public String getQuery() {
                    // No SQL is run, because doWork does all the work of this task.
                    return null;
                }
                @Override
                protected Void doWork() throws TaskException {
                    // The connection is fetched in the task, so doWork returns only after the
                    // reconnect has happened.
                    try {
                        Connections.getInstance().getConnection(connName, true);
                    } catch (DBException e) {
                        // A warning is logged and the task is reported as failed.
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                        // Throwing TaskException makes the task fail, which reaches taskFailed
                        // below.
                        throw new TaskException(e);
                    }
                    return null;
                }
                
            };
            
            // The listener is attached before the task is queued at the addTask call, so even a
            // task that ends at once is seen.
            reopenTask.getDescriptor().addListener(new RaptorTaskAdapter() {

                @Override
                public void taskCancelled(RaptorTaskEvent e) {
                    //re-enable action!
                    action.setEnabled(true);
                }

                @Override
                public void taskFailed(RaptorTaskEvent e) {
                    //re-enable action!
                    action.setEnabled(true);
                    // The failure's throwable is reported together with the connection name it
                    // belongs to.
                    ExceptionHandler.handleException(connName, e.getThrowable());
                }

                @Override
                public void taskFinished(RaptorTaskEvent e) {
                    //re-enable action!
                    action.setEnabled(true);
                }
                
            });
            // The task is only queued, so handleEvent returns without waiting for the reconnect.
            RaptorTaskManager.getInstance().addTask(reopenTask);
            handled = true;
        } else if (cmdId == 51){ // refresh
            refreshParent(context);
            handled = true;
        } else if (cmdId == 18){ // copy
            // The selected elements are joined by their toString values with ", " between them.
            // For example, selected elements A, B and C give "A, B, C", and a single element gives
            // its text alone.
            String toStringed = null;
            Element[] elements = context.getSelection();
            if (elements != null && elements.length > 0) { //Shouldn't be null, this case disabled by update.
                StringBuilder buf = new StringBuilder();
                buf.append(elements[0]); 
                for (int i=1; i<elements.length; i++){
                    buf.append(", ").append(elements[i]);
                }
                toStringed = buf.toString();
            } 
            if(toStringed != null){
                final StringSelection toClipboard = new StringSelection(toStringed);
                
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The current clipboard content is pushed onto the IDE clipboard stack before
                // setContents replaces it.
                ClipboardStack.pushCurrentClipboard();
                // The StringSelection is passed as both the contents and the clipboard owner.
                clipboard.setContents(toClipboard, toClipboard);
                
            }
        }

        // The superclass sees the action only when no branch set handled. The copy branch leaves
        // handled false, so after copying, the call still falls through to super.handleEvent.
        return handled || super.handleEvent(action, context);
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        boolean handled = false;
        SBGui panel = ((SBWindow)context.getView()).getViewComponent();
        boolean open = panel.getPanelState() == PanelState.OPEN;
        
        int cmdId = action.getCommandId();
        // New object is enabled only when every check below passes: the panel is open, a type is
        // selected, creation is permitted, the type is not SYNONYM, the database is found, and a
        // create factory exists and accepts the type.
        if ( cmdId == NEW_OJBECT_CMD_ID ) {
            boolean enabled = false;
            if ( open ) {
                DBObject obj = getObjectForType( panel.getSelectedType() );
                // Check the permission
                if( obj != null && PermissionRegistry.canCreate( obj ) ) {
                    // The regex removes only a trailing "_FOLDER". For example, "TABLE_FOLDER"
                    // becomes "TABLE", while a type without that suffix is kept as it is.
                    String type = obj.getObjectType().replaceFirst("_FOLDER$", ""); // the type's folder: its type (as the permission registry reads it)
                    String connName = obj.getConnectionName();
                    // synonyms are not part of "create"
                    if ( !"SYNONYM".equals(type) ) {
                        Database db = AbstractDBViewController.getDatabase(connName);
                        if ( db != null ) {
                            DBEditorFactory factory = 
                                DBEditorFactoryRegistry.getCreateFactory( db, type );
                            if ( factory != null && factory.canCreateDBObject( null, db, type ) ) {
                                updateAction( action, obj, db, type, factory );
                                // The connection name is stored on the action under
                                // "ObjectAction.CONN_NAME" only when the action is enabled.
                                action.putValueDirectly( "ObjectAction.CONN_NAME", connName );
                                enabled = true;
                            }
                        } 
                    }
                }
            }
            // The add icon is set on every update, whether or not the action ends up enabled.
            action.putValueDirectly(Action.SMALL_ICON, OracleIcons.getIcon("add.png"));
            action.setEnabled( enabled );
            handled = true;
        } else if ( cmdId == 51 ) { // refresh
            action.setEnabled( open );
            handled = true;
        } else if ( cmdId == FILTER_DUMMY_ID ) {
            boolean enabled = false;
            // The plain resource label is used while the panel is closed. Once it is open, the
            // label is built from a template with the selected type's short label.
            String label = SchemaBrowserResources.getString( "FILTER_DUMMY_LABEL" );
            
            if ( open ) {
                SBType type = panel.getSelectedType();
                DBObject obj = getObjectForType( type );
                if ( obj != null ) {
                    // The filter is enabled only for Oracle or TimesTen objects whose type can
                    // have a filter, which is the same rule used in updateFilterAction.
                    enabled = (obj.isOracle() || obj.isTimesTen()) && type.canHaveFilter();
                }
                label = 
                    SchemaBrowserResources.format( "FILTER_LABEL_TEMPLATE",
                                                   type.getShortLabel() );
            }
            updateAction( action, enabled, label );
            handled = true;
        } else if ( cmdId == SCHEMA_FILTER_DUMMY_ID ) {
            boolean enabled = false;
            
            if ( open ) {
                String connName = panel.getConnectionName();
                Connections conns = Connections.getInstance();
                // The schema filter menu is enabled by connection kind alone, either Oracle or
                // TimesTen.
                enabled = conns.isOracle( connName ) || conns.isTimesTen( connName );
            }
            
            action.setEnabled( enabled );
            handled = true;
        } else if ( cmdId == FILTER_CMD_ID ) {
            if ( open ) {
                SBType type = panel.getSelectedType();
                updateFilterAction( action, getObjectForType( type ), type );
            } else {
                // While the panel is closed, the action is disabled and carries the fixed label
                // "Filter".
                updateAction( action, false, "Filter" );
            }
            handled = true;
        } else if ( cmdId == CLEAR_FILTER_CMD_ID ) {
            if ( open ) {
                updateClearFilterAction( action, panel.getSelectedType() );
            } else {
                updateAction( action, false, "Clear" );
            }
            handled = true;
        } else if ( cmdId == SCHEMA_FILTER_ID ) {
            boolean enabled = false;
            
            if ( open ) {
                enabled = panel.getSelectedSchema().canHaveFilter();
            }
            
            action.setEnabled( enabled );
            handled = true;
        } else if ( cmdId == CLEAR_SCHEMA_FILTER_ID ) {
            boolean enabled = false;
            
            if ( open ) {
                // Clearing the schema filter is offered only while the selected schema is
                // filtered.
                enabled = panel.getSelectedSchema().isFiltered();
            }
            
            action.setEnabled( enabled );
            handled = true;
        } else if (cmdId == 18) { // copy
            boolean enabled = false;
            Element[] elements = context.getSelection();
            // Copy is enabled only for a non-empty selection, which matches the guard in
            // handleEvent.
            if (elements != null && elements.length > 0) {
                enabled = true;
            }
            action.setEnabled(enabled);
            handled = true;
        }

        return handled || super.update(action, context);
    }

    /**
     * Utility method to update the clear filter action depending on whether
     * the type is currently filtered.
     * 
     * @param action
     * @param type
     */
    static void updateClearFilterAction( IdeAction action, SBType type ) {
        // Enabled exactly when the type is filtered, with the label built from the clear-filter
        // template and the type's short label.
        updateAction( action, type.isFiltered(), SchemaBrowserResources
                .format( "CLEAR_FILTER_TEMPLATE", type.getShortLabel() ) );
    }
    

    /**
     * A null object, which comes from a null type, leaves the action disabled. Otherwise the rule
     * is Oracle or TimesTen plus type.canHaveFilter().
     */
    static void updateFilterAction( IdeAction action, DBObject obj, SBType type ) {
        boolean enabled = false;
        
        if ( obj != null ) {
            enabled = (obj.isOracle() || obj.isTimesTen()) && type.canHaveFilter();
        }
        
        updateAction( action, enabled, SchemaBrowserResources
                .format( "FILTER_LABEL_TEMPLATE", type.getShortLabel() ));
    }
    
    /**
     * One label string supplies both values: NAME gets it with the mnemonic marker removed, and
     * MNEMONIC_KEY gets the key code of that mnemonic.
     */
    static void updateAction( IdeAction action, boolean enabled, String label ) {
        action.setEnabled( enabled );
        action.putValueDirectly( Action.NAME, StringUtils.stripMnemonic( label ));
        action.putValueDirectly( Action.MNEMONIC_KEY, StringUtils.getMnemonicKeyCode( label ));
    }
    
    /**
     * Left empty, so refreshing goes through refreshParent, which reloads the whole panel.
     */
    @Override
    public void refreshNode(Context context) {
    }

    @Override
    public void refreshParent(Context context) {
        // Only an SBWindow view is refreshed, and any other view is ignored.
        Object referring = context.getView();
        if ( referring instanceof SBWindow ) {
            ( (SBWindow)referring ).getViewComponent().refresh();
        }
    }
    
    /**
     * The DBObject is built from the type's URL. A null type gives null, which the update branches
     * treat as disabled.
     */
    private static DBObject getObjectForType( SBType type ) {
        return type != null ? new DBObject( type.getURL() ) : null;
    }

}
