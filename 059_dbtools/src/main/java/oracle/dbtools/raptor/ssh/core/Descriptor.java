/*
 * Common base for named SSH descriptors. It holds the immutable name, the shared key strings under
 * which subclasses write and read their fields in a HashStructure, and a name comparison that
 * subclasses can use when checking equality.
 */
package oracle.dbtools.raptor.ssh.core;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.javatools.data.HashStructure;

public abstract class Descriptor {
    
    protected static final String PORT_KEY = "port";
    
    protected static final String HOSTPORT_KEY = "hostport";
  
    protected static final String HOSTNAME_KEY = "hostname";
    
    protected static final String TYPE_KEY = "type";
    
    protected static final String NAME_KEY = "name";
    
    protected static final String USERNAME_KEY = "user";
    
    protected static final String PROPS_KEY = "properties";
        
    private final String name;
    
    protected Descriptor(String name) {
        this.name = name;
    }
    
    public final String getName() {
        return name;
    }
    
    /**
     * Convert the descriptor to a HashStructure for serialization
     * 
     * @return HashStructure
     */
    abstract HashStructure toHashStructure();
    
    /**
     * Compares only the names; every other field is left to the subclass.
     */
    protected boolean equalsImpl(Descriptor obj) {
        return ModelUtil.areEqual(name, obj.name);
    }

}
