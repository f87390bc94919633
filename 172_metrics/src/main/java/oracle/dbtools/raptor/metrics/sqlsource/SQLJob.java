/*
 * Job definition for SQL sources: it adds a text-processing flag and an observable list of
 * version-bounded queries to the generic job, and copies both into each SQLJobType it creates.
 * createTypeObject builds the type object under the given container and then initializes it.
 * Base-class settings are applied first, then the flag, then the queries, which are converted
 * through the job's source.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.AbstractJob;

public class SQLJob extends AbstractJob<SQLJobType, SQLSourceType, SQLOperationType, SQLLibrary>
{
    private final BooleanProperty textProcessingProperty = new SimpleBooleanProperty();
    private final ObservableList<Query> queries = FXCollections.observableArrayList();

    public boolean isTextProcessing()
    {
        return textProcessingProperty.get();
    }
    
    public void setTextProcessing(boolean textProcessing)
    {
        textProcessingProperty.set(textProcessing);
    }
    
    public BooleanProperty textProcessingProperty()
    {
        return textProcessingProperty;
    }
    
    public ObservableList<Query> getQueries()
    {
        return queries;
    }

    @Override
    public SQLJobType createTypeObject(ClassLoader loader, SQLSourceType container)
    {
        SQLJobType typeObject =  new SQLJobType(container);
        initializeTypeObject(loader, typeObject);
        return typeObject;
    }
    
    @Override
    protected void initializeTypeObject(ClassLoader loader, SQLJobType typeObject)
    {
        super.initializeTypeObject(loader, typeObject);
        typeObject.setTextProcessing(isTextProcessing());
        // The source is cast to SQLSource, and the query list is converted with the same class
        // loader used for the type object.
        typeObject.setObjectQueries(((SQLSource) getSource()).createObjectQueries(loader, queries));
    }
}
