/*
 * Registers the STORE connector type, short name ST, for connecting by a stored connection name:
 * it validates the parsed arguments, declares which properties such a connection may carry, and
 * hands each set of arguments to a new NamedConnectionsConnector.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.raptor.newscriptrunner.commands.connector.NamedConnectionProperty;

import java.util.List;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.EditionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.PasswordProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RoleProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.StandardFormConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.UserProperty;

/**
 * Connector type for named connections.
 * 
 * @see Connections 
 * @see ConnectionStoreCommand
 */
public class NamedConnectionsConnectorType extends StandardFormConnectorType {
	
	final static String STORE = "STORE";

	public void parseConnectionSpec(ParseConnectionSpecArgs args) {
		/* a connection name is required and must exist */
		String name = (String) args.getPropertyValue(NamedConnectionProperty.NAME);
		// The checks form an else-if chain, so at most one error is added: an empty name reports
		// only that a name is required, and an unknown name is reported before any clash with a
		// connection spec.
		if (!ModelUtil.hasLength(name)) {
			args.addError("Connection name required");
		} else if (!NamedConnections.instance().listConnections().contains(name)) {
			args.addError("Unknown connection " + name);			
		} else if (ModelUtil.hasLength((args.getConnectionSpec()))) {
			args.addError("Connection spec cannot be used with connection name");
		}
	}
	
	protected void addInheritablePropertiesTo(List<Property<?>> properties)
	{
		// The name plus user, password, role and edition are the properties carried over.
		properties.add(NamedConnectionProperty.NAME);
		properties.add(UserProperty.USER);
		properties.add(PasswordProperty.PASSWORD);
		properties.add(RoleProperty.ROLE);
		properties.add(EditionProperty.EDITION);
	}

	@Override
	public String getName() {
		return STORE;
	}

	@Override
	public String getShortName() {
		return "ST";
	}

	@Override
	protected boolean isSelectorMandatory()
	{
		return false;
	}

	
	/**
	 * A new connector per call; it resolves the name and its helper in its own constructor.
	 */
	public Connector createConnector(ConnectorArgs args) {
		return new NamedConnectionsConnector(args);
	}
}
