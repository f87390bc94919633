/*
 * Defines the connector type named "OCI", which accepts the REST flag and a proxy property and
 * produces OCIConnector instances. After the superclass parses the spec, parseConnectionSpec adds
 * an error unless the spec begins with "ocid1." exactly. That check is case-sensitive, unlike the
 * checks on the lowercased spec that the connector runs later.
 */
package oracle.dbtools.commands;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.AbstractConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RestProperty;

public class OCIConnectorType extends AbstractConnectorType {
	private static final String NAME = "OCI";

	public OCIConnectorType() {
		super(createSelectorProperty(NAME, null));
		addProperty(RestProperty.REST);
		addProperty(ProxyProperty.PROXY);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void parseConnectionSpec(ParseConnectionSpecArgs args) {
		super.parseConnectionSpec(args);
		/*
		 * Checking that the connection spec starts with 'ocid1.'.
		 */
		if (!args.getConnectionSpec().startsWith("ocid1.")) {
			args.addError("OCI connection specification must start with 'ocid1.'");
		}

	}

	@Override
	public OCIConnector createConnector(ConnectorArgs args) {
		return new OCIConnector(args);
	}
}
