/*
 * Builds a Swagger 2.0 YAML document for a list of commands. The constructor picks the visitor
 * from the format. generate then writes the header with host, scheme and base path, and appends
 * each command's paths as produced by that visitor.
 */
package oracle.dbtools.os.yaml;

import java.util.List;

import oracle.dbtools.os.model.OSCommand;

public class YAMLGenerator {
	
	private final List<OSCommand> commands;
	private final YAMLVisitor visitor;
	private final FORMAT format;
	
	/**
	 * FORM sends parameters as form fields; JSON sends them as one JSON body.
	 */
	public enum FORMAT {FORM, JSON};
	
	public YAMLGenerator(List<OSCommand> commands, FORMAT format) {
    	this.format = format;
    	this.commands = commands;
    	if(format.equals(FORMAT.FORM)) {
    		visitor = new YAMLFormVisitor();
    	}else {
    		visitor = new YAMLJSONVisitor();
    	}
	}
	
    public String generate(String host, String scheme, String basePath) {
    	StringBuilder builder = new StringBuilder();
    	// The consumes type has to match the visitor chosen in the constructor, so both branch on
    	// the same format.
    	String consumeType = "application/x-www-form-urlencoded";
    	if(format.equals(FORMAT.JSON)) {
    		consumeType = "application/json";
    	}
        builder.append("swagger: '2.0'\n"
                + "info:\n"
                + "  title: ORDS REST " + basePath + " endpoint\n"
                + "  description: This API describes the ORDS REST endpoint " + basePath + "\n"
                + "  version: 1.0.0\n"

                + "host: " + host + "\n"
                + "schemes:\n"
                + "  - " +scheme+"\n"
                + "basePath: "+ basePath + "\n"
                + "consumes:\n"
                + "  - "+consumeType+"\n"
                + "produces:\n"
                + "  - text/plain\n"
                + "paths:\n"
        );
        
        
         
        for (OSCommand command : commands) {
        	builder.append(visitor.visit(command));
        }
        return builder.toString();
    }
}
