/*
 * Swing table that shows rows drawn from a row iterator, with renderers, editors and a grid
 * controller wired up at construction. The constructor registers a default renderer and editor for
 * the Java class mapped to each FieldDef type, plus editors for a few common classes, and then
 * creates its controller. setQuery builds a fresh OnsdIteratorTableModel through the factory and
 * installs it, and open then asks that model to start fetching. addColumn picks each column's
 * renderer from the model's column class.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.onsd.Messages;
import oracle.dbtools.raptor.onsd.OnsdUtil;
import oracle.dbtools.raptor.onsd.controls.celleditor.TableCellEditorFactory;
import oracle.dbtools.raptor.onsd.controls.cellrenderer.TableCellRendererFactory;
import oracle.kv.table.FieldDef;

public class OnsdIteratorTable extends RaptorGridTable {
	
    private static final Logger logger = Logger.getLogger(OnsdIteratorTable.class.getName());
    
    protected OnsdGridController controller = null;
	
    public OnsdIteratorTable() {
      // Both factories come from overridable getters called during construction, so an override
      // runs before any subclass field initializers.
      TableCellRendererFactory rendererFactory = getTableCellRendererFactory();
      TableCellEditorFactory tableCellEditorFactory = getTableCellEditorFactory(); 
		OnsdUtil privateUtil = OnsdUtil.getInstance();
		// Each KV field type maps to a Java class through OnsdUtil; the renderer and editor are
		// keyed by that class, so types that share a class overwrite the same entry.
		for (FieldDef.Type type : FieldDef.Type.values()) {
			Class cl = privateUtil.getClassForFieldType(type);
			setDefaultRenderer(cl, rendererFactory.getDefaultTableCellRenderer(cl));
			setDefaultEditor(cl, tableCellEditorFactory.getDefaultTableCellEditor(cl, this));
		}
		//just to make sure defaultEditors contains the below classes
        setDefaultEditor(Integer.class, tableCellEditorFactory.getDefaultTableCellEditor(Integer.class, this));
        setDefaultEditor(String.class, tableCellEditorFactory.getDefaultTableCellEditor(String.class, this));
        setDefaultEditor(Boolean.class, tableCellEditorFactory.getDefaultTableCellEditor(Boolean.class, this));
        setDefaultEditor(Object.class, tableCellEditorFactory.getDefaultTableCellEditor(Object.class, this));

        // The controller is created last and bound to this table, so its filter field reads column
        // names from whichever model is set later.
        controller = new OnsdGridController();
        controller.setGrid(this);
    }
	
    @Override
    public OnsdGridController getController(){
        return controller;
    }
    
    protected void setController(OnsdGridController controller){
        this.controller = controller;
    }

    /**
     * Get table cell renderer factory
     */
    protected TableCellRendererFactory getTableCellRendererFactory(){
        return  TableCellRendererFactory.getInstance();
    }

    /**
     * Get table cell editor factory
     */
    protected TableCellEditorFactory getTableCellEditorFactory(){
        return  TableCellEditorFactory.getInstance();
    }

    /**
     * Fetching is delegated to the current model; if no iterator model is installed, the call only
     * logs a severe message and fetches nothing.
     */
    public void open(RaptorGridTaskWrapper parent) throws ExecutionException {
        OnsdIteratorTableModel model = getGridModel();
        if (model != null) {
            model.open(parent);
        }
        else{
            logger.severe(Messages.getString("OnsdIteratorTable.0"));
        }
    }
    
    @Override
    public OnsdIteratorTableModel getGridModel() {
        OnsdIteratorTableModel model = null;
        // Returns null when the installed model is any other TableModel, so callers must check for
        // null.
        if(getModel() instanceof OnsdIteratorTableModel)
            model =(OnsdIteratorTableModel) getModel();
        return model;
    }
    
    @Override
    public void addColumn(TableColumn aColumn) {
        // The model index, not the view position, picks the class, so the renderer stays with its
        // data column even after columns are moved.
        int colIndex = aColumn.getModelIndex();
        // render each column with the default renderer of its column class
        aColumn.setCellRenderer(getDefaultRenderer(getGridModel().getColumnClass(colIndex)));
        super.addColumn(aColumn);
    }

    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> aClass) {
        return super.getDefaultRenderer(aClass);
    }
    @Override
    public TableCellEditor getDefaultEditor(Class<?> aClass) {
        return super.getDefaultEditor(aClass);
    }

    /**
     *  Sets a model that shows the rows of the given iterator.
     *  @param connName the connection name
     *  @param rowIter the iterator supplying the rows
     */

    public void setQuery(String connName, IRowIterator rowIter) {
        // A new model is built on every call, and the vertical display setting is copied onto it
        // before setModel installs it.
        OnsdIteratorTableModel tableModel = OnsdTableModelFactory.getInstance().getOnsdIteratorTableModel(connName, rowIter);
        
        tableModel.setVerticalDisplay(isVerticalDisplay());
        setModel(tableModel);
    }

}
