/*
 * Wires the worksheet editor into the IDE when the extension starts. initialize registers a
 * connection listener, statement listeners for worksheet commands, the data pump and net command
 * sets, a SQL opener that routes open requests to OpenWorksheetWizard, a script parser provider
 * backed by ScriptRunnerHook, worksheet-only menu entries and a DBMS output adapter that feeds the
 * DBMS output pane. disableSplitDocumentAction keeps document splitting off for worksheet views.
 * getEditorClass and getMenuSpecification tell the editor framework which editor class to create
 * and how to label it.
 */
package oracle.dbtools.worksheet.extension;

import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.util.Iterator;

import javax.swing.JComponent;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.cmdline.LoadCommand;
import oracle.dbtools.cmdline.UnLoadCommand;
import oracle.dbtools.extension.datapump.commands.DataPumpCommands;
import oracle.dbtools.net.commands.NetCommands;
import oracle.dbtools.raptor.ISQLEditor;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.export.data.DataMover;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.IGetScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.SqlParserProvider;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.runner.DbmsOutAdapter;
import oracle.dbtools.raptor.templates.TemplateVariableHandler;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TNSPing;
import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.commands.CreateConnCmd;
import oracle.dbtools.worksheet.commands.SetServerOutputForDBMSTab;
import oracle.dbtools.worksheet.commands.SetWorkSheetTab;
import oracle.dbtools.worksheet.commands.autotrace.AutotraceAction;
import oracle.dbtools.worksheet.commands.dbmsoutput.AbstractOutputPane;
import oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputDockable;
import oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputDockableFactory;
import oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputPane;
import oracle.dbtools.worksheet.commands.scriptrunner.extension.ScriptRunnerHook;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetOpenController;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorKeyStrokes;
import oracle.ide.ceditor.keymap.KeymapManager;
import oracle.ide.controller.Controller;
import oracle.ide.controller.DynamicMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorAddin;
import oracle.ide.util.MenuSpec;
import oracle.ide.view.View;
import oracle.ideimpl.editor.EditorManagerImpl;
import oracle.javatools.db.DBException;

/**
 * EditorAddin for the worksheet. It provides the method getEditorClass which
 * is then used to create an instance of the Worksheet editor, and registers
 * the worksheet's command listeners and hooks on initialization.
 * */
