/*
 * Grid column type that adds no behavior of its own; both constructors pass a plain or aliased
 * name and a skip flag straight to GridColumn.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.utils.AliasedName;

public class OnsdGridColumn<M> extends GridColumn<M> {

    public OnsdGridColumn(String original, boolean isSkiped) {
        super(original, isSkiped);
    }

    public OnsdGridColumn(AliasedName name, boolean isSkiped) {
        super(name, isSkiped);
    }

}
