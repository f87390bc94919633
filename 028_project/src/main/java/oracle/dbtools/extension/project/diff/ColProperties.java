/*
 * Wraps one col_properties parse node from a parsed table definition and pulls out its column
 * name, datatype child and inline constraint child. Two columns can then be compared by name, type
 * text and constraint text, all ignoring case. reduce re-parses just this column's text with a
 * shared SqlEarley limited to col_properties. It runs a compiled Arbori rule that deletes
 * precheck_state nodes and, when both columns carry the same constraint, also cuts that
 * constraint, returning the rewritten text. The parser and the Arbori program are static and are
 * built once, when the class is initialized.
 */
package oracle.dbtools.extension.project.diff;

import java.util.Map;
import java.util.TreeSet;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.plsql.SqlEarley;

public class ColProperties {
    /**
     * Holds the token source for the whole definition; all positions read here index into it.
     */
    Parsed target;
    // the structure: col_properties from columns_and_constraints
    ParseNode definition; 
    
    String name;
    ParseNode type; // this can sometimes be absent.  For instance: name other_name
    ParseNode constraint;
    
    /**
     * Throws if type is null; sameType checks both sides before calling this.
     */
    String getType() {
        return type.content(target.getSrc()).toUpperCase();
    }
    
    /**
     * With a datatype present, the name is the first token of def; otherwise it is the second
     * token.
     */
    public ColProperties(Parsed target, ParseNode def) {
        this.target = target;
        definition = def;
        for (ParseNode child : def.children()) {
            if (child.contains("datatype")) {
                type = child;
                break;
            }
        }
        if (type != null) {
            name = target.getSrc().get(def.from).content;
            for (ParseNode child : def.children()) {
                if (child.contains("inline_constraint")) {
                    constraint = child;
                    break;
                }
            }
        } else {
            // type isn't present; assume constraint is...
            name = target.getSrc().get(def.from + 1).content;
            // There is no break here, so constraint ends as the last child of def, or stays null
            // if def has no children.
            for (ParseNode child : def.children())
                constraint = child;
        }
        
    }

    public static boolean sameName(ColProperties c1, ColProperties c2) {
        return c1.name.equalsIgnoreCase(c2.name);
    }

    /**
     * Two missing types count as equal, one missing type counts as a difference, and otherwise the
     * type texts are compared.
     */
    public static boolean sameType(ColProperties c1, ColProperties c2) {
        if (c1.type == null)
            return (c2.type == null);
        else if (c2.type == null)
            return false;
        else
            return c1.getType().equalsIgnoreCase(c2.getType());
    }

    
    
    public static boolean sameConstraint(ColProperties c1, ColProperties c2) {
        if (c1.constraint == null)
            return (c2.constraint == null);
        else if (c2.constraint == null)
            return false;
        else
            return c1.constraint.content(c1.target.getSrc()).equalsIgnoreCase(c2.constraint.content(c2.target.getSrc()));        
    }

    /**
     * A null cmp, or a missing or differing constraint, leaves the constraint in place, and only
     * precheck_state nodes are removed.
     */
    public String reduce(ColProperties cmp) {
        // scrub precheck states and;
        // if the constraints are the same, remove them.
        Parsed t1 = new Parsed(target.content(definition), getEarley(), "col_properties");
        var replace = new Substitutions(t1);
        boolean same = cmp != null && constraint != null && sameConstraint(this, cmp);
        // begin and end are character offsets within the definition's own text, which is what t1
        // parsed. For example, a definition starting at char 100 with a constraint spanning chars
        // 120 to 135 gives begin 20 and end 35.
        int offset = target.getSrc().get(definition.from).begin;
        int begin = same ? target.getSrc().get(constraint.from).begin - offset : -1;
        int end = same ? target.getSrc().get(constraint.to-1).end - offset : -1;

        try {
            program.eval(t1, new Object() {
                    // The target parameter here is t1, not the field. When same is false, begin
                    // and end are -1, so every precheck_state matches and is deleted.
                    public void delete(Parsed target, Map<String, ParseNode> tuple) {
                        ParseNode node = tuple.get("node");
                        // a precheck_state inside the constraint removed below goes with it
                        if (target.getSrc().get(node.from).begin < begin || end < target.getSrc().get(node.to-1).end)
                            replace.replace(node, "");
                    }
                });
        } catch (ScriptException e) {            
        }
        var ret = replace;
        if (same) {
            // This substitution continues from the one above, so the precheck_state deletions
            // are kept in this result.
            ret.replace(begin, end, "");
        }
        // Returns t1's text with all recorded substitutions applied.
        return ret.transformInput();
    }
    
    // Arbori-based removal of various unecessary things before differencing columns and sections of a table def.

    private static SqlEarley earley = null;

    /**
     * Restricts recognition to col_properties, so a single column fragment can be parsed on its
     * own at the top of reduce.
     */
    private static SqlEarley getEarley() {
        if (earley != null)
            return earley;
        else {
            earley = new SqlEarley() { };
            var startSymbols = new TreeSet<String>();
            earley.nullifySymbol2Recognize();
            earley.addSymbol2Recognize("col_properties");
        }
        return earley;
    }
    
    /**
     * Static initializers run in textual order. earley is declared above, so its null initializer
     * has already run before getEarley is called here. The static block below then compiles into
     * this program.
     */
    private static Program program = new Program(getEarley());
    static {
        // The rule name delete and its node attribute match the callback method and tuple key used
        // in reduce.
        String prg = "delete: [node) precheck_state \n"
            + "->";
        try {
            program.compile(prg);
        } catch (Exception e) {
            
        }
    }
        
        
}
