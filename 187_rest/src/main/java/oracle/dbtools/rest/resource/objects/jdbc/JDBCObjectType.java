package oracle.dbtools.rest.resource.objects.jdbc;

/**
 * The kinds of database object a REST enabled object can be, named as the object's type is stored
 * ({@code user_ords_enabled_objects.type}).
 */
public enum JDBCObjectType {
  TABLE, VIEW, PROCEDURE, FUNCTION, PACKAGE
}
