package oracle.dbtools.raptor.controls.grid.contextmenu;

import javax.swing.JMenuItem;

import oracle.ide.controller.ContextMenu;

/**
 * An item of a grid's column header menu; it also gives its menu items for the submenu that
 * gathers them in the grid's own menu (opened from the keyboard).
 */
public abstract class GridHeaderContextMenuItem extends GridContextMenuItem {
    /** The items this entry adds to a menu. */
    public abstract JMenuItem[] getJMenuItems(ContextMenu menu);
}
