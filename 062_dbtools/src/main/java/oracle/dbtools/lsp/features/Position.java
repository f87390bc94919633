/*
 * Writes its two public, mutable fields as a JSON object, e.g. new Position(2, 5) gives { "line":
 * 2, "character": 5 }.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

/**
 * LSP position: 0-based line and character.
 */
public class Position implements Jsonable {

    public int line;
    public int character;

    public Position(int line, int character) {
        this.line = line;
        this.character = character;
    }

    public String toJson() {
        return "{ \"line\": " + line + ", \"character\": " + character + " }";
    }
}
