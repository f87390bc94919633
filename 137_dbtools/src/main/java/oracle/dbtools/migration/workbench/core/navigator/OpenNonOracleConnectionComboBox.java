/*
 * Restricts the combo to connections that are open and not Oracle. A listener on m_conns keeps the
 * list current: an opened connection is offered through the filtering addConnection, and a closed
 * one is removed. init registers the listener and dispose unregisters it, so the combo follows
 * connection events only between those two calls.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.utils.Connections;

public class OpenNonOracleConnectionComboBox extends DBConnectionComboBox
{

	   private ConnectionListener m_openConnListener = null;
	
	   @Override
	   public void init()
	   {
	      super.init();
		  m_openConnListener = new ConnectionListener()
	      {

	         @Override
	         public void connectionRemoved( ConnectionEvent evt )
	         {
	         }

	         @Override
	         public void connectionRenamed( ConnectionEvent evt )
	         {
	         }

	         @Override
	         public void connectionOpened( ConnectionEvent evt )
	         {
	            String connName = evt.getConnectionName();
	            // This calls the overriding addConnection below, so connections reported by events
	            // pass the same open and non-Oracle test as the initial ones.
	            addConnection( connName );
	         }

	         @Override
	         public void connectionModified( ConnectionEvent evt )
	         {
	         }

	         @Override
	         public void connectionClosed( ConnectionEvent evt )
	         {
	            String connName = evt.getConnectionName();
	            removeConnection( connName );
	         }

	         @Override
	         public void connectionAdded( ConnectionEvent evt )
	         {
	         }
	      };
	      m_conns.addConnectionListener( m_openConnListener );
	}

	@Override
	public void addConnection( String connectionName )
	{
		// Only add non-Oracle connections that are already open
		if (!Connections.getInstance().isOracle(connectionName) && Connections.getInstance().isConnectionOpen( connectionName ))
		{
			// Only connections passing both checks reach the superclass list; any other name is
			// silently ignored.
			super.addConnection( connectionName );
		}
	}
	@Override
	public void dispose(){
		   super.dispose();
		   // Unregisters after the superclass dispose, so this combo no longer reacts to
		   // connections opening or closing.
		   m_conns.removeConnectionListener( m_openConnListener );
	   }
}
