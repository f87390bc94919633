package oracle.dbtools.rest.resource;

/**
 * Factory of the builders of the resources made from one kind of source (e.g. a JDBC result set);
 * its sub-types name the builders.
 *
 * @param <T> the type of the source the resources are made from
 */
public interface CollectionResources<T> {
}
