/*
 * Describes a reusable SQL fragment that query text can refer to. It is given either inline, as a
 * list of version-ranged queries, or, when that list is empty, looked up in a named resource under
 * a query name.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.Library;

/**
 * SQL Source Library implementation
 */
public class SQLLibrary extends Library {
	private final ObservableList<Query> queries = FXCollections.observableArrayList();
	
	public ObservableList<Query> getQueries() {
		return queries;
	}
	
	private final StringProperty resourceProperty = new SimpleStringProperty(this, "resource");
	public String getResource() { return resourceProperty.get(); }
	public void setResource(String resource) { resourceProperty.set(resource); }
	public StringProperty resourceProperty() { return resourceProperty; }
	
	/**
	 * When this is null or empty, the library's own name is used as the query type to look up in
	 * the resource.
	 */
	private final StringProperty queryNameProperty = new SimpleStringProperty(this, "queryName");
	public String getQueryName() { return queryNameProperty.get(); }
	public void setQueryName(String queryName) { queryNameProperty.set(queryName); }
	public StringProperty queryNameProperty() { return queryNameProperty; }
}
