/*
 * Loads a connection node's children in the background: getLoadingTask returns a query task that
 * gets the connection's model factory from getObjectFactory and lists catalogs if the factory
 * supports them, else schemas. Before listing, fillInInitialProperties can adjust the list item.
 * The task then builds one folder per child, each with a sqldev.nav URL. Subclasses can override
 * both hooks. Failures, including an interrupted read, reach the task runner as a TaskException.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Element;

/**
 * The row of a connection node (an AbstractConnectionNode): its children, read in the background
 * through the connection's object factory, are the database's catalogs where it has them, else its
 * schemas. Each catalog or schema list first takes the properties the subclass fills in.
 */
public class DatabaseTreeNode extends AsynchronousNavigatorTreeNode {
    public DatabaseTreeNode() {
    }

    /** Sets the properties the listed catalogs or schemas take (none here). */
    protected void fillInInitialProperties(DBItemInstance instance) {
    }

    /**
     * An IOException from getConnection goes to the caller; the loading task wraps it in a
     * TaskException.
     */
    protected ObjectFactory getObjectFactory(AbstractConnectionNode connection) throws IOException {
        return ObjectFactory.getFactory(connection.getQualifiedConnectionName(), connection.getConnection());
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        // The cast needs the row's element to be an AbstractConnectionNode; any other element
        // throws ClassCastException when the task is requested.
        final AbstractConnectionNode connection = (AbstractConnectionNode) getElement();
        final String name = connection.getQualifiedConnectionName();
        return new NavigatorQueryTask(getTaskName(connection), name, true) {
            @Override
            protected Collection<Element> doWorkImpl() throws TaskException {
                List<Element> elements = new ArrayList<Element>();
                try {
                    ObjectFactory factory = getObjectFactory(connection);
                    if (factory.isSupportsCatalog()) {
                        DBCatalogsInstance catalogs = factory.getCatalogsInstance();
                        // This must run before listChildren, because each listed catalog copies
                        // this item's properties at that moment.
                        fillInInitialProperties(catalogs);
                        for (DBChildInstance c : catalogs.listChildren()) {
                            checkStatus("catalogs"); //$NON-NLS-1$
                            // A catalog URL carries only the connection and catalog; schema and
                            // type stay null.
                            elements.add(new CatalogFolder(DBURLFormatHelper.getURL("sqldev.nav", name, (String) c.getProperty("CATALOG"), null, null))); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    } else {
                        // The catalog is null here, since this branch serves databases that group
                        // no schemas in catalogs.
                        DBSchemasInstance schemas = factory.getSchemasInstance(null);
                        fillInInitialProperties(schemas);
                        for (DBSchemaInstance s : schemas.listChildren()) {
                            checkStatus("schemas"); //$NON-NLS-1$
                            String schema = (String) s.getProperty("SCHEMA"); //$NON-NLS-1$
                            URL url = DBURLFormatHelper.getURL("sqldev.nav", name, null, schema, null); //$NON-NLS-1$
                            // The folder gets the schema instance itself as well as its URL and
                            // name.
                            elements.add(new SchemaFolder(url, s, schema));
                        }
                    }
                } catch (IOException | SQLException | AbortException e) {
                    // This also wraps the AbortException thrown when the loading thread is
                    // interrupted mid-read.
                    throw new TaskException(e);
                }
                // The list is empty when the database reports no catalogs or schemas.
                return elements;
            }
        };
    }
}
