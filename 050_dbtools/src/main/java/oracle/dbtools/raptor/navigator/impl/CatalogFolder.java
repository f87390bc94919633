package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.DefaultContainer;

/**
 * The navigator's folder of one catalog of a connection ({@code sqldev.nav:/CONN/CATALOG/}), where
 * the database groups its schemas in catalogs.
 */
public class CatalogFolder extends DefaultContainer {
    public CatalogFolder(URL url) {
        super(url);
    }

    /** The folder's connection ({@code ConnectionName}) or catalog ({@code CATALOG}), else null. */
    public Object getProperty(String key) {
        if ("ConnectionName".equals(key)) { //$NON-NLS-1$
            return DBURLFormatHelper.getConnectionName(getURL());
        }
        return "CATALOG".equals(key) ? DBURLFormatHelper.getCatalog(getURL()) : null; //$NON-NLS-1$
    }

    @Override
    public String getShortLabel() {
        return DBURLFormatHelper.getCatalog(getURL());
    }
}
