package oracle.dbtools.common.pools;

/**
 * An identifier a schema has beyond its name (a tenant, such as an APEX workspace): the id, and the
 * schema it identifies.
 */
public interface SchemaIdentifier {

    Object id();

    String schema();
}
