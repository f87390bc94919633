package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The migration navigator's node of a converted model: the captured model in the target database's form. Its objects are rows of the repository, read
 * through the repository's connection, which the node does not own (closing the node leaves it
 * open).
 */
public class ConvertedConnectionNode extends MigrationConnectionNode {
    public ConvertedConnectionNode(String label, String name, MdConnection connection) {
        super(label, name, connection);
    }

    @Override
    public Icon getIcon() {
        return MigrationAddinArb.getIcon("MIGRATION_CONVERT_ICON"); //$NON-NLS-1$
    }

    /** The repository's user; none while the repository is not open (the wizard opens it again while the tree shows). */
    @Override
    public String getSchemaName() {
        try {
            return openConnectionImpl().getMetaData().getUserName();
        } catch (SQLException | IOException e) {
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public String getConnType() {
        return "MIGREPOC"; //$NON-NLS-1$
    }

    @Override
    protected Connection openConnectionImpl() throws IOException {
        PersistenceManager pm = MigrationAddin.getPersistenceManager();
        if (pm == null) {
            throw new IOException("The migration repository is not open"); //$NON-NLS-1$
        }
        return pm.getConn();
    }

    @Override
    protected boolean closeConnectionImpl() {
        return true;
    }
}
