package oracle.dbtools.raptor.navigator.db.xml;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

/**
 * A child a provider lists for a navigator object: it starts with the properties of its
 * connection's items (the factory's), the provider sets its own ({@code NAME}, ...).
 */
public abstract class AbstractChildInstance extends DBChildInstance {
    protected AbstractChildInstance(ObjectFactory factory) {
        super(connectionProperties(factory.createNodeInstance(null)));
    }

    private static Map<String, Object> connectionProperties(DBObjectInstance item) {
        Map<String, Object> p = new HashMap<String, Object>();
        for (String key : item.getPropertyKeys()) {
            p.put(key, item.getProperty(key));
        }
        return p;
    }
}
