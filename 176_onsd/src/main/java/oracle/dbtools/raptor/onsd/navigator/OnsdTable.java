/*
 * Navigator element for one table in the store, built from a URL, that reports it may have
 * children so that its child tables can be loaded beneath it.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.net.URL;

public class OnsdTable extends OnsdObject {

    /**
     * Type name given to every table element by TableTreeNode.getTableElement.
     */
    public static final String TABLE_TYPE = "TABLE"; //$NON-NLS-1$

    public OnsdTable() {
        super();
    }
    
    public OnsdTable(URL url) {
        super(url);
    }
    
    @Override
    public boolean mayHaveChildren() {
        return true;
    }

    @Override
    protected void openImpl() throws IOException {
        int i = 0;
    }

}
