/*
 * Holds a column's label and its horizontal alignment, which `Element` subclasses use to describe
 * their attribute columns.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.geometry.HPos;

class MetaAttribute {
	MetaAttribute(String label, HPos alignment) {
		this.label = label;
		this.alignment = alignment;
	}
	
	String getLabel() {
		return label;
	}
	
	HPos getAlignment() {
		return alignment;
	}
	
	private final String label;
	private final HPos alignment;
}
