package oracle.dbtools.raptor.navigator.db;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.DefaultContainer;

/**
 * A navigator node of one named connection: its URL ({@code sqldev.nav:/NAME/}) names the
 * connection.
 */
public class DatabaseConnection extends DefaultContainer implements IConnectionNode {
    protected DatabaseConnection(URL url) {
        super(url);
    }

    @Override
    public String getQualifiedConnectionName() {
        return DBURLFormatHelper.getConnectionName(getURL());
    }

    @Override
    public String getShortLabel() {
        return getQualifiedConnectionName();
    }

    @Override
    public String getLongLabel() {
        return getQualifiedConnectionName();
    }
}
