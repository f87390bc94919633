package oracle.dbtools.migration.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.worksheet.commands.autotrace.AbstractPanel;

import org.antlr.runtime.tree.CommonTree;

import antlr.collections.AST;

/** A result panel of the scratch editor showing a translation's syntax tree (or a panel that shows it). */
public class ASTResultPanel extends AbstractPanel {
    public ASTResultPanel(AST ast, String id) {
        this(new JScrollPane(new JTree(node(ast))), id);
    }

    public ASTResultPanel(CommonTree ast, String id) {
        this(new JScrollPane(new JTree(node(ast))), id);
    }

    public ASTResultPanel(JPanel panel, String id) {
        this(new JScrollPane(panel), id);
    }

    private ASTResultPanel(JScrollPane content, String id) {
        super(id, "AST"); //$NON-NLS-1$
        add(content, BorderLayout.CENTER);
    }

    /** The tree of an ANTLR 2 syntax tree: a node's text, its children (first child, then siblings). */
    private static DefaultMutableTreeNode node(AST ast) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ast.getText());
        for (AST child = ast.getFirstChild(); child != null; child = child.getNextSibling()) {
            node.add(node(child));
        }
        return node;
    }

    /** The tree of an ANTLR 3 syntax tree. */
    private static DefaultMutableTreeNode node(CommonTree ast) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ast.getText());
        for (int i = 0; i < ast.getChildCount(); i++) {
            node.add(node((CommonTree) ast.getChild(i)));
        }
        return node;
    }
}
