package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

/**
 * The identifiers a SQL or PL/SQL text defines, read from its parse tree: the tables (and their
 * aliases) of its table references, its parameters and variables, its subprograms. The symbol
 * numbers are those of the SQL grammar.
 */
public final class IdentifiersDb {
    public static final IdentifiersDb instance = new IdentifiersDb();

    private static int sym(String name) {
        return SqlEarley.getInstance().getSymbol(name);
    }

    public final int adt_field = sym("adt_field");
    public final int aliased_dml_table_expression_clause = sym("aliased_dml_table_expression_clause");
    public final int cartesian_product = sym("cartesian_product");
    public final int column = sym("column");
    public final int dml_table_expression_clause = sym("dml_table_expression_clause");
    public final int expr = sym("expr");
    public final int function = sym("function");
    public final int identifier = sym("identifier");
    public final int name = sym("name");
    public final int name_wo_function_call = sym("name_wo_function_call");
    public final int object_d = sym("object_d");
    public final int object_d_rhs = sym("object_d_rhs");
    public final int prm_spec = sym("prm_spec");
    public final int procedure_call = sym("procedure_call");
    public final int query_table_expression = sym("query_table_expression");
    public final int select_term = sym("select_term");
    public final int simple_expression = sym("simple_expression");
    public final int subprg_spec = sym("subprg_spec");
    public final int table_reference = sym("table_reference");
    public final int unconstrained_type = sym("unconstrained_type");
    public final int unconstrained_type_wo_datetime = sym("unconstrained_type_wo_datetime");

    private IdentifiersDb() {
    }

    private boolean isTableReference(ParseNode p) {
        return p.contains(table_reference) || p.contains(cartesian_product) || p.contains(aliased_dml_table_expression_clause);
    }

    /**
     * The definitions in the tree: a table reference node as it is, and the name node of a
     * parameter, variable or subprogram (the child of its declaration).
     */
    private List<ParseNode> definitions(ParseNode root) {
        List<ParseNode> defs = new ArrayList<ParseNode>();
        for (ParseNode p : root.descendants()) {
            if (isTableReference(p)) {
                defs.add(p);
            } else if ((p.contains(prm_spec) || p.contains(object_d)) && !p.children().isEmpty()) {
                defs.add(p.children().get(0));
            } else if (p.contains(subprg_spec)) {
                for (ParseNode c : p.children()) {
                    if (c.contains(identifier) || c.contains(name)) {
                        defs.add(c);
                        break;
                    }
                }
            }
        }
        return defs;
    }

    /** The definitions visible from the tokens [from, to) of the tree under root. */
    public static List<ParseNode> getIdentifierDefs(int from, int to, ParseNode root) {
        return root == null ? new ArrayList<ParseNode>() : instance.definitions(root);
    }

    /** The definitions of the tree, by the node of the name each defines (its last token for a table reference). */
    public Map<ParseNode, ParseNode> collectIdentifiers(ParseNode root) {
        Map<ParseNode, ParseNode> m = new LinkedHashMap<ParseNode, ParseNode>();
        if (root != null) {
            for (ParseNode def : definitions(root)) {
                m.put(def, def);
            }
        }
        return m;
    }

    /** The definitions of the statement of the lazily parsed text around the tokens [from, to). */
    public static Map<ParseNode, ParseNode> collectIdentifiers(int from, int to, LazyNode root) {
        LazyNode stmt = root == null ? null : root.ancestor(from, to);
        return instance.collectIdentifiers(stmt != null ? stmt : root);
    }

    /**
     * The definition of the identifier (any case) among the collected ones: the nearest one
     * before offset, else the first after it; null when there is none.
     */
    public static ParseNode getIdentifierDefinition(String identifier, int offset, List<LexerToken> src,
            Map<ParseNode, ParseNode> collected) {
        ParseNode best = null;
        for (ParseNode def : collected.keySet()) {
            int nameAt = instance.isTableReference(def) ? def.to - 1 : def.from;
            if (nameAt < 0 || nameAt >= src.size() || !src.get(nameAt).content.equalsIgnoreCase(identifier)) {
                continue;
            }
            if (best == null || (def.from <= offset && (best.from > offset || def.from > best.from))) {
                best = def;
            }
        }
        return best;
    }
}
