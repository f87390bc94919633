/*
 * Describes one recorded symbol: its token position, name, candidate types, owner and declaration
 * position. The dictionary constructor normalizes name and owner with handleMixedCase and leaves
 * declaration at -1. The local constructor keeps the raw name and a single type, and leaves owner
 * null.
 */
package oracle.dbtools.lsp.dictionary;

import oracle.dbtools.util.Service;

public class SymbolContext {

    public int pos;
    public String name;
    public String[] types;
    public String owner = null;
    public int declaration = -1;

    public SymbolContext(int pos, String name, String[] types, String owner) {
        this.pos = pos;
        this.name = Service.handleMixedCase(name);
        this.types = types;
        this.owner = Service.handleMixedCase(owner);
    }

    public SymbolContext(int pos, String name, String type, int declaration) {
        this.pos = pos;
        this.name = name;
        this.types = new String[] { type };
        this.declaration = declaration;
    }

    /**
     * Checks only the first type, so types must not be empty; a null first type yields false.
     */
    public boolean isDbObject() {
        return Item.orderedTypes.get(types[0]) != null;
    }

}
