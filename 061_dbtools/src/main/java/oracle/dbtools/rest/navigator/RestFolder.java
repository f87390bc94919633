/*
 * Base tree node for the REST navigator: a container holding a fixed label, tooltip and icon, with
 * no user object, plus a helper that shortens long labels for subclasses.
 */
package oracle.dbtools.rest.navigator;

import javax.swing.Icon;

import oracle.dbtools.rest.RestArb;
import oracle.ide.model.DefaultContainer;

public class RestFolder extends DefaultContainer
{
   private String _label;
   private String _tooltip;
   private Icon _icon;

   public RestFolder()
   {
      super();
   }

   public RestFolder(Icon icon)
   {
      _icon = icon;
   }

   public RestFolder(String label, String tooltip, Icon icon)
   {
      _label = label;
      _tooltip = tooltip;
      _icon = icon;
   }

   public String getShortLabel()
   {
      return _label;
   }

   public String getLongLabel()
   {
      return getShortLabel();
   }

   public String getToolTipText()
   {
      return _tooltip;
   }

   public Icon getIcon()
   {
      return _icon;
   }

   /**
    * Base folders carry no model object, so a set is discarded and getUserObject returns null;
    * subclasses override both to hold their own model.
    */
   public void setUserObject(Object userObject)
   {
      // Do nothing
   }
   
   public Object getUserObject()
   {
      return null;
   }

   /**
    * Cuts text longer than 30 characters: a 42-character name becomes its first 30 characters
    * followed by the ELLIPSIS resource string, while null or shorter text is returned unchanged.
    */
   protected String formatLabel(String orig)
   {
      if( (orig != null) && (orig.length() > 30) )
      {
         return orig.substring(0, 30) + RestArb.getString("ELLIPSIS");
      }
      return orig;
   }
}
