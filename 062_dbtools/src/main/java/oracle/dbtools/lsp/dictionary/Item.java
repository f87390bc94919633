/*
 * Holds one dictionary row (name, type and owner) and orders rows by object type so lookups can
 * pick the preferred match. Name and owner are normalized with Service.handleMixedCase when an
 * Item is built. orderedTypes both ranks the types and serves as the set of known database object
 * types, checked by isDbObject here and in SymbolContext.
 */
package oracle.dbtools.lsp.dictionary;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.util.Service;

public class Item implements Comparable<Item> {

    public String name;
    String type;
    String owner;

    public Item(String name, String type, String owner) {
        this.name = Service.handleMixedCase(name);
        this.type = type;
        this.owner = Service.handleMixedCase(owner);
    }

    @Override
    public String toString() {
        // A null owner prints as an empty string, so the result starts with a dot.
        return (owner != null ? owner : "") + '.' + type + '.' + name;
    }
    
    boolean isDbObject() {
        return orderedTypes.get(type) != null;
    }
    
    /**
     * Lower rank sorts first.
     */
    static final Map<String, Integer> orderedTypes = new HashMap<String, Integer>();

    static {
        orderedTypes.put("SYNONYM", 0);
        orderedTypes.put("TABLE", 1);
        orderedTypes.put("VIEW", 2);
        orderedTypes.put("PACKAGE", 3);
        orderedTypes.put("PROCEDURE", 4);
        orderedTypes.put("FUNCTION", 5);
        orderedTypes.put("TRIGGER", 6);
        orderedTypes.put("TYPE", 7);
    }

    @Override
    public int compareTo(Item that) {
        Integer thisOrd = orderedTypes.get(this.type);
        if (thisOrd == null) {
            thisOrd = 999;
        }
        Integer thatOrd = orderedTypes.get(that.type);
        if (thatOrd == null) {
            thatOrd = 999;
        }
        return thisOrd - thatOrd; 
    }
}
