/*
 * Pairs each table action with the privilege name getPrivilege returns: CREATE TABLE for the own
 * schema, the ANY forms otherwise.
 */
package oracle.dbtools.raptor.timesten;

enum TablePrivilege {

  CREATEINSAMESCHEMA("CREATE TABLE"),
  CREATEINDIFFSCHEMA("CREATE ANY TABLE"),
  DROPINDIFFSCHEMA("DROP ANY TABLE"),
  ALTERINDIFFSCHEMA("ALTER ANY TABLE");

  private TablePrivilege(String privilege) {
    _priv = privilege;
  }

  /**
   * Return the privilege name.
   * @return Privilege name.
   */
  public String getPrivilege() {
    return _priv;
  }

  /**
   * Set once by the constructor and returned unchanged.
   */
  private String _priv;
}
