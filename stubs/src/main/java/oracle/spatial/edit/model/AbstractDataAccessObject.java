/* Stand-in for the maker's map viewer library (not served by any registry): reads a data
   source's features. */
package oracle.spatial.edit.model;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeSupport;
import java.util.Vector;
import java.util.concurrent.Callable;

import oracle.maps.geoobject.AbstractFeature;
import oracle.maps.geoobject.WorkSpace;

public abstract class AbstractDataAccessObject {
    protected AbstractDataSource dataSource;

    public AbstractDataAccessObject(AbstractDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Adds the features of the table (in bounds, at most maxFeatures) to features. */
    public abstract int loadDataInto(Vector<AbstractFeature> features, Callable callback,
            PropertyChangeSupport propertySupport, Rectangle2D bounds, WorkSpace workspace, String geomColumn,
            String tableName, String owner, String whereClause, long maxFeatures, boolean reset)
            throws Exception, MDSException;
}
