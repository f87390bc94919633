/*
 * Supplies the scratch editor's four worksheet actions: translate, diff, fingerprint and
 * utilities. setWorksheets must run before doAction, because the actions read parserSetting from
 * the source worksheet and write to the source and target editors. Translate and fingerprint run
 * as cancellable background tasks that read the text of the editor in the given context. When a
 * task finishes, a listener takes its result and hands the editor update to the Swing event
 * thread. Translate writes the translated text to the target editor, can show the source AST, and
 * for the diff command then opens a compare editor. Fingerprint writes its result back into the
 * source editor. The utilities action shows the current parser's emulation package in the target
 * editor.
 */
package oracle.dbtools.migration.gui;

import antlr.collections.AST;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.TranslationContext;
import oracle.dbtools.migration.gui.newzebra.ZebraNode;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.parser.plugin.Fingerprint;
import oracle.dbtools.migration.translation.RepoTranslationAPI;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.translation.api.TranslationAPI;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.net.URLFactory;
import oracle.javatools.dialogs.MessageDialog;

import org.antlr.runtime.tree.CommonTree;

public class ScratchEditorProvider implements ActionProvider<Void> {

    public static final String TRANSLATE_CMD  = "ScratchEditor.Translate";
    public static final String DIFF_EDITOR_CMD  = "ScratchEditor.DiffEditor";
    public static final String FINGERPRINT_CMD  = "ScratchEditor.Fingerprint";
    public static final String UTILS_CMD  = "ScratchEditor.Utils";

    private static final Logger LOGGER = Logger.getLogger(AScratchWorksheet.class.getName());

    /**
     * These action constants are static, so every provider instance shares them, and each
     * constructor call puts the icons on the same IdeActions again.
     */
    private final static WorksheetAction TRANSLATE_ACTION = WorksheetAction.createWorksheetAction(TRANSLATE_CMD,
                                                                                                  WorksheetAction.ActionType.BOTH, 3, -1.1);
    private final static WorksheetAction DIFF_EDITOR_ACTION = WorksheetAction.createWorksheetAction(DIFF_EDITOR_CMD,
                                                                                                  WorksheetAction.ActionType.BOTH, 3, -1.0);
    private final static WorksheetAction FINGERPRINT_ACTION = WorksheetAction.createWorksheetAction(FINGERPRINT_CMD,
                                                                                                  WorksheetAction.ActionType.CONTEXT_MENU_ONLY, 3, -1.0);
    private final static WorksheetAction UTILS_ACTION = WorksheetAction.createWorksheetAction(UTILS_CMD,
                                                                                                  WorksheetAction.ActionType.BOTH, 3, -1.0);

    private SourceWorksheet m_sourceWS = null;
    private TargetWorksheet m_targetWS = null;

    private ParserSetting parserSetting = null;

    /**
     * Per-instance list filled by the constructor with the four actions.
     */
    private final List<WorksheetAction> m_actions = new ArrayList<WorksheetAction>();

    public ScratchEditorProvider() {
        TRANSLATE_ACTION.getIdeAction(TRANSLATE_CMD).putValue(javax.swing.Action.SMALL_ICON, SEMessages.getIcon("TRANSLATE_ICON"));
        DIFF_EDITOR_ACTION.getIdeAction(DIFF_EDITOR_CMD).putValue(javax.swing.Action.SMALL_ICON, SEMessages.getIcon("TDV_ICON"));
        FINGERPRINT_ACTION.getIdeAction(FINGERPRINT_CMD);
        UTILS_ACTION.getIdeAction(UTILS_CMD).putValue(javax.swing.Action.SMALL_ICON, SEMessages.getIcon("UTILS_COMMAND_ICON"));

        // The order here defines the indexes used by getActionAt: 0 translate, 1 diff, 2
        // fingerprint, 3 utilities.
        m_actions.add(TRANSLATE_ACTION);
        m_actions.add(DIFF_EDITOR_ACTION);
        m_actions.add(FINGERPRINT_ACTION);
        m_actions.add(UTILS_ACTION);
    }

    /**
     * The source worksheet must not be null, because its parser setting is read here; the
     * background tasks use that setting later.
     */
    public void setWorksheets(SourceWorksheet source, TargetWorksheet target) {
        m_sourceWS = source;
        m_targetWS = target;
        parserSetting = m_sourceWS.getParserSetting();
    }

