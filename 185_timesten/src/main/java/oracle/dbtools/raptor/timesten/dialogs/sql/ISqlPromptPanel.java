package oracle.dbtools.raptor.timesten.dialogs.sql;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * A dialog panel that builds a SQL statement from its prompts: the SQL (with #n# for the n-th
 * prompt and #KEY# for the object's dictionary entries), the prompt fields, their values, the
 * dictionary and the object it acts on.
 */
public interface ISqlPromptPanel {
    String getSql();

    /** Whether the prompts hold valid values (the dialog runs nothing until they do). */
    boolean validateValues();

    Map<String, Object> getDictionary();

    List<JComponent> getTextValues();

    List<String> getValues();

    DBObject getDbObject();
}
