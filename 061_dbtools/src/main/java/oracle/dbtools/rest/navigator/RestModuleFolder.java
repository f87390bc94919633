/*
 * Top folder for modules, labelled with the given text and tooltip and shown with the
 * MODULE_FOLDER_ICON resource.
 */
package oracle.dbtools.rest.navigator;

import javax.swing.Icon;

import oracle.dbtools.rest.RestArb;

public class RestModuleFolder extends RestFolder
{
   public RestModuleFolder(String label, String tooltip, Icon icon)
   {
      super(label, tooltip, RestArb.getIcon("MODULE_FOLDER_ICON"));
   }
}
