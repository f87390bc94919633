/*
 * Rebuilds a binary parse tree from a filled Earley matrix whose cells, indexed by start and end,
 * hold items made of a rule and a position. build starts at the cell spanning the whole input and
 * asks treeForACell for a tree. The three-argument form tries split points near the middle first.
 * The four-argument form checks one split by matching items of the left cell against items one
 * position further in the whole cell, then recurses on both halves. Parent links are set as nodes
 * are joined.
 */
package oracle.dbtools.parser;

/**
 * The class builds the parse tree or return error.  
 * 
 *
 */
public class TreeBuilder {

    /**
     * matrix supplies cells by (x, y); parser supplies allSymbols and the rules whose head labels
     * each new node.
     */
    private Matrix matrix;
    private Earley parser;
    
    public TreeBuilder(Matrix matrix, Earley parser) {
        super();
        this.matrix = matrix;
        this.parser = parser;
    }

    /**
     * Throws AssertionError when the full-span cell is missing or empty, or when no tree can be
     * built for it.
     */
    public ParseNode build() {
        
        // Cell spanning the whole input
        Cell cell = matrix.get(0, matrix.lastY());
        // THis should never happen
        if (cell == null || !(0 < cell.size())) {
            throw new AssertionError("TODO");
        }
        
        // Call the function to build the tree for [0,lastY]
        ParseNode root = treeForACell(cell, 0, matrix.lastY());
        if (root == null) {
            throw new AssertionError("TODO");
        }
        
        return root; 
    }
    private ParseNode treeForACell(Cell cellXY, int x, int y) {
        // Splits are tried alternately at and right of the midpoint, then left of it, moving
        // outward: for x=0, y=5, mid is 2 and the order is 2, 1, 3, 0. The loop stops once either
        // side runs out, and a span of one, such as x=3, y=4, tries no split and returns null.
        int mid = x + (y-x)/2;
        for (int i=0;mid+i<y && x<=mid-i-1;i++) {
            if (mid+i< y) {
                ParseNode root = treeForACell(cellXY, x, y, mid+i);
                if (root != null) {
                    return root;
                }
            }
            if (x<=mid-i-1) {
                ParseNode root = treeForACell(cellXY, x, y, mid-i-1);
                if (root != null) {
                    return root;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first tree found for the split at mid, or null when no item pair works.
     */
    private ParseNode treeForACell(Cell cellXY, int x, int y, int mid) {
        ParseNode ret;
        Cell pre = matrix.get(x, mid);
        if (pre != null && 0 < pre.size()) {
            for (int i = 0; i < pre.size(); i++) {
                int rulePre = pre.getRule(i);
                int posPre = pre.getPosition(i);
                // An item of the whole cell matches only when it has the same rule and a position
                // exactly one past the left item.
                for (int j = 0; j < cellXY.size(); j++) {
                    int rule = cellXY.getRule(j);
                    if (rule != rulePre) {
                        continue;
                    }
                    int pos = cellXY.getPosition(j);
                    if (!(pos == posPre + 1)) {
                        continue;
                    }
                    String symbol = parser.allSymbols[pos];
                    // Unless the split leaves a single last token whose symbol is quoted,
                    // identifier, digits or string_literal, both halves are built recursively and
                    // joined under a node spanning x to y.
                    if (!(mid + 1 == y && (symbol.charAt(0) == '\''
                            || "identifier".equals(symbol) || "digits".equals(symbol)
                            || "string_literal".equals(symbol)))) {
                        ParseNode lft = treeForACell(pre, x, mid);
                        if (lft != null) {
                            Cell post = matrix.get(mid, y);
                            // A missing right cell counts as no match, and the search moves on to
                            // the next item pair.
                            ParseNode rgt = post == null ? null : treeForACell(post, mid, y);
                            if (rgt != null) {
                                ret = new ParseNode(x, y, parser.rules[rule].head, parser);
                                ret.lft = lft;
                                ret.lft.parent = ret;
                                ret.rgt = rgt;
                                ret.rgt.parent = ret;
                                return ret;
                            }
                        }
                    } else {
                        ParseNode branch = treeForACell(pre, x, mid);
                        if (branch != null) {
                            ret = null;
                            ret.lft.parent = ret;
                            ret.rgt = branch;
                            ret.rgt.parent = ret;
                            return ret;
                        }
                    }

                }
            }
        }
        return null;
    }
}
