/*
 * Holds the PDB deploy step's settings in a string-keyed map. The typed getters cast the stored
 * value and return false or -1 when the key is absent or mapped to null, while a value of another
 * type raises ClassCastException.
 */
package oracle.dbtools.dbcart;

import java.util.HashMap;

public class DbCartDeployPdbStepProperties {
    protected HashMap<String, Object> _dProps = new HashMap<String, Object>();
    public static final String DB_CART_DEPLOY_PROPERTIES = "DB_CART_DEPLOY_PROPERTIES";
    
    public DbCartDeployPdbStepProperties() {
    }
    public void put(String key, Object value) {
        _dProps.put(key, value);
   }
    public Object get(String key) {
        return _dProps.get(key);
   }
    public Boolean getValueBoolean(String key) {
        return _dProps.get(key) == null ? false : (Boolean)_dProps.get(key);
   }
    public Integer getValueInteger(String key) {
        return _dProps.get(key) == null ? -1 : (Integer)_dProps.get(key);
   }
}
