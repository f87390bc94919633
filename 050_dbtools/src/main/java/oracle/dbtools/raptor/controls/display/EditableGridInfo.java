package oracle.dbtools.raptor.controls.display;

import java.util.Collections;
import java.util.Map;

/**
 * What the update of an editable grid's cell is told about the grid it edits: the binds of the
 * grid's query.
 */
public class EditableGridInfo {
    private final Map<String, Object> _binds;

    public EditableGridInfo() {
        this(null);
    }

    public EditableGridInfo(Map<String, Object> binds) {
        _binds = binds != null ? binds : Collections.<String, Object>emptyMap();
    }

    public Map<String, Object> getBindMap() {
        return _binds;
    }
}
