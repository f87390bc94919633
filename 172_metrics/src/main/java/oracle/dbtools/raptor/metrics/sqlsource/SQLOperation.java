/*
 * Turns a configured SQL operation's version-ranged queries into an operation type. The type is
 * built and given base initialization, then the owning SQLSource expands library references into a
 * per-version query set.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.AbstractOperation;
import oracle.dbtools.raptor.query.ObjectQueries;

/**
 * SQL Source Operation implementation
 */
public class SQLOperation extends AbstractOperation<SQLOperationType, SQLSourceType, SQLJobType, SQLLibrary> {
	private final ObservableList<Query> queries = FXCollections.observableArrayList();
	
	public ObservableList<Query> getQueries() {
		return queries;
	}
	
	@Override
	public SQLOperationType createTypeObject(ClassLoader loader, SQLSourceType sourceType) {
	    SQLOperationType type = new SQLOperationType(sourceType);
	    initializeTypeObject(loader, type);
	    return type;
	}
	
	@Override
	protected void initializeTypeObject(ClassLoader loader, SQLOperationType type) {
		super.initializeTypeObject(loader, type);
		// The cast assumes the operation was loaded under a SQLSource, which holds the library
		// boundaries needed to split queries by version.
		SQLSource source = (SQLSource) getSource();
		ObjectQueries queries = source.createObjectQueries(loader, this.queries);
		type.setObjectQueries(queries);
	}
}
