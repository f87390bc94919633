/*
 * Maps each constant to the system privilege name getPrivilege returns: CREATE PROCEDURE, then the
 * ANY forms to create, drop and alter.
 */
package oracle.dbtools.raptor.timesten;

enum ProcedurePrivilege {

  CREATEINSAMESCHEMA("CREATE PROCEDURE"),
  CREATEINDIFFSCHEMA("CREATE ANY PROCEDURE"),
  DROPINDIFFSCHEMA("DROP ANY PROCEDURE"),
  ALTERINDIFFSCHEMA("ALTER ANY PROCEDURE");

  private ProcedurePrivilege(String privilege) {
    _priv = privilege;
  }

  /**
   * Return the privilege name.
   * @return Privilege name.
   */
  public String getPrivilege() {
    return _priv;
  }

  private String _priv;
}
