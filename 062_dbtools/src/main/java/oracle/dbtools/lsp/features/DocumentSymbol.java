/*
 * Builds one node of a document outline tree, with a name, a range, a numeric kind from the table
 * below and optional child nodes. The name is escaped once, at construction. toJson recurses
 * through the children and writes the same range for both range and selectionRange.
 */
package oracle.dbtools.lsp.features;

import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

public class DocumentSymbol implements Jsonable {

    String name;
    Range range;
    int kind;
    /**
     * Stays null until the first addChild, so a node without children omits the children key;
     * passing an empty list to addChildren leaves it null.
     */
    List<DocumentSymbol> children = null;

    /*
        * 
        * File: 1 Module: 2 Namespace: 3 Package: 4 Class: 5 Method: 6 Property: 7
        * Field: 8 Constructor: 9 Enum: 10 Interface: 11 Function: 12 Variable: 13
        * Constant: 14 String: 15 Number: 16 Boolean: 17 Array: 18
        */

    public DocumentSymbol(String name, Range range, int kind) {
        this.name = Util.sugarcoatText(name);
        this.range = range;
        this.kind = kind;
    }

    public void addChild(DocumentSymbol child) {
        if (children == null) {
            children = new LinkedList<DocumentSymbol>();
        }
        children.add(child);
    }

    public void addChildren(List<DocumentSymbol> symbols) {
        for (DocumentSymbol child : symbols) {
            addChild(child);
        }
    }

    @Override
    public String toJson() {
        StringBuilder children = new StringBuilder();
        if (this.children != null) {
            children.append(",\"children\":[");
            int pos = 0;
            for (DocumentSymbol symbol : this.children) {
                // A comma goes before every element except the first, so three children serialize
                // as a,b,c.
                if (0 < pos++) {
                    children.append(",");
                }
                children.append(symbol.toJson());
            }
            children.append("]");
        }
        return "{ \"name\": \"" + name + "\", \"range\": " + range.toJson() + ", \"selectionRange\": " + range.toJson()
                + ", \"kind\": " + kind + children + " }";
    }
}
