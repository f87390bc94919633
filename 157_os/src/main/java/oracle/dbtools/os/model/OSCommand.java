/*
 * Holds a named command and the verbs it offers, lets callers look a verb up by name, renders a
 * plain-text summary, and passes itself to a YAML visitor.
 */
package oracle.dbtools.os.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.os.yaml.YAMLVisitable;
import oracle.dbtools.os.yaml.YAMLVisitor;

public class OSCommand implements YAMLVisitable {

    public String commandName;

    public List<Verb> verbs = new ArrayList<>();

    /**
     * Scans verbs in list order and returns the first whose name equals the argument exactly, so a
     * duplicate name resolves to the earlier verb; returns null when none match.
     */
    public Verb matchVerb(String verb) {
        for (Verb v : verbs) {
            if (v.name.equals(verb))
                return v;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("command name: " + commandName + "\n");
        for (Verb verb : verbs) {
            str.append("     -verb: " + verb.name + "           exec:   " + verb.exec + "\n");
        }

        return str.toString();
    }

    @Override
    public void accept(YAMLVisitor visitor) {
        visitor.visit(this);
    }
}
