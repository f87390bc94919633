package oracle.dbtools.raptor.onsd.connection;

import oracle.dbtools.raptor.onsd.connection.ui.BaseConnectionPanel;
import oracle.dbtools.raptor.onsd.connection.ui.OnsdConnectionPanel;

/**
 * Connection type used for connections to Oracle NoSQL Database stores.
 *
 */
public final class OnsdConnectionType extends AbstractClientConnection
{
	private static OnsdConnectionType INSTANCE;
	/**
	 * This type string is what getType returns.
	 */
	static final String TYPE="OnsdType";
	
	/**
	 * Gets a singleton instance of this class.
	 * @return A singleton instance of this class.
	 */
	public synchronized static OnsdConnectionType getInstance()
	{
		// getInstance is synchronized, so only one instance is ever created.
		if (INSTANCE == null)
			INSTANCE = new OnsdConnectionType();
		
		return INSTANCE;
	}
	
	/**
	 * Private constructor.
	 */
	private OnsdConnectionType()
	{
		super();
	}
	
	public String getType()
	{
		return TYPE;
	}
    
    @Override
    public Class<? extends BaseConnectionPanel> getConnectionEditorClass()
    {
    	return OnsdConnectionPanel.class;
    }
}
