package oracle.dbtools.raptor.data.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The mapping of an import's source columns to the target's columns, shared by the pages of the
 * import wizards; a wizard clears it when it starts.
 */
public class ColumnMapMediator {
    private static ColumnMapMediator INSTANCE;
    private final Map<String, String> _map = new HashMap<String, String>();

    public static synchronized ColumnMapMediator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ColumnMapMediator();
        }
        return INSTANCE;
    }

    public void clearMap() {
        _map.clear();
    }
}
