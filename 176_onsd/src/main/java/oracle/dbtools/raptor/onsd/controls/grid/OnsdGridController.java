/*
 * Grid controller whose filter field offers the quoted names of the table model's columns for use
 * in filter text. getColumnNames walks the grid columns of the controlled table's model and skips
 * those flagged as skipped. It hands each remaining name, with its metadata, to addName, which
 * recurses into record fields so that nested components appear as dotted paths.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.GridFilterField;
import oracle.dbtools.raptor.controls.grid.RaptorGridController;
import oracle.kv.table.FieldDef;
import oracle.kv.table.RecordDef;

public class OnsdGridController<T extends OnsdIteratorTable> extends RaptorGridController<T> {
    /**
     * Overriding here makes the protected setGrid callable from this package, which the table's
     * constructor relies on.
     */
    @Override
    protected void setGrid(T grid) {
        super.setGrid(grid);
    }

    @Override
    protected GridFilterField getGridFilterField(final T grid) {
        return (new GridFilterField(grid) {
            protected List<String> getColumnNames() {
                ArrayList<String> names = new ArrayList<String>();
                // The model is read through the grid at call time, so the names follow whatever
                // model is currently set; with no model or no columns the list is empty.
                OnsdIteratorTableModel model = OnsdGridController.this._grid.getGridModel();
                if (model != null) {
                    List<? extends GridColumn> columns = model.getGridColumns();
                    if (columns != null) {
                        for (GridColumn column : columns) {
                            if (!column.isSkiped()) {
                                String alias = column.getOriginal();
                                Object data = column.getMetaData();
                                // Only FieldDef metadata allows record expansion; any other
                                // metadata yields just the top-level name.
                                if (data instanceof FieldDef) {
                                    addName(names, alias, (FieldDef) data);
                                } else {
                                    addName(names, alias, null);
                                }
                            }
                        }
                    }
                }
                return names;
            }

            private void addName(List<String> names, String name, FieldDef fieldDef) {
                // Example: a column addr holding a record with fields city and zip gives "addr",
                // "addr.city" and "addr.zip", with the dots inside the quotes.
                names.add("\"" + name + "\"");
                if (fieldDef != null && fieldDef.isRecord()) {
                    RecordDef recordDef = fieldDef.asRecord();
                    List<String> componentNames = recordDef.getFields();
                    for (String componentName : componentNames) {
                        FieldDef fDef = recordDef.getField(componentName);
                        // Recursion follows nested records to any depth and builds each path from
                        // the parent's unquoted name.
                        addName(names, name + "." + componentName, fDef);
                    }
                }
            }
        });
    }
}
