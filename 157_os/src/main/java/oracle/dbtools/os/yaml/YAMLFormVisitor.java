/*
 * Renders commands as Swagger form-data paths. Each verb of a command becomes a "command/verb"
 * path with a single POST operation, and each of the verb's parameters becomes a formData field.
 * The fixed indentation places the output under the "paths:" key that YAMLGenerator writes.
 */
package oracle.dbtools.os.yaml;

import oracle.dbtools.os.model.OSCommand;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.model.parameters.OSParameter;

public class YAMLFormVisitor implements YAMLVisitor{
    @Override
    public String visit(OSCommand command) {
    	StringBuilder builder = new StringBuilder();
        for (Verb verb : command.verbs) {
        	builder.append(visit(verb));
        }
        return builder.toString();
    }

    @Override
    public String visit(Verb verb) {
    	StringBuilder builder = new StringBuilder();
		builder.append("  " + verb.parent.commandName + "/" + verb.name + ":\n");
		builder.append("    post:\n");
		builder.append("      description: Handler for " + verb.parent.commandName + "/" + verb.name + "\n");
		// Omits the parameters key entirely for a verb with no parameters.
		if (!verb.parameters.isEmpty()) {
			builder.append("      parameters:\n");
			for (OSParameter parameter : verb.parameters) {
				builder.append(visit(parameter));
			}
		}
        return builder.toString();
    }

    @Override
    public String visit(OSParameter parameter) {
    	StringBuilder builder = new StringBuilder();
		builder.append("        - name: " + parameter.getName() + "\n");
		builder.append("          required: " + parameter.isRequired() + "\n");
		// Every parameter is declared as a string with format path, whatever its own type.
		builder.append("          type: string\n");
		builder.append("          format: path\n");
		builder.append("          description: " + parameter.getDescription() + "\n");
		builder.append("          in: formData\n");
        return builder.toString();
    }

}
