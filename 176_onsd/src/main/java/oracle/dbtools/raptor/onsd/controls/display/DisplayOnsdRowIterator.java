/*
 * Variant of the ONSD grid display that reads rows through OnsdQueryFactory's table row iterator,
 * with explicit iterator options, instead of the plain table iterator. It also turns off the
 * grid's filter field once the base class has built the grid.
 */
package oracle.dbtools.raptor.onsd.controls.display;

import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.onsd.iterator.OnsdQueryFactory;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.kv.Consistency;
import oracle.kv.Direction;
import oracle.kv.table.TableIteratorOptions;

public class DisplayOnsdRowIterator extends DisplayOnsdIterator {

    @Override
    protected IRowIterator getIterator() {
        // Resolves the table and connection names from the view's node, with the same cast
        // assumptions as the base class.
        OnsdObject onsdObject = (OnsdObject) ((ViewerNode) getView().getContext().getNode()).getDBObject().getNode();
        String name = onsdObject.getName();
        String connName = onsdObject.getConnectionName();
        
        // Asks for no required consistency and unordered rows.
        Consistency consistency = Consistency.NONE_REQUIRED;
        Direction direction = Direction.UNORDERED;
        TableIteratorOptions options = new TableIteratorOptions(direction, consistency, 0L, null);
        
        return OnsdQueryFactory.getInstance().getTableRowIterator(connName, uri, name, null, options);        
    }
    
    @Override
    public void initTable() {
      super.initTable();
      
      // The filter field is turned off only after super.initTable has built the grid.
      if (_grid != null) {
        _grid.setFilterFieldAllowed(false);
      }
    }
}
