/*
 * A worksheet for editing REST handler source tied to one database connection. The constructor
 * registers the supplied action providers, builds an IDE context around a temporary worksheet
 * node, places the toolbar at the top of the GUI, selects the connection, applies bind variables
 * and sets the initial text. initActions loads the extension providers minus an excluded set; both
 * it and addActionProvider fill the shared id, action, toolbar and context-menu collections.
 * saveHandler sends the save action to whichever provider owns its id and queues the returned
 * task.
 */
package oracle.dbtools.rest.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.util.Resource;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetGUI;
import oracle.dbtools.worksheet.extension.WorksheetHook;
import oracle.dbtools.worksheet.extension.WorksheetNode;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Node;

public class RestWorkSheet extends Worksheet {

    private static final Logger LOGGER = Logger.getLogger(RestWorkSheet.class.getName());
    private Node m_node = null;
    private String m_dbConnName = "";
    /**
     * Bind variables last applied to the GUI. The list is never null after construction and is
     * compared in updateBindVariables, so an unchanged list is not pushed again.
     */
    private List<String> _currBindVars;
    /**
     * Hook providers that initActions skips, matched against each instance's exact class name.
     */
    private static final List<String> m_excludeProv = Arrays.asList("oracle.dbtools.worksheet.commands.TransactionControlProvider",
    		"oracle.dbtools.worksheet.commands.UnsharedWorksheetActionProvider",
    		"oracle.dbtools.worksheet.commands.CaseChangeActionProvider",
    		"oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisorActionProvider");
    
    /**
     * A null provider list or bind-variable list is replaced with an empty list, so every later
     * step can iterate them.
     */
    public RestWorkSheet(ArrayList<ActionProvider> providers, String initialSQL, List<String> bindVars, String connName) {
        
        this.m_dbConnName = connName;
    	if (bindVars == null) {
            _currBindVars = new ArrayList<String>();
        } else {
            _currBindVars= bindVars;
        }
    	
    	if(providers == null){
    		providers = new ArrayList<ActionProvider>();
    	}
        addActionProvider(providers);
        initContext(connName);

        Toolbar toolbar = getToolbar();
        ((Container) getGUI()).add(toolbar, BorderLayout.NORTH);
        
        if (connName != null) {
            setComboConnection(connName);
        }
        
        // Bind variables reach the GUI only when the list is non-empty, which also means the raw
        // bindVars argument is never null here.
        if (!_currBindVars.isEmpty()) {
            ((WorksheetGUI) getGUI()).setBindVariables(bindVars);
        } 
        
        setSQL(initialSQL);
    }
    
    /**
     * The connection property is set only for a non-null name; the node may be null if the
     * temporary file could not be created.
     */
    protected void initContext(String connName) {
        Context ctx = Context.newIdeContext(getViewWithoutDecoration());
        m_node = getTempNode(connName);
        if(connName!= null){
            ctx.setProperty("Connections.db_name",connName);
        }
        ctx.setNode(m_node);
        setContext(ctx);
    }

