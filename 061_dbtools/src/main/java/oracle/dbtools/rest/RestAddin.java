/*
 * Add-in whose initialize registers the RestGrid singleton with ResultSetTable as a context-menu
 * contributor, making REST grid menu actions available on result-set grids.
 */
package oracle.dbtools.rest;

import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.rest2.grid.contextmenu.RestGrid;
import oracle.ide.Addin;

/**
 * SQL Developer rest Addin.
 */
public final class RestAddin implements Addin {

    final static Logger LOGGER = Logger.getLogger(RestAddin.class.getName());

    public void initialize() {
        ResultSetTable.addGridContextMenu(RestGrid.getInstance());
    }
}
