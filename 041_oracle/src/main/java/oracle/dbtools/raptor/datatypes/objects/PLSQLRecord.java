/*
 * Holds a record's values as an ordered linked list, tagged with a data type when built from one;
 * getRoot returns the list itself.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.util.Collection;
import java.util.LinkedList;

import oracle.dbtools.raptor.datatypes.DataType;

public class PLSQLRecord extends LinkedList<Object> {
    DataType dataType;
    
    public PLSQLRecord(DataType dataType) {
        super();
        this.dataType = dataType;
    }

    /**
     * The data type stays null here.
     */
    public PLSQLRecord(Collection<Object> objects) {
        super(objects);
    }

    private static final long serialVersionUID = 1L;
    
    public Collection<Object> getRoot(){
        return this;
    }

}
