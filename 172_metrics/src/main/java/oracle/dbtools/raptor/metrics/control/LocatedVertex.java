package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A vertex in a graph with location information.
 * 
 * @param <T>  the type of data associated with the vertex.
 * @param <V>  the type of this vertex.
 * @param <E>  the type of edge between vertices.
 */
public class LocatedVertex<T, V extends LocatedVertex<T, V, E>, E extends LocatedEdge<T, V, E>> extends Vertex<T, V, E> {

	/**
	 * Text shown for this vertex.
	 */
	public String getLabel() {
		return labelProperty.get();
	}

	public void setLabel(String label) {
		labelProperty.set(label);
	}

	public StringProperty labelProperty() {
		return labelProperty;
	}

	public String getStyleClass() {
		return styleClassProperty.get();
	}

	public void setStyleClass(String styleClass) {
		styleClassProperty.set(styleClass);
	}

	public StringProperty styleClassProperty() {
		return styleClassProperty;
	}

	/**
	 * Plain fields, not properties: setting x or y sends no change notification, unlike the label
	 * and style class.
	 */
	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

// Private Area ---------------------------------------------------------------

	private final StringProperty labelProperty = new SimpleStringProperty(this, "label") {
		// Label and style class changes are reported through notifyChanges.
		@Override
		protected void invalidated() {
			notifyChanges();
		}
	};
	private final StringProperty styleClassProperty = new SimpleStringProperty(this, "styleClass") {
		@Override
		protected void invalidated() {
			notifyChanges();
		}
	};
	private double x;
	private double y;

}
