/*
 * Maps each sequence-related operation to the SQL privilege name it needs, fixed per constant at
 * construction and returned by getPrivilege.
 */
package oracle.dbtools.raptor.timesten;

enum SequencePrivilege {

  CREATEINSAMESCHEMA("CREATE SEQUENCE"), 
  CREATEINDIFFSCHEMA("CREATE ANY SEQUENCE"), 
  DROPINDIFFSCHEMA("DROP ANY SEQUENCE"), 
  SELECTINDIFFSCHEMA("SELECT ANY SEQUENCE"), 
  ALTERINDIFFSCHEMA("ALTER ANY SEQUENCE");
  
  private SequencePrivilege(String privilege) {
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
