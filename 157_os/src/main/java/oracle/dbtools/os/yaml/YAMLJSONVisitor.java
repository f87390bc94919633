/*
 * Renders commands as Swagger paths whose POST operation takes one JSON body named payload. Each
 * verb becomes a "command/verb" path. Its parameters become string properties of the payload's
 * object schema, and those marked required are also listed in the schema's required array.
 */
package oracle.dbtools.os.yaml;

import oracle.dbtools.os.model.OSCommand;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.model.parameters.OSParameter;

public class YAMLJSONVisitor implements YAMLVisitor{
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
		// A verb without parameters gets a path with no parameters key at all.
		if (!verb.parameters.isEmpty()) {
			builder.append("      parameters:\n");
			builder.append("        - name: payload\n");
			builder.append("          required: true\n");
			builder.append("          description: Payload for " + verb.name + "\n");
			builder.append("          in: body\n");
			builder.append("          schema:\n");
			builder.append("            type: object\n");
			if (!verb.parameters.isEmpty()) {
				// Required names and properties are gathered in one pass, then written with the
				// required list first.
				StringBuilder required = new StringBuilder();
				StringBuilder properties = new StringBuilder("            properties:\n");
				for (OSParameter parameter : verb.parameters) {
					if (parameter.isRequired()) {
						required.append("              - " + parameter.getName() + "\n");
					}
					properties.append(visit(parameter));
				}
				// The heading is added only if some parameter is required, so no empty required
				// key is emitted. For parameters a (required) and b, the output lists "- a" under
				// required and both a and b under properties.
				if (required.length() > 0) {
					required.insert(0, "            required:\n");
				}
				builder.append(required);
				builder.append(properties);
			}
		}
        return builder.toString();
    }

    @Override
    public String visit(OSParameter parameter) {
    	// Indented to sit under the properties key written by visit(Verb).
    	StringBuilder property = new StringBuilder();
		property.append("              " + parameter.getName() + ":\n");
		property.append("                type: string\n");
        return property.toString();
    }

}
