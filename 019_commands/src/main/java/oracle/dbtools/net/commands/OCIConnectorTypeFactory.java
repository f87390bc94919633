/*
 * Registers the OCI connector type with the provider container: it reports ConnectorType as the
 * provided type and FEATURE as its role, and each create call returns a new OCIConnectorType,
 * ignoring the context.
 */
package oracle.dbtools.net.commands;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class OCIConnectorTypeFactory implements ProviderFactory<ConnectorType> {

	@Override
	public Class<ConnectorType> getType() {
		return ConnectorType.class;
	}

	@Override
	public ProviderFactory.Role getRole() {
		return ProviderFactory.Role.FEATURE;
	}

	@Override
	public ConnectorType create(ProviderFactory.CreateContext context) {
		return new OCIConnectorType();
	}
}
