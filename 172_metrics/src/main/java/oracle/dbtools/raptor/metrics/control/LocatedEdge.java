package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * An edge between located vertices in a graph.
 *
 * @param <T>  the type of data associated with the edge.
 * @param <V>  the type of vertex at the ends of the edge.
 * @param <E>  the type of this edge.
 */
public class LocatedEdge<T, V extends LocatedVertex<T, V, E>, E extends LocatedEdge<T, V, E>> extends Edge<T, V, E> {

	/**
	 * Constructs a new edge.
	 *
	 * @param source  the source vertex.
	 * @param target  the target vertex.
	 */
	public LocatedEdge(V source, V target) {
		super(source, target);
	}

	/**
	 * Style class applied to this edge when drawn; may be null.
	 */
	public String getStyleClass() {
		return styleClassProperty.get();
	}

	public void setStyleClass(String styleClass) {
		styleClassProperty.set(styleClass);
	}

	public StringProperty styleClassProperty() {
		return styleClassProperty;
	}


// Private Area ---------------------------------------------------------------

	private final StringProperty styleClassProperty = new SimpleStringProperty(this, "styleClass") {
		@Override
		protected void invalidated() {
			notifyChanges();
		}
	};

}
