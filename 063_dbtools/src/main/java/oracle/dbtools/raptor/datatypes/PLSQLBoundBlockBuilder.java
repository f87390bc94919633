package oracle.dbtools.raptor.datatypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Puts a PL/SQL block together from its components: the bindings of a call each add their
 * declarations, statements, arguments and bind tokens, then the call itself is added.
 */
public class PLSQLBoundBlockBuilder {
    private final Map<PLSQLBlockComponent, List<String>> components =
        new EnumMap<PLSQLBlockComponent, List<String>>(PLSQLBlockComponent.class);

    public PLSQLBoundBlockBuilder addComponent(PLSQLBlockComponent component, String text) {
        List<String> list = components.get(component);
        if (list == null) {
            list = new ArrayList<String>();
            components.put(component, list);
        }
        list.add(text);
        return this;
    }

    /** Adds every component of the other builder after this one's. */
    public PLSQLBoundBlockBuilder addBuilder(PLSQLBoundBlockBuilder builder) {
        if (builder != null && builder != this) {
            for (Map.Entry<PLSQLBlockComponent, List<String>> e : builder.components.entrySet()) {
                for (String text : e.getValue()) {
                    addComponent(e.getKey(), text);
                }
            }
        }
        return this;
    }

    public List<String> getComponents(PLSQLBlockComponent component) {
        List<String> list = components.get(component);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** The bind tokens of the block, in the order the values are bound. */
    public List<String> getBindTokenList() {
        return getComponents(PLSQLBlockComponent.BindTokens);
    }

    /**
     * An anonymous block (DECLARE ... BEGIN ... END;), or with a prototype the body of that local
     * subprogram. The call gets its arguments in parentheses and, for a function, is assigned.
     */
    public String generateSql() {
        StringBuilder sb = new StringBuilder();
        List<String> prototype = getComponents(PLSQLBlockComponent.Prototype);
        List<String> declarations = getComponents(PLSQLBlockComponent.Declarations);
        if (!prototype.isEmpty()) {
            sb.append(prototype.get(0)).append('\n');
        } else if (!declarations.isEmpty()) {
            sb.append("DECLARE\n");
        }
        for (String declaration : declarations) {
            sb.append(declaration).append('\n');
        }
        sb.append("BEGIN\n");
        for (String statement : getComponents(PLSQLBlockComponent.PreCallBlocks)) {
            sb.append(statement).append('\n');
        }
        List<String> call = getComponents(PLSQLBlockComponent.Call);
        if (!call.isEmpty()) {
            List<String> ret = getComponents(PLSQLBlockComponent.ReturnAssignment);
            if (!ret.isEmpty()) {
                sb.append(ret.get(0)).append(" := ");
            }
            sb.append(call.get(0));
            List<String> args = getComponents(PLSQLBlockComponent.CallArguments);
            if (!args.isEmpty()) {
                sb.append('(').append(String.join(", ", args)).append(')');
            }
            sb.append(";\n");
        }
        for (String statement : getComponents(PLSQLBlockComponent.PostCallBlocks)) {
            sb.append(statement).append('\n');
        }
        sb.append("END;\n");
        return sb.toString();
    }
}
