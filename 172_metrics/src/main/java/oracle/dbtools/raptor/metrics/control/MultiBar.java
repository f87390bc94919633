/*
 * Draws a row of adjacent rectangles inside a one-pixel margin, one per element in the observable
 * list, each as wide as its value times the inner width. Adding or removing elements, or changing
 * any element's value, requests a layout; layoutChildren then grows or trims the rectangle
 * children to match the list and sizes them left to right.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.Arrays;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

public class MultiBar extends Region {

	public MultiBar() {
		getStyleClass().setAll("multibar");
		// Values are watched per element so that a value change alone lays the bar out again;
		// listeners are detached from removed elements.
		elements.addListener((ListChangeListener.Change<? extends MultiBarElement> change) -> {
			while (change.next()) {
				for (MultiBarElement element : change.getAddedSubList()) {
					element.valueProperty().addListener(elementValueListener);
				}
				for (MultiBarElement element : change.getRemoved()) {
					element.valueProperty().removeListener(elementValueListener);
				}
			}
			requestLayout();
		});
	}

	public ObservableList<MultiBarElement> getElements() {
		return elements;
	}

	@Override
	protected void layoutChildren() {

		ObservableList<Node> children = getChildren();

		int numElements = elements.size();
		int numChildren = children.size();

		if (numChildren > numElements) {
			for (int i = numElements; i < numChildren; ++i) {
				// Removing at index numElements each pass trims the tail, since later children
				// shift down.
				children.remove(numElements);
			}
		} else if (numChildren < numElements) {
			for (int i = numChildren; i < numElements; ++i) {
				Rectangle rect = new Rectangle();
				rect.getStyleClass().add("multibar-element");
				// The style classes set here are brought up to date for every rectangle during
				// each layout below.
				String styleClass = elements.get(i).getStyleClass();
				if (styleClass != null) {
					rect.getStyleClass().add(styleClass);
				}
				children.add(rect);
			}
		}

		double regionHeight = getHeight();
		double regionWidth = getWidth();

		double x = 1.0;

		for (int i = 0; i < numElements; ++i) {

			MultiBarElement element = elements.get(i);
			Rectangle rect = (Rectangle) children.get(i);

			String elementStyleClass = element.getStyleClass();
			List<String> styleClasses = (elementStyleClass != null)
				? Arrays.asList("multibar-element", elementStyleClass)
				: Arrays.asList("multibar-element");
			if (!rect.getStyleClass().equals(styleClasses)) {
				rect.getStyleClass().setAll(styleClasses);
			}

			// Values are fractions: with width 102 and values 0.25 and 0.5, the rectangles start
			// at x 1 and 26 with widths 25 and 50. Values are not clamped here.
			double rectWidth = element.getValue() * (regionWidth - 2);
			rect.setX(x);
			rect.setY(1.0);
			rect.setWidth(rectWidth);
			rect.setHeight(regionHeight - 2);

			x += rectWidth;

		}

	}

// Private Area ---------------------------------------------------------------

	private final ObservableList<MultiBarElement> elements = 
		FXCollections.observableArrayList();
	private final ChangeListener<Number> elementValueListener = 
		(observable, oldValue, newValue) -> requestLayout();

}
