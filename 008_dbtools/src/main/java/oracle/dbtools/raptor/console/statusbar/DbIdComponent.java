/*
 * Renders the database identity segment of the console status bar. update asks the connection
 * context for the current connector type and the named-connection name. With a named-connections
 * connector and a name set, that name is shown as is. Otherwise the _CONNECT_IDENTIFIER SQL*Plus
 * variable is expanded, replaced by NOLOG when null or empty, and cut at its first question mark
 * before it is appended.
 */
package oracle.dbtools.raptor.console.statusbar;

import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.NamedConnectionProperty;
import oracle.dbtools.plusplus.connections.db.NamedConnectionsConnectorType;

import org.jline.utils.AttributedString;

public class DbIdComponent implements StatusBarComponent {

  private static final String COMPONENT_NAME = "dbid";

  @Override
  public String getName() {
    return COMPONENT_NAME;
  }
  
  @Override
 public String getDescription() {
    return StatusBarHelp.getString(COMPONENT_NAME);
  }

  @Override
  public void update(Context context) {
    ConnectionContext connectionContext = context.getScriptRunnerContext().getService(ConnectionContext.class);
    ConnectorType connectorType = connectionContext.getCurrentConnectorType();
    
    // get from named connections
    String connName = (String) connectionContext.getCurrentPropertyValues().getValueOf(NamedConnectionProperty.NAME);
    // Both conditions must hold: a name property under any other connector type falls through to
    // the connect identifier.
    if (connectorType instanceof NamedConnectionsConnectorType
        && connName != null) {
      context.append(new AttributedString(connName));
    } else {
      
      // get from sqlplus var
      String connectId =  context.getScriptRunnerContext().doPromptReplaceSqlplusVar(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString(),
          ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER);
      // A null or empty identifier is shown as NOLOG rather than as a blank segment, and
      // stripQuestionMarks never receives null.
      if (connectId == null || connectId.isEmpty()) {
        connectId = "NOLOG";
      }
      connectId = stripQuestionMarks(connectId);
      context.append(new AttributedString(connectId));
    }
  }

	/**
	 * Keeps the text before the first question mark, so an identifier such as "mydb?opt=1" is
	 * shown as "mydb"; text without one is returned unchanged.
	 */
	String stripQuestionMarks(String connectid) {
		// strip out any question mark values. 
		if (connectid.contains("?")) {
			String[] array = connectid.split("\\?");
			if (array != null && (array[0]!=null || array[0] != "")) {
				connectid = array[0];
			}
		}
		return connectid;
	}

}
