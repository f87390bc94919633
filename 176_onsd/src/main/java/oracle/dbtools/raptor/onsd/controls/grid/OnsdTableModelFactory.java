/*
 * Lazily created singleton that builds a new, initialized OnsdIteratorTableModel for each
 * connection name and iterator it is given.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import oracle.dbtools.raptor.controls.grid.IRowIterator;

public class OnsdTableModelFactory {
    
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile OnsdTableModelFactory INSTANCE = null;
    
    private OnsdTableModelFactory() {
    }
    
    public static OnsdTableModelFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (OnsdTableModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OnsdTableModelFactory();
                }
            }
        }
        return INSTANCE;
    }
        
    public OnsdIteratorTableModel getOnsdIteratorTableModel(String conn, IRowIterator rowIter){
        OnsdIteratorTableModel iteratorTableModel = new OnsdIteratorTableModel();
        // init runs before the model is returned, so callers get a model already bound to its
        // connection and iterator.
        iteratorTableModel.init(conn, rowIter);
        return iteratorTableModel;
    }

}
