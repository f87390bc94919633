package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.List;
import java.util.Map;

/**
 * Loads the nodes of one type from the database.
 */
public interface GraphEngineNodeGenerator extends GraphEngineGenerator {
    public List<GraphEngineObject> generate(Map<String, Object> parameters);
}
