/*
 * Base for RDF network dialogs: setConnection loads the selected database object, its version
 * flag, compression flag and dictionary, then builds read-only network owner and name fields that
 * subclasses place among their controls. Subclasses must call setConnection before using those
 * fields, nodeObj or dict. updateScriptNetworkInfo then fills the network placeholders in a script
 * template.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.Map;
import java.util.regex.Matcher;

import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.RDFDBUtils;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public abstract class AbstractRDFActionDialog extends ActionDialog {

	protected Connection connection = null;
	/**
	 * Only when true does updateScriptNetworkInfo touch the network placeholders.
	 */
	protected boolean is19cOrAfter = false;
	protected boolean isCompressionEnabled = false;
	protected DBObject nodeObj = null;
	protected Map<String, Object> dict = null;

	/** location for network owner name */
	protected TextBoxActionControl txtNetworkOwner = null;
	/** location for network name */
	protected TextBoxActionControl txtNetworkName = null;

	public void setConnection(Connection connection) {
		this.connection = connection;
		this.nodeObj = getDBObject();
		this.is19cOrAfter = RDFStringUtils.isOracle19cOrAfter(this.nodeObj.getDBVersion());
		this.isCompressionEnabled = RDFDBUtils.isCompressionEnabled(connection);
		this.dict = this.nodeObj.getDictionary();
		initializeCoreUIComponents();
	}

	public Connection getConnection() {
		return this.connection;
	}

	private void initializeCoreUIComponents() {

		// dict must hold a non-null NETWORK_OWNER; for MDSYS, in any case, the name field is shown
		// blank.
		String networkOwner = (String) dict.get("NETWORK_OWNER");
		String networkName = (String) dict.get("NETWORK_NAME");
		if (networkOwner.equalsIgnoreCase("MDSYS")) {
			networkName = "";
		}
		txtNetworkOwner = new TextBoxActionControl("network_owner", RdfgraphArb.getString("NETWORK_OWNER"),
				networkOwner);
		txtNetworkOwner.setEditable(false);

		txtNetworkName = new TextBoxActionControl("network_name", RdfgraphArb.getString("NETWORK_NAME"), networkName);
		txtNetworkName.setEditable(false);
	}

	/**
	 * A null script gives null, and before 19c the script comes back unchanged. With a blank or
	 * MDSYS owner, #network_owner# becomes 'MDSYS' and #network_name# the unquoted SQL null;
	 * otherwise both are single-quoted, so SCOTT and NET1 give 'SCOTT' and 'NET1'.
	 * quoteReplacement keeps '$' and '\' literal in replaceAll.
	 */
	protected String updateScriptNetworkInfo(String script, Values values) {
		if (script == null) {
			return null;
		}
		if (this.is19cOrAfter) {
			String networkOwner = values.get("network_owner");
			if (networkOwner == null || networkOwner.trim().isEmpty() || networkOwner.equalsIgnoreCase("MDSYS")) {
				script = script.replaceAll("#network_owner#", "'MDSYS'").replaceAll("#network_name#", "null");
			} else {
				script = script
						.replaceAll("#network_owner#",
								"'" + Matcher.quoteReplacement(values.get("network_owner")) + "'")
						.replaceAll("#network_name#", "'" + Matcher.quoteReplacement(values.get("network_name")) + "'");
			}
		}
		return script;
	}
}
