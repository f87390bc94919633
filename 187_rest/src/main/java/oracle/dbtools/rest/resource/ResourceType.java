package oracle.dbtools.rest.resource;

/**
 * The kind of resource a generator produces: a collection of items (paged) or a single item.
 */
public enum ResourceType {
	COLLECTION, ITEM
}
