package oracle.dbtools.raptor.metrics.generation;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Generation element that may have sub-elements (including conditional
 * elements) and whose output depends on some state.
 */
@DefaultProperty("elements")
public abstract class AbstractConditionalElement extends AbstractGenerationElement {

	/** The sub elements. */
	private final ObservableList<AbstractGenerationElement> elements = FXCollections.observableArrayList();

	/**
	 * Gets the elements.
	 * 
	 * @return the elements
	 */
	public ObservableList<AbstractGenerationElement> getElements() {
		return this.elements;
	}

	/**
	 * Checks if this element is selected.
	 * 
	 * @return {@code true}, if selected, {@code false} otherwise
	 */
	abstract boolean isSelected();

	/**
	 * {@inheritDoc}
	 */
	@Override
	void generate(StringBuilder builder) {
		// Every child gets this element's parameters just before it generates, so output follows
		// whatever parameters are set at that time.
		for (AbstractGenerationElement element : this.elements) {
			element.setParameters(this.parameters);
			element.generate(builder);
		}
	}
}
