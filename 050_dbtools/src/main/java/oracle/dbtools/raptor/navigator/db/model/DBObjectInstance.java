package oracle.dbtools.raptor.navigator.db.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.ObjectFactory;

/**
 * One database object of the navigator, by its properties ({@code NAME}, ...), with the objects
 * under it by type (a REST module's templates, a template's handlers).
 */
public class DBObjectInstance extends DBChildInstance {
    public DBObjectInstance(Map<String, ?> properties) {
        super(properties);
    }

    /** The objects of the type under this one: the navigator here loads none. */
    public List<DBObjectInstance> listChildren(String type) {
        return new ArrayList<DBObjectInstance>();
    }

    /** The model factory of the object's connection ({@code ConnectionName}), or null where it can't be opened. */
    public ObjectFactory getObjectFactory() {
        try {
            return ObjectFactory.getFactory((String) getProperty("ConnectionName"), getItemConnection()); //$NON-NLS-1$
        } catch (SQLException e) {
            return null;
        }
    }
}
