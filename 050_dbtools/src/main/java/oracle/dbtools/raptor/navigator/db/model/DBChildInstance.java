package oracle.dbtools.raptor.navigator.db.model;

import java.util.Map;

/**
 * One object a navigator folder lists, by its properties ({@code NAME}, ...).
 */
public class DBChildInstance extends DBItemInstance {
    public DBChildInstance(Map<String, ?> properties) {
        super(properties);
    }
}
