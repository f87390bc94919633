package oracle.dbtools.raptor.navigator.impl;

import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.ide.model.DefaultElement;

/**
 * An element listed under a database object's node (a member of a package, a column, ...), by
 * its properties ({@code NAME}, where its code starts, {@code CODE_OFFSET}, and its length,
 * {@code CODE_LENGTH}, ...).
 */
public class ChildObjectElement extends DefaultElement {
    private final DBChildInstance m_instance;

    public ChildObjectElement(DBChildInstance instance) {
        m_instance = instance;
    }

    public Object getProperty(String key) {
        return m_instance.getProperty(key);
    }

    @Override
    public String getShortLabel() {
        return (String) getProperty("NAME"); //$NON-NLS-1$
    }
}
