package oracle.dbtools.raptor.navigator.db.xml;

import java.util.Map;

import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

/** An object a navigator definition's folder lists, by the properties its query gives ({@code NAME}, ...). */
public abstract class AbstractItemInstance extends DBObjectInstance {
    protected AbstractItemInstance(Map<String, ?> properties) {
        super(properties);
    }
}
