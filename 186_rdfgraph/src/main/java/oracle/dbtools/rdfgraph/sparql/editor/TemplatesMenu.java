/*
 * Creates a ComboMenuBar around the given menu, adding no behavior of its own.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import javax.swing.JMenu;

import oracle.dbtools.rdfgraph.ui.ComboMenu.ComboMenuBar;

public class TemplatesMenu extends ComboMenuBar {
	public TemplatesMenu(JMenu combobox) {
		super(combobox);
	}
}
