/*
 * Folds a PL/SQL editor's text and builds the margin's menu, using the node's background parser.
 * The plugin is its own provider: createModel wraps the pane's document and the node's parser in a
 * PlSqlFoldingModel, and each insert or removal is passed on to that model as a signed length.
 * getPopupMenu turns the model's regions into menu items, and choosing one centres the caret of
 * the editor pane that showed the menu.
 */
package oracle.dbtools.raptor.plsql.folding;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.CodeFoldingProvider;

/**
 * The folding of a PL/SQL editor, over its node's background parser; the margin's menu goes to the
 * text's statements and blocks.
 */
public class PlSqlFoldingPlugin extends AbstractCodeFoldingPlugin implements CodeFoldingProvider {
    private final PlSqlNode m_node;
    private BasicEditorPane m_pane;

    public PlSqlFoldingPlugin(PlSqlNode node) {
        m_node = node;
    }

    @Override
    protected void installImpl(BasicEditorPane pane) {
        m_pane = pane;
        super.installImpl(pane);
    }

    @Override
    protected CodeFoldingProvider createProvider() {
        return this;
    }

    public CodeFoldingModel createModel(BasicEditorPane pane) {
        return new PlSqlFoldingModel((BasicDocument) pane.getDocument(), m_node.getParser());
    }

    public void insertUpdate(CodeFoldingModel model, int offset, int length) {
        ((PlSqlFoldingModel) model).reload(offset, length);
    }

    /**
     * A removal is passed as a negative length, so the model keeps the net change: inserting 5
     * characters and then removing 3 leaves +2.
     */
    public void removeUpdate(CodeFoldingModel model, int offset, int length) {
        ((PlSqlFoldingModel) model).reload(offset, -length);
    }

    @Override
    public JPopupMenu getPopupMenu() {
        // The menu reflects the parser's last output, so it is null until something has been
        // parsed.
        return generateMenu((PlSqlFoldingModel) getModel(), m_node.getParser().output);
    }

    /**
     * A menu of the statements and blocks of the parse (its first words); choosing one puts the
     * caret there. Null when nothing was parsed.
     */
    public static JPopupMenu generateMenu(PlSqlFoldingModel model, LazyNode output) {
        if (model == null || output == null) {
            return null;
        }
        JPopupMenu menu = new JPopupMenu();
        List<int[]> regions = model.getRegions();
        for (int[] r : regions) {
            String text;
            try {
                // The label is at most the first 40 characters, with each run of whitespace made
                // one space. A region from 10 to 25 reads 15 characters, and a multi-line
                // statement fits on one item.
                text = model.getDocument().getText(r[0], Math.min(40, r[1] - r[0])).replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (javax.swing.text.BadLocationException e) {
                // The text changed since the parse, so this region is left out rather than shown
                // wrongly.
                continue;
            }
            JMenuItem item = new JMenuItem(text);
            // Each item keeps its own region's start, so every listener jumps to its own
            // statement.
            int offset = r[0];
            item.addActionListener(e -> {
                javax.swing.JPopupMenu p = (javax.swing.JPopupMenu) item.getParent();
                if (p.getInvoker() != null) {
                    // Nothing moves unless the menu's invoker sits inside a scroll pane whose view
                    // is an editor pane.
                    BasicEditorPane pane = javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, p.getInvoker()) == null
                        ? null : findPane(p.getInvoker());
                    if (pane != null) {
                        pane.setCaretPositionCenter(offset);
                    }
                }
            });
            menu.add(item);
        }
        // Null instead of an empty menu when no region's text could be read.
        return menu.getComponentCount() == 0 ? null : menu;
    }

    private static BasicEditorPane findPane(java.awt.Component invoker) {
        javax.swing.JScrollPane sp = (javax.swing.JScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, invoker);
        return sp != null && sp.getViewport().getView() instanceof BasicEditorPane ? (BasicEditorPane) sp.getViewport().getView() : null;
    }
}