    @Override
    public WorksheetTaskWrapper<Void> doAction(final String id, final WorksheetContext ctx) {

        // Ids other than the four commands do nothing, and null is returned.
        if(id.equals(FINGERPRINT_CMD)){
            final RaptorTask<String> task = new RaptorTask<String>("Running Fingerprint Translation", true /*cancellable*/,
                    IRaptorTaskRunMode.TASKVIEWER) {

                @Override
                protected String doWork() throws TaskException {
                    String parserString = parserSetting.getParserString();
                    // Only the TSQL, Sybase and Db2 parsers get a fingerprint; for any other
                    // parser the task returns the editor text unchanged, so the source editor
                    // simply receives its own text back.
                    if ("oracle.dbtools.migration.parser.tsql.TSQLParserMain".equals(parserString) ||
                        "oracle.dbtools.migration.parser.sybase.SybaseParserMain".equals(parserString) ||
                        "oracle.dbtools.migration.parser.db2.Db2ParserMain".equals(parserString)) {

                        String fingerprintResult = null;
                        String source = ctx.getEditor().getText();

                        // The schema details are passed along, but generateFingerprint uses only
                        // the parser string.
                        fingerprintResult = generateFingerprint(source, parserSetting.getSchemaDetails());
                      return fingerprintResult;
                    } else {
                        return ctx.getEditor().getText();
                    }
                }
            };

            // The listener runs when the task finishes. getResult can fail with an interrupt or
            // execution error, which is logged as a warning, and a null result leaves the source
            // editor unchanged.
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskFinished(final RaptorTaskEvent event) {
                    try {
                        String fingerprint = task.getResult();
                        if (fingerprint != null) {
                            final Runnable fingerprintRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    m_sourceWS.createWorksheetContext().getEditor()
                                        .setText(fingerprint == null ? " " : fingerprint);
                                }
                            };

                            // Runs at once if already on the event thread; otherwise it is queued
                            // there.
                            if (SwingUtilities.isEventDispatchThread()) {
                                fingerprintRunnable.run();
                            } else {
                                SwingUtilities.invokeLater(fingerprintRunnable);
                            }
                        }
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.WARNING, e.getLocalizedMessage());
                    } catch (ExecutionException e) {
                        LOGGER.log(Level.WARNING, e.getLocalizedMessage());
                    }
                }

            });
            RaptorTaskManager.getInstance().addTask(task);

        } else if(id.equals(TRANSLATE_CMD) || id.equals(DIFF_EDITOR_CMD)){
            
            // Translate and diff share this task; they differ only in what the finish listener
            // does with the result.
            final RaptorTask<TranslateResultWithASTs> translateTask = new RaptorTask<TranslateResultWithASTs>("Running Scratch Tranlation", true /*cancellable*/,
                    IRaptorTaskRunMode.TASKVIEWER) {
    
                @Override
                protected TranslateResultWithASTs doWork() throws TaskException {
                    TranslateResultWithASTs translateResult = null;
                    String source = ctx.getEditor().getText();
                    // translate returns null after showing an error dialog, and a null result
                    // skips every editor update below.
                    translateResult = translate(source, parserSetting.getSchemaDetails());
                  return translateResult;
                }
            };
            
            translateTask.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskFinished(final RaptorTaskEvent event) {
                    try {
                        TranslateResultWithASTs result = translateTask.getResult();
                        if (result != null) {
                            final Runnable translateRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    String s = result == null ? " " : result.getTargetString();
                                    final String text = s; 
                                    if(!DBConfig.getInstance().getBoolean("AUTO_READONLY_FORMAT")) {
                                        m_targetWS.createWorksheetContext().getEditor().setText(text);
                                    } else {
                                        m_targetWS.createWorksheetContext().getEditor().setText(s);
                                    }
                                    
                                    // With the show-AST preference on, the result's SOURCE_AST
                                    // entry is shown in the source worksheet's result panel if it
                                    // is an antlr AST, a JPanel or a CommonTree; any other value,
                                    // or none, shows nothing.
                                    if (ConfigurationData.getInstance(Preferences.getPreferences()).getShowAST()) {
                                        Object ast = result.getAst("SOURCE_AST");
                                        if (ast instanceof AST) {
                                            m_sourceWS.createWorksheetContext().getCallback()
                                                .showResultPanel(new ASTResultPanel((AST)ast, id));
                                        } else if (ast instanceof JPanel){
                                            m_sourceWS.createWorksheetContext().getCallback()
                                            .showResultPanel(new ASTResultPanel((JPanel)ast, id));
                                        } else if (ast instanceof CommonTree){
                                            m_sourceWS.createWorksheetContext().getCallback()
                                            .showResultPanel(new ASTResultPanel((CommonTree)ast, id));
                                        }
                                    }   
                                    
                                    // The diff editor opens only after the target text has been
                                    // set, because openDiffEditor reads that text as its second
                                    // input.
                                    if(DIFF_EDITOR_CMD.equals(id)){
                                        //Compare input and output
                                        openDiffEditor(result, ctx);
                                    }
                                }
                            };

                            if (SwingUtilities.isEventDispatchThread()) {
                                translateRunnable.run();
                            } else {
                                SwingUtilities.invokeLater(translateRunnable);
                            }
                        }
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.WARNING, e.getLocalizedMessage());
                    } catch (ExecutionException e) {
                        LOGGER.log(Level.WARNING, e.getLocalizedMessage());
                    }
                }

            });
            RaptorTaskManager.getInstance().addTask(translateTask);

        } else if(id.equals(UTILS_CMD)){
            //Show the emulation package of the current parser
            final String emulation_package = TranslationAPI.getEmulationPackage(parserSetting.getParserString());
            final Runnable translateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (emulation_package != null) {
                        m_targetWS.createWorksheetContext().getEditor()
                            .setText(emulation_package);
                    } else {
                        // With no emulation package, the target editor gets the localized message
                        // after a double dash, which makes it an SQL line comment.
                        m_targetWS.createWorksheetContext().getEditor()
                            .setText("--"+SEMessages.getString("UtilsMissing"));
                    }
                }
            };

            if (SwingUtilities.isEventDispatchThread()) {
                translateRunnable.run();
            } else {
                SwingUtilities.invokeLater(translateRunnable);
            }
        }
        // Every command returns null, so no task wrapper is handed back to the worksheet.
        return null;
    }

    /**
     * Chooses the translation path from the schema details. With none, or with an empty label, it
     * uses the static translation preferences and the parser string; otherwise it uses the
     * repository with the migration persistence manager. Any Throwable is turned into an error
     * dialog queued on the event thread, and null is returned.
     */
    protected TranslateResultWithASTs translate(String source, SchemaDetails schemaDetails) {
        TranslateResultWithASTs translateResult = null;
        try {
            if (schemaDetails == null || schemaDetails.getLabel().equals("")) {
                TranslationPreferences translationPreferences = TranslationContext
                        .getStaticTranslationPreferences(null);
                translateResult = TranslationAPI.translate(source, parserSetting.getParserString(),
                        translationPreferences, true);
            } else {
                translateResult = RepoTranslationAPI.translate(source, schemaDetails, getPersistenceManager(),
                        parserSetting.getParserString());
            }
    
        } catch (Throwable th) {
            final String message = th.getLocalizedMessage();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.error(Ide.getMainWindow(), message, SEMessages.getString("CompareInitiator.1"), null);
                }
            });
        } 
        return translateResult;
    }

    /**
     * The schemaDetails argument is not used. A TranslationException is printed, and null is
     * returned when no fingerprint was produced.
     */
    protected String generateFingerprint(String source, SchemaDetails schemaDetails) {
        Fingerprint fingerprintResult = null;
        try {
            fingerprintResult = TranslationAPI.generateFingerprint(source, parserSetting.getParserString());      
        } catch (TranslationException e) {
            e.printStackTrace();
        }
        return fingerprintResult == null ? null : fingerprintResult.getFingerprint();
    }

    @Override
    public WorksheetAction getActionAt(int index) {
        return m_actions.get(index);
    }

    @Override
    public int getActionsCount() {
        return m_actions.size();
    }

    /**
     * This provider adds no result panels.
     */
    @Override
    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

    @Override
    public int getPanelCount() {
        return 0;
    }

    /**
     * Every action is reported as enabled whatever the context.
     */
    @Override
    public boolean checkActionEnabled(String cmd, WorksheetContext ctx) {
        return true;
    }

    private PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }
    
    /**
     * Opens a compare editor with the context editor's source text on one side and the target
     * editor's text on the other. It returns without opening anything if the result or its helper
     * is missing, if the target worksheet has no view, or if the target text is empty.
     */
    private void openDiffEditor(TranslateResultWithASTs result, WorksheetContext ctx){

        if ((result == null) || (result.getHelper() == null)) {
            return;
        }
        String title = "Oracle Diff";
        String file1String = null;
        if (m_targetWS.getViewWithoutDecoration() == null) {
            return;
        }
        file1String = ctx.getEditor().getText();
        
        String file2String = m_targetWS.createWorksheetContext().getEditor().getText();
        if(file2String==null || file2String.length()==0){
            return;
        }
        boolean ignoreWS = true;
        Object temp = null;
    
    // The editor reads its two texts, the whitespace flag, the null ancestor and the result's top
    // code block from the zebra context properties; the node is given fixed TSQL and PL/SQL
    // labels.
    URL url = URLFactory.newFileURL(title);
    Context context = Context.newIdeContext(new ZebraNode(url, "TSQL", "PL/SQL")); //$NON-NLS-1$
    context.setProperty("zebra.file1String", file1String);
    context.setProperty("zebra.file2String", file2String);
    context.setProperty("zebra.ignoreWS", ignoreWS); 
        context.setProperty("zebra.ancestorFile", temp);
    context.setProperty("zebra.algorithmEngine", result.getHelper().getCodeBlockManager().getTopBlock());
    OpenEditorOptions options = new OpenEditorOptions(context);
    options.setFlags(1);
    EditorManager.getEditorManager().openEditor(options);
    
}

}
