/*
 * Shared grid context menu item that adds a Describe RDF Term entry to every menu it is offered.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.rdfgraph.sparql.SPARQLArb;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

public class DescribeTermSPARQL extends GridContextMenuItem {
    private IdeAction _actionGridCountRows;
    /**
     * Single shared instance, built when the class loads.
     */
    private static final DescribeTermSPARQL instance = new DescribeTermSPARQL();

    public static DescribeTermSPARQL getInstance() {
        return instance;
    }
    
    @Override
    protected boolean canShow(ContextMenu contextMenu) {
      // No check of the menu's context, so the entry appears in every grid menu.
      return true;
    }

    @Override
    protected void createAndShowMenu(ContextMenu menu) {
      // Placeholder item; it has no action attached
      menu.add(new JMenuItem(SPARQLArb.getString(SPARQLArb.DescribeTermSPARQL_DESCRIBE_RDF_TERM)));
    }
}
