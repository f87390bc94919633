package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.ide.model.DefaultContainer;

/**
 * The navigator's folder of one schema of a connection: its properties are the schema's
 * ({@code ConnectionName}, {@code CATALOG}, {@code SCHEMA}, ...).
 */
public class SchemaFolder extends DefaultContainer {
    private final DBSchemaInstance m_instance;
    private final String m_name;

    public SchemaFolder(URL url, DBSchemaInstance instance, String name) {
        super(url);
        m_instance = instance;
        m_name = name;
    }

    public DBSchemaInstance getSchemaInstance() {
        return m_instance;
    }

    public Object getProperty(String key) {
        return m_instance.getProperty(key);
    }

    public String getConnectionName() {
        return (String) getProperty("ConnectionName"); //$NON-NLS-1$
    }

    public String getObjectName() {
        return m_name;
    }

    /** The folders (Tables, Views, ...) its kind of connection's navigator definition gives. */
    @Override
    protected void openImpl() throws java.io.IOException {
        synchronized (_children) {
            _children.clear();
            _children.addAll(oracle.dbtools.raptor.navigator.db.xml.XmlFolder.getRootFolders(getURL(), m_instance));
        }
    }

    /** The schema its URL names. */
    @Override
    public String getShortLabel() {
        return oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getSchema(getURL());
    }
}
