/*
 * Tree cell renderer that gives each R2RML node an icon chosen by its class. The default renderer
 * first sets the text, colours and standard icon, then a run of instanceof tests replaces the icon
 * for the known node classes. Nodes that match none of them keep the standard leaf, open or closed
 * icon.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.treeview;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.dbtools.rdfgraph.r2rml.language.ColumnNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.GraphMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.JoinConditionNode;
import oracle.dbtools.rdfgraph.r2rml.language.LanguageTagNode;
import oracle.dbtools.rdfgraph.r2rml.language.LogicalTableNode;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateMap;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLRootNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.RDFSClassNode;
import oracle.dbtools.rdfgraph.r2rml.language.SubjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.SubjectTemplateNode;
import oracle.dbtools.rdfgraph.r2rml.language.TableNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.TermTypeNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.javatools.icons.OracleIcons;

public class R2RMLTreeCellRenderer extends DefaultTreeCellRenderer {

    public R2RMLTreeCellRenderer() {
        super();
    }


    @Override
    public Component getTreeCellRendererComponent(JTree jTree, Object object, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call comes first because it resets the label for this cell; setting the
        // icon before it would be overwritten.
        super.getTreeCellRendererComponent(jTree, object, selected, expanded, leaf, row, hasFocus);
        // Every value in the tree must be an R2RMLNode, or this cast throws ClassCastException.
        R2RMLNode prNode = (R2RMLNode) object;

        // The tests are separate ifs with no else, so a node that is an instance of more than one
        // listed class ends with the icon of the last test it passes.
        if (prNode instanceof SubjectMapNode) {
        	setIcon(OracleIcons.getIcon("actor.png"));
        }
        if (prNode instanceof LogicalTableNode) {
        	setIcon(OracleIcons.getIcon("table.png"));
        }
        if (prNode instanceof TableNameNode) {
            setIcon(OracleIcons.getIcon("attribute.png"));
        }
        // Table names, string values, column names and subject templates all share the attribute
        // icon, marking them as value-bearing nodes.
        if (prNode instanceof R2RMLStringNode) {
            setIcon(OracleIcons.getIcon("attribute.png"));
        }
        if (prNode instanceof ColumnNameNode) {
            setIcon(OracleIcons.getIcon("attribute.png"));
        }
        if (prNode instanceof SubjectTemplateNode) {
            setIcon(OracleIcons.getIcon("attribute.png"));
        }
        if (prNode instanceof TriplesMapNode) {
        	setIcon(OracleIcons.getIcon("accessors.png"));
        }
        if (prNode instanceof PredicateObjectMap) {
            setIcon(OracleIcons.getIcon("association11D.png"));
        }
        if (prNode instanceof ObjectMapNode) {
            setIcon(OracleIcons.getIcon("default_activity.png"));
        }
        if (prNode instanceof GraphMapNode) {
            setIcon(OracleIcons.getIcon("default_activity.png"));
        }
        if (prNode instanceof R2RMLRootNode) {
            setIcon(OracleIcons.getIcon("tree.png"));
        }
        if (prNode instanceof JoinConditionNode) {
            setIcon(OracleIcons.getIcon("join_object.png"));
        }
        if (prNode instanceof TermTypeNode) {
            setIcon(OracleIcons.getIcon("class.png"));
        }
        if (prNode instanceof RDFSClassNode) {
            setIcon(OracleIcons.getIcon("class.png"));
        }
        if (prNode instanceof PredicateMap){
            setIcon(OracleIcons.getIcon("dependency.png"));
        }
		if(prNode instanceof LanguageTagNode){
			setIcon(OracleIcons.getIcon("at_rule.png"));
		}
        // The same renderer object is returned for every cell, so each call must set the icon
        // again from scratch.
        return this;
    }
}
