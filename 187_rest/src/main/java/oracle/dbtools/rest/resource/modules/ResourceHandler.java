/*
 * Read-only view of a resource handler: its acceptable values, type, content and parameters.
 */
package oracle.dbtools.rest.resource.modules;

public interface ResourceHandler {

	Iterable<String> acceptable();

	String type();

	String content();

	Iterable<? extends ResourceParameter> parameters();

}