    /**
     * Creates a uniquely named temp file in the user temp directory, deleted when the JVM exits,
     * and wraps its URL in a RestWorksheetNode. Any failure is logged as a warning and null is
     * returned.
     */
    private WorksheetNode getTempNode(String name) {
        WorksheetNode ret = null;
        try {
            File temp = File.createTempFile("rest", ".worksheet", Resource.RAPTOR_USER_TEMP);
            temp.deleteOnExit();
            ret = new RestWorksheetNode(temp.toURL());
            if (name != null) {
                ret.setConnectionName(name);
            }
        } catch (IOException ioe) {
            LOGGER.log(Level.WARNING, ioe.getLocalizedMessage());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, e.getLocalizedMessage());
        }
        return ret;
    }
    
    /**
     * A null argument clears the editor.
     */
    public void setSQL(String sql) {
    	String init = (sql != null) ? sql : ""; 
    	createWorksheetContext().getEditor().setText(init);
    }

    public String getText() {
    	return getFocusedEditorPane().getText();
    }

    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_resthandler_html");
    }
    
    /**
     * A null list counts as empty. Only when it differs from the current list by List.equals,
     * which compares order, are the GUI variables replaced and insight rerun for the connection.
     */
    public void updateBindVariables(List<String> bindVars) {
        if (bindVars == null) {
            bindVars = new ArrayList<String>();
        }
        if (!_currBindVars.equals(bindVars)) {
            ((WorksheetGUI) getGUI()).setBindVariables(bindVars);
            ((WorksheetGUI) getGUI()).invokeInsight(getConnectionName());
            _currBindVars = bindVars;
        }
    }
    
    /**
     * Does nothing when no provider owns the save id or when its doAction returns null; otherwise
     * the task is handed to RaptorTaskManager to run.
     */
    public void saveHandler(){
        ActionProvider provider = m_idMap.get(RestSaveHandlerActionProvider.SAVE_HANDLER_ID);
        if(provider!= null){
            WorksheetTaskWrapper<?> task = provider.doAction(RestSaveHandlerActionProvider.SAVE_HANDLER_ID, createWorksheetContext());
            if(task!= null){
                RaptorTaskManager.getInstance().addTask(task);
            }
        }
    }

    public String getDbConnectionName() {
        return m_dbConnName;
    }
    
    /**
     * Each hook provider is instantiated through its MetaClass; a provider whose instantiation or
     * class loading fails is logged and skipped while the loop continues.
     */
    protected void initActions() {
        // Load the Providers
        Iterator pi = WorksheetHook.getProviders();
        while (pi.hasNext()) {
            try {
                MetaClass provider = (MetaClass) pi.next();
                ActionProvider ap = (ActionProvider) provider.newInstance();
                if(m_excludeProv.contains(ap.getClass().getName())){
                	continue;
                }
                m_providers.add(ap);
    
                int aCount = ap.getActionsCount();
                for (int ii = 0; ii < aCount; ii++) {
                    WorksheetAction wact = ap.getActionAt(ii);
                    
                    // A later provider that declares the same id replaces the earlier entry in
                    // both maps.
                    for (String id : wact.getIds()) {
                        m_idMap.put(id, ap);
                        IdeAction action = wact.getIdeAction(id);
                        m_actionMap.put(id, action);

                    }
    
                    WorksheetAction.ActionType type = wact.getType();
                    if (type.isToolbarAction()) {
                        m_toolbarActions.add(wact);
                    }
    
                    if (type.isContextMenuAction()) {
                        m_ctxMenuActions.add(wact);
                    }
                }
            } catch (InstantiationException e) {
                LOGGER.log(Level.WARNING, e.getStackTrace()[0]
                        .toString(), e);
            } catch (IllegalAccessException e) {
                LOGGER.log(Level.WARNING, e.getStackTrace()[0]
                        .toString(), e);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, e.getStackTrace()[0]
                        .toString(), e);
            }
        }
        
        // The actions found by these ids get the worksheet controller added only when they exist.
        IdeAction copy = IdeAction.find(73);
        if (copy != null)
            copy.addController(m_controller);
        IdeAction cut = IdeAction.find(74);
        if (cut != null)
            cut.addController(m_controller);
        
        // Update the state of the "Find Next" action.
        IdeAction findNextAction = IdeAction.find("oracle.ide.ceditor.find.next");
        findNextAction.updateAction();
    }

	/**
	 * Registers the given providers the same way initActions does, but without the exclusion list;
	 * as there, a later provider takes over an id already mapped.
	 */
	public void addActionProvider(ArrayList<ActionProvider> providers) {
		for (ActionProvider provider : providers) {
            
			int aCount = provider.getActionsCount();
			for (int ii = 0; ii < aCount; ii++) {
				WorksheetAction wact = provider.getActionAt(ii);

				for (String id : wact.getIds()) {
					m_idMap.put(id, provider);
					IdeAction action = wact.getIdeAction(id);
					m_actionMap.put(id, action);

				}

				WorksheetAction.ActionType type = wact.getType();
				if (type.isToolbarAction()) {
					m_toolbarActions.add(wact);
					if (m_toolbar != null) {

					}

				}

				if (type.isContextMenuAction()) {
					m_ctxMenuActions.add(wact);
				}
			}
		}
        
	}
    
}
