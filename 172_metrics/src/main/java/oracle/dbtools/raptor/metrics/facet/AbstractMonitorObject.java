/*
 * Base for facets counted as monitors, so each node holds at most one. The node type is left to
 * subclasses, and the data-object hook returns null unless it is overridden.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;

public abstract class AbstractMonitorObject extends AbstractFacetObject {

   @Override
   protected Class<? extends AbstractContextObject> getBindAsClass() {
      return AbstractMonitorObject.class;
   }

   @Override
   protected int getBindCardinality() {
      return 1;
   }

   protected List<DataObject> getDataObjects(Context ctx) { return null; }
   
}
