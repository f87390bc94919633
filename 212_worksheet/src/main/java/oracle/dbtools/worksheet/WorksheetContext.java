/*
 * A mutable holder for one worksheet's references and flags, read and written through plain
 * getter/setter pairs with no checks, ordering or synchronization between them. Every reference
 * starts null and every flag starts false until a setter runs, so callers must cope with null from
 * any getter. The only conversion is in the script-runner context setter, which narrows its
 * argument to the GUI subtype before storing it.
 */
package oracle.dbtools.worksheet;

import java.net.URL;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.controls.query.QueryBuilderEditPanel;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Declared final, so the state it carries cannot be extended by subclassing.
 */
public final class WorksheetContext {
	private BasicEditorPane editor;
	private String connectionName;
	private WorksheetCallback callback;
    private ITaskViewer taskViewer;
    private ITaskViewer buttonTaskViewer;
	private URL fileURL = null;
	private boolean temporaryFile = false;
	private boolean busy = false;
	/**
	 * Kept as the GUI subtype even though the getter and setter use ScriptRunnerContext; the
	 * setter's cast is what keeps the two consistent.
	 */
	private GuiScriptRunnerContext scriptRunnerContext = null;
	private Map<String,ActionProvider<?>> providers = null;
	private ISQLCommand startCommand = null;
	/**
	 * Package-private, unlike the other fields, so code in this package can read or flip it
	 * without going through the accessors.
	 */
	boolean statementRunner = false;
    private QueryBuilderEditPanel queryBuilderPanel; 
    private BackgroundParser parser;

	public BasicEditorPane getEditor() {
		return editor;
	}

	public void setEditor(BasicEditorPane editor) {
		this.editor = editor;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public WorksheetCallback getCallback() {
		return callback;
	}

	public void setCallback(WorksheetCallback callback) {
		this.callback = callback;
	}

    public ITaskViewer getTaskViewer() {
        return taskViewer;
    }

    public void setTaskViewer(ITaskViewer taskViewer) {
        this.taskViewer = taskViewer;
    }

    public ITaskViewer getButtonTaskViewer() {
        return buttonTaskViewer;
    }

    public void setButtonTaskViewer(ITaskViewer buttonTaskViewer) {
        this.buttonTaskViewer = buttonTaskViewer;
    }

	public boolean isTemporaryFile() {
		return temporaryFile;
	}

	public void setIsTemporaryFile(boolean temporaryFile) {
		this.temporaryFile = temporaryFile;
	}

	public URL getFileURL() {
		return fileURL;
	}

	public void setFileURL(URL fileURL) {
		this.fileURL = fileURL;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return scriptRunnerContext;
	}

	/**
	 * The cast means passing any ScriptRunnerContext that is not a GuiScriptRunnerContext throws
	 * ClassCastException here, at the setter, rather than later; null passes the cast and clears
	 * the field.
	 */
	public void setScriptRunnerContext(ScriptRunnerContext context) {
		this.scriptRunnerContext = (GuiScriptRunnerContext) context;
	}
	
	public ISQLCommand getStartCommand(){
		return startCommand;
	}
	
	public void setStartCommand(ISQLCommand command) {
		this.startCommand = command;
	}
	
	public void setStatementRunner(boolean value) {
		this.statementRunner = value;
	}
	
	public boolean isStatementRunner() {
		return statementRunner;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes to that map show up through
	 * getProviders; a null argument clears the providers.
	 */
	public void setProviders(Map<String,ActionProvider<?>> newProviders) {
		providers = newProviders;
	}

	public Map<String, ActionProvider<?>> getProviders() {
		return providers;
	}
	
	/**
	 * Set the query builder panel.
	 */
	public void setQueryBuilderEditPanel(QueryBuilderEditPanel queryBuilderPanel) {
		this.queryBuilderPanel = queryBuilderPanel;
	}
	/**
	 * Get the query builder panel.
	 */
	public QueryBuilderEditPanel getQueryBuilderEditPanel() {
		return queryBuilderPanel;
	}

    /**
     * Get the background parser.
     */
    public BackgroundParser getParser() {
        return parser;
    }
    /**
     * Set the background parser.
     */
    public void setParser(BackgroundParser parser) {
      this.parser = parser;
    }
 
}
