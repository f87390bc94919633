/*
 * Maps each constant to the system privilege name getPrivilege returns; all three are ANY forms:
 * create, drop and alter index.
 */
package oracle.dbtools.raptor.timesten;

enum IndexPrivilege {

  CREATEINDIFFSCHEMA("CREATE ANY INDEX"),
  DROPINDIFFSCHEMA("DROP ANY INDEX"),
  ALTERINDIFFSCHEMA("ALTER ANY INDEX");

  private IndexPrivilege(String privilege) {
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
