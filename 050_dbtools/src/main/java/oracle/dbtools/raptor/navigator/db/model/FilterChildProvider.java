package oracle.dbtools.raptor.navigator.db.model;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.model.AbortException;

/**
 * Lists the children of one kind (a child type of an object's definition, by its name) of a
 * navigator object node, where a query of the definition doesn't.
 */
public interface FilterChildProvider {
    List<DBChildInstance> listChildren(DatabaseNode node, String moduleName) throws AbortException, SQLException;
}
