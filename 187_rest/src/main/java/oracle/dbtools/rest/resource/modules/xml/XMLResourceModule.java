package oracle.dbtools.rest.resource.modules.xml;

import java.util.List;

/**
 * A resource module read from its XML form: a named set of resource templates under a URI
 * prefix.
 */
public interface XMLResourceModule {
	String name();

	List<String> originsAllowed();

	int pageSize();

	String parsingSchema();

	/**
	 * @return the name of the dispatch hook run before the module's handlers, or null
	 */
	String preHook();

	boolean published();

	Iterable<? extends XMLResourceTemplate> templates();

	String uriPrefix();

	public interface Builder {
		Builder add(Iterable<? extends XMLResourceTemplate> templates);

		Builder add(XMLResourceTemplate template);

		XMLResourceModule build();

		Builder name(String name);

		Builder originsAllowed(String... origins);

		Builder pageSize(int pageSize);

		Builder parsingSchema(String parsingSchema);

		Builder preHook(String preHook);

		Builder published(boolean published);

		Builder uriPrefix(String uriPrefix);
	}
}
