/*
 * Base for elements that own an ordered list of child elements; @DefaultProperty lets FXML put
 * undeclared children straight into that list.
 */
package oracle.dbtools.raptor.metrics.generation;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

@DefaultProperty("elements")
public abstract class AbstractContainerElement extends AbstractGenerationElement
{
	private final ObservableList<AbstractGenerationElement> elements = FXCollections.observableArrayList();

	public ObservableList<AbstractGenerationElement> getElements() 
	{
		return elements;
	}
}
