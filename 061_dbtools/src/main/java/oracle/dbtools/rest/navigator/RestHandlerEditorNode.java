/*
 * Wraps a RestHandlerNode as a closeable editor document in the IDE. Each wrapper gets a unique
 * sqldev.rest URL from a static counter, and opening and closing are delegated to the wrapped
 * node. setViewedObject lets one editor switch to another handler, after which observers receive
 * changed, renamed and reloaded messages. As an Observer it relays content-modified updates from
 * its delegates under its own modified message id.
 */
package oracle.dbtools.rest.navigator;

import java.io.IOException;

import javax.swing.Icon;

import oracle.dbtools.rest.RestArb;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

public class RestHandlerEditorNode extends DefaultContainer
      implements Observer
{
   public final static int REST_NODE_CHANGED_MESSAGE_ID = UpdateMessage
         .newMessageID(RestHandlerEditorNode.class.getName() + ".restNodeChanged");
   public final static int REST_NODE_MODIFIED_MESSAGE_ID = UpdateMessage
         .newMessageID(RestHandlerEditorNode.class.getName() + ".restNodeModified");
   /**
    * Shared by all instances and incremented on each createURL, so every call yields a distinct
    * URL path such as RestHandlerEditorNode/0, then RestHandlerEditorNode/1.
    */
   private static int _nodeId = 0;

   private RestHandlerNode _node;

   public RestHandlerEditorNode(RestHandlerNode node)
   {
      _node = node;
      createURL();
      this.getAttributes().set(ElementAttributes.CLOSEABLE);
   }

   public RestHandlerNode getHandlerNode()
   {
      return _node;
   }

   public void setHandlerNode(RestHandlerNode node)
   {
      _node = node;
   }

   private void createURL()
   {
      setURL(URLFactory.newURL("sqldev.rest", "RestHandlerEditorNode/" + _nodeId++));
   }

   /**
    * Appends the template URI, or the UNKNOWN_NODE text when there is none, to the method label
    * and cuts the result at 30 characters: a method label of GET plus /employees/ gives a
    * 15-character label kept whole, while longer results end in the ELLIPSIS string.
    */
   private String formatLabel(String orig)
   {
      String value = orig + ' '
         + (_node.getTemplateURI() != null ? _node.getTemplateURI()
            : RestArb.getString("UNKNOWN_NODE"));

      if( (value.length() > 30) )
      {
         return value.substring(0, 30) + RestArb.getString("ELLIPSIS");
      }
      return value;
   }

   public String getShortLabel()
   {
      return _node == null ? "" : formatLabel(_node.getShortLabel());
   }

   public String getLongLabel()
   {
      if( _node == null )
      {
         return "";
      }
      String templateURI = (_node.getTemplateURI() != null ? _node.getTemplateURI()
            : RestArb.getString("UNKNOWN_NODE"));
      return _node.getShortLabel() + ' ' + templateURI;
   }

   public String getToolTipText()
   {
      return getLongLabel();
   }

   public Icon getIcon()
   {
      return _node == null ? null : _node.getIcon();
   }

   protected void openImpl() throws IOException
   {
      if( _node != null )
      {
         _node.open();
      }
   }

   /**
    * Clearing the reference after closing makes later label calls return an empty string and
    * getIcon return null.
    */
   protected void closeImpl() throws IOException
   {
      if( _node != null )
      {
         _node.close();
         _node = null;
      }
   }

   /**
    * A null node closes this editor. Otherwise the previously viewed node is closed, the new one
    * is opened through ensureOpen and a fresh URL is assigned. Exceptions from closing are
    * swallowed so the switch and the notifications below still happen.
    */
   public void setViewedObject(RestHandlerNode node)
   {
      if( node != null )
      {
         if( _node != null && _node != node )
         {
            // Only the previously viewed node is closed; closing this node would close the
            // editor that is being reused for the new one.
            try
            {
               _node.close();
            }
            catch( IOException ioe )
            {
               // Do nothing
            }
         }
         _node = node;
         ensureOpen();
         createURL();
      }
      else
      {
         try
         {
            close();
         }
         catch( IOException ioe )
         {
            // Do nothing
         }
         _node = null;
      }
      // Sent in both branches, after the node reference has been updated, so listeners that read
      // the labels or the handler see the new state.
      notifyObservers(this, new UpdateMessage(REST_NODE_CHANGED_MESSAGE_ID, this));
      notifyObservers(this, new UpdateMessage(UpdateMessage.OBJECT_RENAMED, this));
      notifyObservers(this, new UpdateMessage(UpdateMessage.OBJECT_RELOADED, this));
   }

   /**
    * Only CONTENT_MODIFIED is relayed, as REST_NODE_MODIFIED_MESSAGE_ID with this wrapper as the
    * message object while the original subject is kept; all other messages are ignored.
    */
   public void update(Object subject, UpdateMessage message)
   {
      // Handle relaying from our delegates.
      if( message.getMessageID() == UpdateMessage.CONTENT_MODIFIED )
      {
         notifyObservers(subject, new UpdateMessage(REST_NODE_MODIFIED_MESSAGE_ID, this));
      }
   }
}
