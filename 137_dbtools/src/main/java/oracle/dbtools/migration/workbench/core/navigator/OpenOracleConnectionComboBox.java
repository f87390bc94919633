/*
 * Keeps only open Oracle connections in the combo. init adds a listener on m_conns that offers
 * each newly opened connection through the filtering addConnection and drops each closed one.
 * dispose removes that listener, ending the updates.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.utils.Connections;

public class OpenOracleConnectionComboBox extends DBConnectionComboBox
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
				// Routed through this class's addConnection, so an opened connection appears only
				// if it is an Oracle connection.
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
		// Only add Oracle connections that are already open
		if( Connections.getInstance().isOracle( connectionName ) && Connections.getInstance().isConnectionOpen( connectionName ) )
		{
			// Names that are not Oracle connections, or are not open, never reach the superclass.
			super.addConnection( connectionName );
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Without this removal the listener would keep reacting to connection events after
		// disposal.
		m_conns.removeConnectionListener( m_openConnListener );
	}
}
