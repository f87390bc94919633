/*
 * Writes a symbol's name, numeric kind and location as JSON. The name is inserted raw, unlike
 * DocumentSymbol, which escapes its name when it is built.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

public class SymbolInformation implements Jsonable {

    String name;
    int kind;
    Location location;

    public SymbolInformation(String name, int kind, Location location) {
        this.name = name;
        this.kind = kind;
        this.location = location;
    }

    public String toJson() {
        return "{ \"name\": \"" + name + "\", \"kind\": " + kind + ", \"location\": " + location.toJson() + " }";
    }
}
