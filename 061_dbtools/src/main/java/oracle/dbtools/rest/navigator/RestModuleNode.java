/*
 * Tree node for one REST module: it keeps the module model, labels itself from the module's name
 * and takes a new model through setUserObject only when it is a RestModule.
 */
package oracle.dbtools.rest.navigator;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;

public class RestModuleNode extends RestFolder
{
   private RestModule _module;

   public RestModuleNode(RestModule module)
   {
      super(OracleIcons.getIcon("applicationModule.png"));
      _module = module;
   }

   public RestModule getModule()
   {
      return _module;
   }

   public void setModule(RestModule module)
   {
      _module = module;
   }

   /**
    * Fires the IDE's object-renamed update for this node; the label it exposes is recomputed from
    * the module name on each call.
    */
   public void rename()
   {
      getShortLabel();
      UpdateMessage.fireObjectRenamed(this);
   }

   @Override
   public String getShortLabel()
   {
      // The name is cut to 30 characters plus the ELLIPSIS string, and UNKNOWN_NODE is used when
      // formatLabel returns null for a missing name.
      String text = formatLabel(_module.getName());
      return (text != null ? text : RestArb.getString("UNKNOWN_NODE"));
   }

   @Override
   public String getLongLabel()
   {
      // Unlike the short label, the full name is returned without truncation, and UNKNOWN_NODE
      // covers both a missing module and a missing name.
      String text;
      if( _module != null && _module.getName() != null )
      {
         text = _module.getName();
      }
      else
      {
         text = RestArb.getString("UNKNOWN_NODE");
      }
      return text;
   }

   @Override
   public String getToolTipText()
   {
      return getLongLabel();
   }

   @Override
   public void setUserObject(Object userObject)
   {
      if( (userObject != null) && (userObject instanceof RestModule) )
      {
         setModule((RestModule) userObject);
      }
   }

   @Override
   public RestModule getUserObject()
   {
      return getModule();
   }
}
