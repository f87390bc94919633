package oracle.dbtools.rest.resource.modules.xml;

/**
 * A resource template of a module: the route pattern (relative to the module's URI prefix), its
 * entity tag source and its handlers, one per method.
 */
public interface XMLResourceTemplate {
	String pattern();

	int priority();

	/**
	 * @return null for no entity tag, empty to tag the GET output, else the query whose result
	 *         is the tag
	 */
	String etag();

	Iterable<? extends XMLResourceHandler> handlers();

	public interface Builder {
		Builder pattern(String pattern);

		Builder priority(int priority);

		Builder etag(String etag);

		Builder add(XMLResourceHandler handler);

		Builder add(Iterable<? extends XMLResourceHandler> handlers);

		XMLResourceTemplate build();
	}
}
