/*
 * Provides code folding for a worksheet editor by acting as its own folding provider and building
 * a PlSqlFoldingModel. One BackgroundParser is created lazily on install or on model creation. It
 * is attached to the editor when the model is built and is shared with the popup menu, which reads
 * its output. Text inserts and removals each make the model reload from the changed offset.
 */
package oracle.dbtools.worksheet.folding;

import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.folding.PlSqlFoldingModel;
import oracle.dbtools.raptor.plsql.folding.PlSqlFoldingPlugin;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingMargin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.CodeFoldingProvider;

public class WorksheetFoldingPlugin extends AbstractCodeFoldingPlugin implements CodeFoldingProvider {   
   
    @Override
    @SuppressWarnings("deprecation")
    protected boolean isMarginEnabled() {
        return true;
    }
    /**
     * Shared by the model, the popup menu and deinstall; stays null until installImpl or
     * createModel first runs.
     */
    public BackgroundParser parser = null;
        
    @Override
    protected void deinstallImpl(BasicEditorPane editorPane) {
        // Detaches the parser from the pane before the base class tears down the margin and model.
        parser.deinstall(editorPane);
        super.deinstallImpl(editorPane);
    }

    @Override
    protected void installImpl(BasicEditorPane editorPane) {
        if (parser == null) {
            parser = new BackgroundParser();
        }
        super.installImpl(editorPane);
    }

    // This plugin acts as its own folding provider.
    @Override
    protected CodeFoldingProvider createProvider() {
       return this;
    }

    // Create model
    @SuppressWarnings("deprecation")
    public CodeFoldingModel createModel(BasicEditorPane editorPane) {
        // Checked again because createModel can be reached without this instance's installImpl
        // having run first.
        if (parser == null) {
            parser = new BackgroundParser();
        }
        PlSqlFoldingModel plSQLFoldingModel = new PlSqlFoldingModel((BasicDocument)editorPane.getDocument(), parser);
        // The parser is attached to the pane only after the model that holds it exists.
        parser.install(editorPane);
        return plSQLFoldingModel;
    }
    @SuppressWarnings("deprecation")
    public CodeFoldingMargin getCodeFoldingMargin() {
        return getMargin();
    }
    @Override
    public void insertUpdate(CodeFoldingModel plSqlFoldingModel, int offset, int length) {
        ((PlSqlFoldingModel)plSqlFoldingModel).reload(offset,length);
    }

    @Override
    public void removeUpdate(CodeFoldingModel plSqlFoldingModel, int offset, int length) {
        ((PlSqlFoldingModel)plSqlFoldingModel).reload(offset,-length);

    }

    @Override
    public JPopupMenu getPopupMenu() {
        // The menu is built from the current model and the parser's latest output.
        return PlSqlFoldingPlugin.generateMenu(((PlSqlFoldingModel)getModel()),parser.output);
    }
}
