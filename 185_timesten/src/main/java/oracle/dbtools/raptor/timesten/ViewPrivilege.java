/*
 * Pairs each view action with the privilege name getPrivilege returns: CREATE VIEW for the own
 * schema, the ANY forms otherwise.
 */
package oracle.dbtools.raptor.timesten;

enum ViewPrivilege {

  CREATEINSAMESCHEMA("CREATE VIEW"),
  CREATEINDIFFSCHEMA("CREATE ANY VIEW"),
  DROPINDIFFSCHEMA("DROP ANY VIEW"),
  ALTERINDIFFSCHEMA("ALTER ANY VIEW");

  private ViewPrivilege(String privilege) {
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
