/*
 * Wraps one completion entry's text, which serves both as the display text and as the name used
 * for prefix matching; it has no icon.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import javax.swing.Icon;

import oracle.javatools.editor.insight.ListDataItem;

public class  SPARQLListDataItem extends ListDataItem {
	String name;
	public SPARQLListDataItem(String name) {
		this.name = name;
	}
	
	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getDisplayText() {
		return name;
	}

	public String getName() {
		return name;
	}

}
