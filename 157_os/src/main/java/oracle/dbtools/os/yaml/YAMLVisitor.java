/*
 * Turns each model level (command, verb and parameter) into a YAML fragment that callers
 * concatenate.
 */
package oracle.dbtools.os.yaml;

import oracle.dbtools.os.model.OSCommand;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.model.parameters.OSParameter;

public interface YAMLVisitor {
    String visit(OSCommand command);
    String visit(Verb verb);
    String visit(OSParameter parameter);
}