public class WorksheetAddin extends EditorAddin {
    /**
     * Every registration here is global, and the dbmsOutInstance assignment at the end replaces
     * whatever adapter DBStarterFactory held before.
     */
    @Override
    public void initialize() {
        // The listener opens a worksheet when a connection opens and removes the GLOGIN entry from
        // the connection info when it closes.
        Connections.getInstance().addConnectionListener(new WorksheetConnectionListener());
        disableSplitDocumentAction();

		// read worksheet name
        CommandRegistry.addListener(SetWorkSheetTab.class,SQLCommand.StmtSubType.G_S_SET_WORKSHEETNAME);
        // DataMover and TNSPing register under the same all-events subtype rather than a subtype
        // of their own.
        CommandRegistry.addListener(DataMover.class,SQLCommand.StmtSubType.G_S_FORALLEVENTS_STMTSUBTYPE);
        CommandRegistry.addListener(TNSPing.class,SQLCommand.StmtSubType.G_S_FORALLEVENTS_STMTSUBTYPE);
        CommandRegistry.addListener(SetServerOutputForDBMSTab.class,SQLCommand.StmtSubType.G_S_BEFOREAFTER_SCRIPT);
        CommandRegistry.addListener(CreateConnCmd.class,SQLCommand.StmtSubType.G_S_CREATE_CONN);
        // Load and unload statements are handled by the command-line LoadCommand and UnLoadCommand
        // classes.
        CommandRegistry.addListener(LoadCommand.class, SQLCommand.StmtSubType.G_S_LOAD);
        CommandRegistry.addListener(UnLoadCommand.class, SQLCommand.StmtSubType.G_S_UNLOAD);


		//Register worksheet data pump command handlers        
        DataPumpCommands.registerCommands();
        NetCommands.registerCommands();
        WorksheetOpenController.init();

        // Template text containing #user# is resolved by ConnectionVarHandler; the map holds the
        // handler class, not an instance.
        TemplateVariableHandler.getVariablesMap().put("#user#", ConnectionVarHandler.class);

        // Requests to open SQL go through this opener: plain text opens a temporary worksheet and
        // a URL opens a worksheet on that resource, both for the named connection.
        RaptorDBAddin.registerSqlOpener(new ISQLEditor() {

			@Override
			public View openNewEditor(final String text, String connName) {
				return OpenWorksheetWizard.openNewTempWorksheet(connName,text);
			}

            @Override
            public View openNewEditor(URL url, String connName) {
                return OpenWorksheetWizard.openNewWorksheet(connName,url);
            }

           @Override
            public void showAutotraceStats(final String sourceConnection, View ed){
            	// The view must be a Worksheet; any other View fails the cast with a
            	// ClassCastException.
            	AutotraceAction.showAutotraceStats(sourceConnection, (Worksheet)ed);
            }

         });

        // Script parsing is delegated to ScriptRunnerHook, which builds the command iterator from
        // the given context and reader.
        SqlParserProvider.addGetScriptProvider(new IGetScriptParser() {
			@Override
			public Iterator<ISQLCommand> getScriptParserIterator(final ScriptRunnerContext scriptRunnerContext, final Reader reader) {
        		return ScriptRunnerHook.getScriptParser(scriptRunnerContext, reader);
			}
		});

        Ide.getMainWindow().addDynamicMenuListener(new DynamicMenuListener() {
            @Override
            public JComponent[] gatherDynamicActions(Context context) {
                // Only worksheet views get the four editor actions, and each gather enables them
                // before menu items are built from them.
                if(context.getView() instanceof Worksheet) {

                    EditorKeyStrokes keyboardMap = KeymapManager.getInstance().getEditorKeyStrokes();
                    IdeAction toggleComments = keyboardMap.lookupAction("toggle-java-comments");
                    toggleComments.setEnabled(true);
                    IdeAction codeInsight = keyboardMap.lookupAction("completion-insight");
                    codeInsight.setEnabled(true);
                    IdeAction indentAction = keyboardMap.lookupAction("block-indent");
                    indentAction.setEnabled(true);
                    IdeAction outdentAction = keyboardMap.lookupAction("block-outdent");
                    outdentAction.setEnabled(true);

                    return new JComponent[] {Ide.getMenubar().createMenuItem(toggleComments),Ide.getMenubar().createMenuItem(codeInsight),Ide.getMenubar().createMenuItem(indentAction), Ide.getMenubar().createMenuItem(outdentAction)};
                }
                // An empty array, not null, means no extra entries for other views.
                return new JComponent[0];
            }
        });

		// Replaces the static adapter on DBStarterFactory, so DBMS output it reports is shown in
		// the worksheet's DBMS output pane.
		DBStarterFactory.dbmsOutInstance = new DbmsOutAdapter(){
			public void log(final String output, final Connection conn) {
				AbstractOutputPane dbmsOutputPane = DbmsOutputPane.getInstance();
				// With no pane instance the output is dropped.
				if ( dbmsOutputPane != null ) {
					// A fresh context is built only to pass the connection along with the output.
					ScriptRunnerContext runnerContext = new ScriptRunnerContext();
					runnerContext.setCurrentConnection(conn);
					dbmsOutputPane.setOutputResult(runnerContext, output);
				}
			}
			@Override
			public void enableDbmsOutput(String name) {
				// The dockable is shown before its pane is fetched, and the pane is then
				// initialised, connected by name and enabled on the connection looked up under
				// that same name.
				try {
					DbmsOutputDockable dbmsDockable = DbmsOutputDockableFactory.getDbmsDockable();
					dbmsDockable.setDockableVisible(true);
					DbmsOutputPane dbmsOutputPane = (DbmsOutputPane)dbmsDockable.getPane();
					dbmsOutputPane.init();
					dbmsOutputPane.connect(name);
					Connection conn = Connections.getInstance().getConnection(name);
					dbmsOutputPane.enableOutput(conn, true);
				} catch (DBException e1) {
					// The DBException is printed and swallowed, so the caller is not told that
					// enabling failed, and the dockable may already be visible.
					e1.printStackTrace();
				}
			}
		};
    }

    /**
     * Splitting is not supported for worksheets, so the split document action
     * is disabled whenever the current view is a worksheet.
     */
    private void disableSplitDocumentAction() {
        IdeAction ideAction = IdeAction.get(EditorManagerImpl.SPLIT_DOCUMENT_CMD_ID);
        // This controller only affects enablement; handleEvent returns false, so it does not claim
        // the action's execution.
        ideAction.addController(new Controller() {
            @Override
            public boolean handleEvent(IdeAction ideAction, Context context) {
                return false;
            }

            @Override
            public boolean update(IdeAction ideAction, Context context) {

                View view = context.getView();
                if(view != null) {
                    if (view instanceof Worksheet){
                        // After disabling, true reports that the update was handled; for a null or
                        // non-worksheet view false is returned and the enabled state is left
                        // alone.
                        ideAction.setEnabled(false);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Return the Worksheet class as the editor that SQLDeveloper should create instances of when requesting an editor.
     */
    @Override
    public Class<Worksheet> getEditorClass() {
        return Worksheet.class;
    }

    /**
     * Return the menu specification associated with the editor, using the
     * worksheet label without its mnemonic and no icon or command data.
     */
    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec(StringUtils.stripMnemonic(WorksheetResources.getString("WORKSHEET_NEW")), null, null);
    }

}
