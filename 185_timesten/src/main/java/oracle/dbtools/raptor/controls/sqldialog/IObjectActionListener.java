package oracle.dbtools.raptor.controls.sqldialog;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * Hears that an action on a database object has run: the views showing the object reload it, its
 * parent, or drop it. The first argument names the object's connection.
 */
public interface IObjectActionListener {
    void reload(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options, DBObject dbObject);

    void reloadParent(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options,
                      DBObject dbObject);

    void notify(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options, DBObject dbObject);

    void removedFromParent(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options,
                           DBObject dbObject);
}
