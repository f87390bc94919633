package oracle.dbtools.raptor.navigator.db;

import oracle.ide.model.DefaultContainer;

/**
 * The node under which the database navigator lists the connections of one kind of database that
 * is not reached over JDBC.
 */
public abstract class DatabaseTypeRoot extends DefaultContainer {
}
