package oracle.dbtools.scheduler.panels.groups;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Identifier;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;

/**
 * This class represents an identifier which can optionally have an address qualifier separated by the '@' symbol
 * e.g. Optional Address Qualifier "@" Identifier
 *      A. B@E.F is the identifier E.F qualified with the address B
 *      B. E.F means simply the identifier which may be scoped by a separate name qualifier E
 */
public class AddressedIdentifier implements Identifier {

  /**
   * Only the first '@' splits the text, so "A@B@C" gives address "A" and name "B@C".
   */
  public final static char ADDRESS_SEP='@';
  QualifiedIdentifier address;
  QualifiedIdentifier name;
      

  /**
   * Construct an address qualified identifier
   * @param address  address  Need not be qualified
   * @param name     may be qualified
   */
  public AddressedIdentifier(QualifiedIdentifier address, QualifiedIdentifier name){
    this.address = address;
    this.name = name;
  }
  
  
  /**
   * Construct an address qualified identifier with optional address
   * @param name
   */
  public AddressedIdentifier(String name){
    // A null string leaves both parts null, and getId() then returns null.
    parse(name);
  }

  
  /**
   * Returns the identifier, passing the quoting option on to the address and name parts.
   */
  public String getId(Boolean option) {
    String s;
    if (address == null) {
      if (name == null) return null;
      s = name.getId(option);
    } else {
      s = address.getId(option) + ADDRESS_SEP + name.getId(option);
    }
    return s;
  }
  
  /**
   * Same joining as getId(Boolean) but without passing a quoting option to the parts.
   */
  public String getId() {
    String s;
    if (address == null) {
      if (name == null) return null;
      s = name.getId();
    } else {
      s = address.getId() + ADDRESS_SEP + name.getId();
    }
    return s;
  }
  
  public String toString(){
    return getId();
  }
 
  public int hashCode(){
    String id = getId();
    return id == null ? 0 : id.hashCode();
  }
  
  /**
   * Parse an identifier / optional address qualifier into its two parts
   * @param qualified_name
   */
  private void parse(String qualified_name){
    if(qualified_name==null){
      address = null;
      name = null;
    } else {
      int i = qualified_name.indexOf(ADDRESS_SEP);
      if(i>=0){
        // A leading '@' gives an empty address, for example "@E.F" gives address "" and name
        // "E.F".
        String address_name = qualified_name.substring(0,i);
        String instance_name = "";
        // A trailing '@', as in "B@", leaves the name empty instead of reading past the end.
        if(i<(qualified_name.length()-1)){
          instance_name = qualified_name.substring(i+1);
        }
        address = new QualifiedIdentifier(address_name);
        name = new QualifiedIdentifier(instance_name);
      } else {
        address = null;
        name = new QualifiedIdentifier(qualified_name);
      }
    }
  }

}
