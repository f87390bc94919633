/*
 * Checks that a stored connection definition can reach its database by opening a JDBC connection
 * and running one version query. The builder collects the definition, the script-runner context
 * and the logger. The constructor resolves a connection helper once from the definition and
 * logger, and testConnection then uses that helper for the connect spec, the role and the stored
 * credentials. The details pass through the context's connect-fields provider, and only a non-null
 * result leads to a connection whose first banner row is written to the logger.
 */
package oracle.dbtools.plusplus.connections.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.dbtools.core.connections.helpers.ConnectCredentials;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ConnectionTester {
  /**
   * Only the first column of the first row is read, and its text is logged as confirmation that
   * the connection works.
   */
  private static final String TEST_QUERY = "select banner from v$version";
  private final ConnectionHelper creator;
  private final ScriptRunnerContext ctx;
  private final MessageLogger logger;

  public static class Builder {
    private ConnectionDefinition definition;
    private ScriptRunnerContext ctx;
    private MessageLogger logger;

    public Builder connectionDefinition(ConnectionDefinition definition) {
      this.definition = definition;
      return this;
    }

    public Builder scriptRunnerContext(ScriptRunnerContext ctx) {
      this.ctx = ctx;
      return this;
    }

    public Builder messageLogger(MessageLogger logger) {
      this.logger = logger;
      return this;
    }

    public ConnectionTester build() {
      return new ConnectionTester(this);
    }
  }

  public static Builder builder(ConnectionDefinition definition) {
    return new Builder().connectionDefinition(definition);
  }

  /**
   * The helper is resolved here, so the definition and logger must be set on the builder before
   * build is called; the context is only used later, inside testConnection.
   */
  private ConnectionTester(Builder builder) {
    creator =
        ConnectionHelperFactory.findHelper(
            ConnectionHelperContext.of(builder.definition, builder.logger));
    this.ctx = builder.ctx;
    this.logger = builder.logger;
  }

  /**
   * A non-null user replaces the stored username and is sent with a null password; a null user
   * sends the stored username and password. SQLException from connecting or querying propagates to
   * the caller.
   */
  public void testConnection(String user) throws SQLException {
    String connSpec = creator.getConnectionSpec();
    String role = creator.getCredentials().getRole();
    ConnectionDetails cd;
    if (user != null) {
      cd =
          new ConnectionDetails(
              connSpec, false, user, null, connSpec, role, false, -1, -1, (String) null);
    } else {
      String storedUser = creator.getUsername();
      TextSecret storedPwd = creator.getPassword();
      cd =
          new ConnectionDetails(
              connSpec, false, storedUser, storedPwd, connSpec, role, false, -1, -1, (String) null);
    }

    // A null result skips the test entirely, with nothing logged and nothing thrown.
    ConnectionDetails updatedDetails = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
    if (updatedDetails != null) {
      ConnectCredentials creds =
          ConnectCredentials.of(
              updatedDetails.getConnectName(),
              updatedDetails.getConnectPassword(),
              updatedDetails.getRole());
      // Try-with-resources closes the result set, statement and connection in reverse order, even
      // when the query throws.
      try (Connection conn = creator.createConnection(creds, new Properties());
          Statement stmt = conn.createStatement();
          ResultSet rs = stmt.executeQuery(TEST_QUERY); ) {
        // An empty result set logs nothing.
        if (rs.next()) {
          logger.logUserMessage(rs.getString(1));
        }
      }
    }
  }
}
