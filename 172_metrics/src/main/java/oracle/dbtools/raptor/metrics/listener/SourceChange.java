package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
* A change of a source carried by an activity event.
*/
public class SourceChange extends InstanceObjectChange {

	//
	// final fields
	//

	private final String connectionDisplayName;
	private final boolean connected;

	//
	// constructors
	//

	public SourceChange(ChangeType changeType, URI id, URI typeId, String connectionDisplayName, boolean connected, List<PropertyValue<?>> propertyValues) {
		super(changeType, id, typeId, propertyValues);
		this.connectionDisplayName = connectionDisplayName;
		this.connected = connected;
	}

	//
	// methods
	//

	/**
	* The connection display name of the source.
	* @return The connection display name of the source.
	*/
	public String	getConnectionDisplayName() {
		return connectionDisplayName;
	}

	/**
	* Determines if the source is connected.
	* @return <code>true</code>: the source is connected. - <code>false</code>: the source is disconnected.
	*/
	public boolean isConnected() {
		return connected;
	}

	//
	// overriding methods
	//

	protected void accept(DXActivityVisitor output) {
		output.visit(this);
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		super.appendValuesToString(str);
		appendNamedValueToString(str, "connectionDisplayName", connectionDisplayName);
		// Connected always prints, even when false, since the boxed value is never null.
		appendNamedValueToString(str, "connected", connected);
	}
}
