package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.util.Collections;

import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.db.model.DBObjectTypeNode;

/**
 * The navigator's node of one database object ({@code sqldev.nav:/CONN/CATALOG/SCHEMA/TYPE/NAME}).
 */
public class ObjectNode extends DBObjectTypeNode implements DatabaseNode {
    private DBObjectInstance m_instance;

    public ObjectNode() {
    }

    public ObjectNode(URL url) {
        super(url);
    }

    public String getConnectionName() {
        return DBURLFormatHelper.getConnectionName(getURL());
    }

    public String getObjectName() {
        return DBURLFormatHelper.getName(getURL());
    }

    public String getSchemaName() {
        return DBURLFormatHelper.getSchema(getURL());
    }

    public String getObjectType() {
        return DBURLFormatHelper.getBaseType(getURL());
    }

    public Object getProperty(String key) {
        switch (key) {
            case "ConnectionName":
                return getConnectionName();
            case "SCHEMA":
                return DBURLFormatHelper.getSchema(getURL());
            case "TYPE":
                return getObjectType();
            case "NAME":
                return getObjectName();
            default:
                return m_instance == null ? null : m_instance.getProperty(key);
        }
    }

    /** The name of the object set (its NAME), else the URL's. */
    @Override
    public String getShortLabel() {
        Object name = m_instance == null ? null : m_instance.getProperty("NAME"); //$NON-NLS-1$
        return name != null ? name.toString() : DBURLFormatHelper.getName(getURL());
    }

    /** The object the node stands for: the one set, else one by its name. */
    public DBObjectInstance getNodeInstance() {
        return m_instance != null ? m_instance : new DBObjectInstance(Collections.singletonMap("NAME", getShortLabel()));
    }

    /** The object the node stands for, with the properties its viewer reads. */
    public void setNodeInstance(DBObjectInstance instance) {
        m_instance = instance;
    }

    @Override
    public String getLongLabel() {
        return DBURLFormatHelper.getSchema(getURL()) + "." + getShortLabel();
    }
}
