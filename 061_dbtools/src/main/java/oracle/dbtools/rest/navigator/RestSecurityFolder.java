package oracle.dbtools.rest.navigator;

import javax.swing.Icon;

import oracle.dbtools.rest.RestArb;

/**
 * The RestSecurityFolder class represents the folder of privileges in the
 * Restful Services tree.
 */
public class RestSecurityFolder extends RestFolder
{

  /**
   * Construct a RestSecurityFolder with the node name and label of this tree
   * node; it always uses the privilege folder icon.
   * 
   * @param name the name of this tree node
   * @param label the label of this tree node
   * @param icon not used
   */
  public RestSecurityFolder(String name, String label, Icon icon)
  {
    // The icon argument is ignored; this folder always shows the privilege folder icon.
    super(name, label, RestArb.getIcon("PRIVILEGE_FOLDER_ICON"));
  }

}
