package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.util.Collections;

import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Node;

/**
 * The navigator's node of one database object ({@code sqldev.nav:/CONN/CATALOG/SCHEMA/TYPE/NAME}).
 */
public class ObjectNode extends Node implements DatabaseNode {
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
                return null;
        }
    }

    @Override
    public String getShortLabel() {
        return DBURLFormatHelper.getName(getURL());
    }

    /** The object the node stands for, by its name. */
    public DBObjectInstance getNodeInstance() {
        return new DBObjectInstance(Collections.singletonMap("NAME", getShortLabel()));
    }

    @Override
    public String getLongLabel() {
        return DBURLFormatHelper.getSchema(getURL()) + "." + getShortLabel();
    }
}
