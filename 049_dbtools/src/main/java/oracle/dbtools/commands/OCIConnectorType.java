/*
 * Registers the OCI connector type. It names the type, adds an error for specs that do not start
 * with "ocid1.", adds the REST and proxy flags to the inheritable properties, and creates an
 * OCIConnector for each connect.
 */
package oracle.dbtools.commands;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.AbstractConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RestProperty;

public class OCIConnectorType extends AbstractConnectorType {

   @Override
   public String getName() {
      return "OCI";
   }

   @Override
   public void parseConnectionSpec(ParseConnectionSpecArgs args) {
      super.parseConnectionSpec(args);

      // This prefix test is case-sensitive, while OCIConnector lowercases the spec before its own
      // checks.
      if (!args.getConnectionSpec().startsWith("ocid1.")) {
         args.addError("OCI connection specification must start with 'ocid1.'");
      }
   }

   @Override
   protected void addInheritablePropertiesTo(List<Property<?>> properties) {
      // REST and PROXY are added ahead of the properties the base type adds.
      properties.add(RestProperty.REST);
      properties.add(ProxyProperty.PROXY);
      
      super.addInheritablePropertiesTo(properties);
   }

   @Override
   public OCIConnector createConnector(ConnectorArgs args) {
      return new OCIConnector(args);
   }
}
