/*
 * Editor document node for the SQL monitor view, given a unique sqldev.sqlmonitor URL and marked
 * closeable when it is built. It holds the connection name as plain state, and it relays
 * content-modified updates, plus a fixed trio of change messages, to its own observers. Every
 * label comes from the same resource key.
 */
package oracle.dbtools.sqlmonitor.nodes;

import oracle.dbtools.sqlmonitor.SqlMonitorArb;
import oracle.dbtools.sqlmonitor.net.SqlMonitorUrlFileSystemHelper;
import oracle.ide.model.Attributes;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

public class SqlMonitorEditorNode extends DefaultContainer implements Observer {
	  /**
	   * Message IDs are registered once per class load from the class name plus a suffix, so
	   * observers can compare them with ==.
	   */
	  public static final int RELATION_NODE_CHANGED_MESSAGE_ID = 
	    UpdateMessage.newMessageID(SqlMonitorEditorNode.class.getName() + ".relationNodeChanged");
	  public static final int RELATION_NODE_MODIFIED_MESSAGE_ID = 
	    UpdateMessage.newMessageID(SqlMonitorEditorNode.class.getName() + ".relationNodeModified");

	  private Attributes m_attributes = new ElementAttributes();
	  private String conn;

	  /**
	   * Static counter shared by every instance; each constructor uses its value and then
	   * increments it, so URL paths run SqlMonitorEditorNode/0, /1, and so on.
	   */
	  private static int _nodeId = 0;
	  /**
	   * Constructs a newly allocated <code>SqlMonitorEditorNode</code>
	   * and assigns it a new URL.
	   */
	  public SqlMonitorEditorNode() {
	    
	    setURL(URLFactory.newURL(SqlMonitorUrlFileSystemHelper.PROTOCOL, "SqlMonitorEditorNode/" + (_nodeId++)));
	    // Sets the closeable attribute on the attribute set that getAttributes returns.
	    getAttributes().set(ElementAttributes.CLOSEABLE);
	  }

	  public String getLongLabel() {
	    return SqlMonitorArb.getString("LABEL");
	  }

	  public String getShortLabel() {
	    return SqlMonitorArb.getString("LABEL");
	  }

	  public String getToolTipText() {
	    return SqlMonitorArb.getString("LABEL");
	  }



	  /**
	   * Only CONTENT_MODIFIED is forwarded, re-sent as RELATION_NODE_MODIFIED with this node as
	   * the message source. Every other message is ignored.
	   */
	  public void update(Object object, UpdateMessage updateMessage) {
	    if (updateMessage.getMessageID() == UpdateMessage.CONTENT_MODIFIED) {
	      notifyObservers(object, 
	                      new UpdateMessage(RELATION_NODE_MODIFIED_MESSAGE_ID, this));
	    }
	  }

	  /**
	   * Fires three notifications in a fixed order: relation changed, then renamed, then reloaded.
	   */
	  public void setViewedObject() {
	    notifyObservers(this, 
	                    new UpdateMessage(RELATION_NODE_CHANGED_MESSAGE_ID, this));
	    notifyObservers(this, 
	                    new UpdateMessage(UpdateMessage.OBJECT_RENAMED, this));
	    notifyObservers(this, 
	                    new UpdateMessage(UpdateMessage.OBJECT_RELOADED, 
	                                      this));
	  }

	  public Attributes getAttributes() {
	    return m_attributes;
	  }

	public String getConn() {
		return conn;
	}

	public void setConn(String conn) {
		this.conn = conn;
	}

}
